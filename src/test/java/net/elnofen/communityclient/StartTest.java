/*
 * Boots the activity the manifest marks as launcher against a fresh stub server and checks that
 * its first screen shows the three bottom tabs and the home entries. It then selects the order tab
 * and the mine tab, and waits each time until the matching fragment is visible.
 */
package net.elnofen.communityclient;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import net.elnofen.communityclient.fragment.MineFragment;
import net.elnofen.communityclient.fragment.OrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher of the manifest opens with its three tabs (README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        // This must run before any activity is built, since it points Urls.IP at the new server
        // and clears the default EventBus.
        TestSupport.freshServer();
    }

    @Test
    public void launcherShowsTheTabsAndSwitchesToOrdersAndMine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is resolved from the manifest's launch intent rather than named, and
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast to FragmentActivity is needed for the fragment lookups below and fails if the
        // launcher is a plain Activity.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        // This waits for a layout pass to give the decor view a width, so the text collection and
        // screenshot see laid-out views; waitFor throws after 10 s.
        TestSupport.waitFor(() -> root.getWidth() > 0);
        String text = TestSupport.screenText(root);
        System.out.println("== " + launcher.getName() + " shows ==\n" + text);
        System.out.println("screenshot: " + TestSupport.screenshot(root, "start").getAbsolutePath());
        // screenText collects only visible, non-empty TextViews, so these checks cover text
        // actually shown.
        assertTrue(text.contains("首页") && text.contains("订单") && text.contains("我的"));
        assertTrue(text.contains("配送") && text.contains("家政") && text.contains("商城"));

        BottomNavigationBar bar = activity.findViewById(R.id.nv_bottom);
        // Index 1 is the order tab and 2 is the mine tab, the same order openMainTab uses.
        bar.selectTab(1);
        // The instanceof check also fails on null, so the loop keeps waiting until a fragment is
        // added under the tag "order".
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("order") instanceof OrderFragment
                && activity.getSupportFragmentManager().findFragmentByTag("order").isVisible());
        bar.selectTab(2);
        // The last clause expects the order fragment to stay under its tag and only be hidden; if
        // it were removed, the lookup would give null and this would throw.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("mine") instanceof MineFragment
                && activity.getSupportFragmentManager().findFragmentByTag("mine").isVisible()
                && !activity.getSupportFragmentManager().findFragmentByTag("order").isVisible());
    }
}
