/*
 * Tests the account flows by driving real activities under Robolectric. Before each test it calls
 * TestSupport.freshServer and clears the app-wide myInfo and token, so no login carries over
 * between tests. Results are checked in three ways: started intents, toast text, and what the app
 * wrote to the "sp" preferences and to CommunityClientApplication. Server replies arrive
 * asynchronously, so checks on them go through TestSupport.waitFor instead of asserting at once.
 */
package net.elnofen.communityclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.activity.LoginActivity;
import net.elnofen.communityclient.activity.MyServiceActivity;
import net.elnofen.communityclient.activity.SettingActivity;
import net.elnofen.communityclient.app.CommunityClientApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in, quick re-login, the profile tab and the settings, from MainActivity's 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // myInfo and token are static and outlive every activity; a session left in them would let
        // the next test start already logged in.
        TestSupport.freshServer();
        CommunityClientApplication.myInfo = new MyInfo();
        CommunityClientApplication.token = null;
    }

    static SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    @Test
    public void logInFromTheProfileTabKeepsTheSessionAndRefusesAWrongPassword() {
        MainActivity main = TestSupport.openMainTab(2);
        TextView phone = main.findViewById(R.id.tv_phone);
        // The phone label gets its click listener only once the profile has loaded, so the click
        // waits for it.
        TestSupport.waitFor(() -> phone.hasOnClickListeners());
        phone.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        TestSupport.logIn(next, "13800000000", "wrong");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // An empty password gets a toast of its own, distinct from the wrong-password one.
        TestSupport.logIn(next, "13800000000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals("", sp().getString("secretKey", ""));

        // The right password stores the phone and secretKey, sets a token and fills the elderly id
        // in myInfo.
        TestSupport.logIn(next, "13800000000", "123456");
        assertEquals("13800000000", sp().getString("telephone", ""));
        assertEquals("a386eb96ac98af66", sp().getString("secretKey", ""));
        assertNotNull(CommunityClientApplication.token);
        assertEquals("1", CommunityClientApplication.myInfo.getElderlyId());
    }

    @Test
    public void profileShowsBalanceAndPhoneOnceLoggedIn() {
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        MainActivity main = TestSupport.openMainTab(2);
        TextView balance = main.findViewById(R.id.tv_balance);
        // The balance appears only after the profile request answers, so the test waits for the
        // formatted text instead of reading it at once.
        TestSupport.waitFor(() -> balance.getText().toString().equals("余额￥100.00"));
        assertEquals("13800000000", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void aDroppedSessionIsRenewedByQuickLogin() {
        TestSupport.logIn(new Intent(), "13900000000", "654321");
        // Resetting the server and myInfo while the stored phone and secretKey stay put leaves
        // only the stored keys to log in with; the profile must then show the second account's
        // balance and id.
        TestSupport.freshServer();
        CommunityClientApplication.myInfo = new MyInfo();
        MainActivity main = TestSupport.openMainTab(2);
        TextView balance = main.findViewById(R.id.tv_balance);
        TestSupport.waitFor(() -> balance.getText().toString().equals("余额￥5.50"));
        assertEquals("2", CommunityClientApplication.myInfo.getElderlyId());
        assertEquals("7c06be125b0edb52", sp().getString("secretKey", ""));
    }

    @Test
    public void aLogInOrQuickLoginAfterALoggedOutProfileGivesItsButtonsBackAndLeavingIsQuiet() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((BottomNavigationBar) main.findViewById(R.id.nv_bottom)).selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView phone = main.findViewById(R.id.tv_phone);
        TestSupport.waitFor(phone::hasOnClickListeners);
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        // Pause and resume make the profile, created while logged out, pick up the login without
        // being rebuilt.
        controller.pause().resume();
        TextView balance = main.findViewById(R.id.tv_balance);
        TestSupport.waitFor(() -> balance.getText().toString().equals("余额￥100.00"));
        main.findViewById(R.id.img_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Second round: the session is dropped again and the resume renews it from the stored
        // keys, after which settings and the service row must still open their screens.
        TestSupport.freshServer();
        CommunityClientApplication.myInfo = new MyInfo();
        controller.pause().resume();
        TestSupport.waitFor(() -> "1".equals(CommunityClientApplication.myInfo.getElderlyId()));
        main.findViewById(R.id.img_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rl_service).performClick();
        assertEquals(MyServiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Drives the lifecycle down to destroy and then calls TestSupport.runFor(500); the test
        // passes only if nothing still pending throws after the activity is gone.
        controller.pause().resume().pause().stop().destroy();
        TestSupport.runFor(500);
    }

    @Test
    public void settingsLogOutAndChangeThePassword() {
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        MainActivity main = TestSupport.openMainTab(2);
        main.findViewById(R.id.img_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        ((EditText) settings.findViewById(R.id.ed_old_password)).setText("000000");
        ((EditText) settings.findViewById(R.id.ed_new_password)).setText("abcdef");
        // A wrong old password must be refused before the right one is tried on the same screen.
        settings.findViewById(R.id.btn_change_password).performClick();
        TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) settings.findViewById(R.id.ed_old_password)).setText("123456");
        settings.findViewById(R.id.btn_change_password).performClick();
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // Logging out finishes the settings screen and clears both the stored key and the elderly
        // id in myInfo.
        settings.findViewById(R.id.btn_logout).performClick();
        TestSupport.waitFor(settings::isFinishing);
        assertEquals("", sp().getString("secretKey", ""));
        assertEquals(null, CommunityClientApplication.myInfo.getElderlyId());

        // After logout, a new MainActivity must again send the phone label's click to
        // LoginActivity.
        MainActivity again = TestSupport.openMainTab(2);
        TextView phone = again.findViewById(R.id.tv_phone);
        TestSupport.waitFor(() -> phone.hasOnClickListeners());
        phone.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Logging in with the new password shows the change took effect. Only a non-empty key is
        // checked, since no exact value is expected here.
        TestSupport.logIn(new Intent(), "13800000000", "abcdef");
        assertTrue(sp().getString("secretKey", "").length() > 0);
    }
}
