/*
 * Hosts the shop's three sections (home, cart and mine) behind a bottom navigation bar, with one
 * fragment each in R.id.fragment_view. Fragments are kept under the tags "home", "cart" and
 * "mine". Each tab switch looks all three up, hides those that exist, then shows the chosen one or
 * adds it on first use, so a section once added is hidden rather than removed. init builds the
 * bar, resizes its tab views through reflection and adds the home fragment. A ToCart event,
 * received while registered between onCreate and onDestroy, switches to the cart tab.
 */
package net.elnofen.communityclient.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

import java.lang.reflect.Field;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.shop.Bean.ToCart;
import net.elnofen.communityclient.shop.fragment.ShopCartFragment;
import net.elnofen.communityclient.shop.fragment.ShopMainFragment;
import net.elnofen.communityclient.shop.fragment.ShopMineFragment;
import net.elnofen.communityclient.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopMainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener {
    BottomNavigationBar nv_bottom;
    FragmentManager fm;

    private Context context;
    /**
     * Refreshed from the tag lookup in getFragmentTransaction on each tab switch, so null means
     * the manager holds no fragment with that tag yet.
     */
    ShopMainFragment shopMainFragment;
    ShopCartFragment shopCartFragment;
    ShopMineFragment shopMineFragment;

    public final static int RESULT_CODE_INPUTTIPS = 101;
    public final static int RESULT_CODE_KEYWORDS = 102;


    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESULT_CODE_KEYWORDS:

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main);
        context = this;
        // Paired with the unregister in onDestroy; EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);
        init();
    }

    public void init() {
        nv_bottom = (BottomNavigationBar) findViewById(R.id.nv_bottom);
        // Arguments are a margin of 15, an icon of 26 and a label of 10 dp; the method shows how
        // they become pixel sizes.
        setBottomNavigationItem(nv_bottom, 15, 26, 10);
        nv_bottom.setTabSelectedListener(this);          //设置选中监听器
        nv_bottom.setMode(BottomNavigationBar.MODE_FIXED);
        nv_bottom.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);//于底部显示的背景颜色的样式，分别为默认、静止、波纹
        nv_bottom.setBarBackgroundColor(R.color.white);     //设置BottomNavigationBar的背景色
        // Tabs sit in position order 0 home, 1 cart, 2 mine, and onTabSelected's switch cases rely
        // on that order. Each tab uses its selected icon and blue when active, and the plain icon
        // otherwise.
        nv_bottom.addItem(new BottomNavigationItem(R.mipmap.home_selected, "首页").setInactiveIcon(getResources().getDrawable(R.mipmap.home)).setActiveColorResource(R.color.blue))
                .addItem(new BottomNavigationItem(R.mipmap.order_selected, "购物车").setInactiveIcon(getResources().getDrawable(R.mipmap.order)).setActiveColorResource(R.color.blue))
                .addItem(new BottomNavigationItem(R.mipmap.mine_selected, "我的").setInactiveIcon(getResources().getDrawable(R.mipmap.mine)).setActiveColorResource(R.color.blue))
                .setFirstSelectedPosition(0)       //设置默认选择的按钮
                .initialise();                    //初始化
        fm = getSupportFragmentManager();
        // Uses inactiveSize 8 and activeSize 18, giving a label of (36 - 8 - 18) × √2 ≈ 14.14 dp
        // and a centered icon 18 dp wide by 20 dp tall.
        setBottomNavigationItem(8, 18);

        FragmentTransaction ft = fm.beginTransaction();
        // Reuses a "home" fragment the manager already holds under that tag, and creates and adds
        // a new one only when none is found.
        shopMainFragment = (ShopMainFragment) fm.findFragmentByTag("home");
        if (shopMainFragment == null) {
            shopMainFragment = new ShopMainFragment();
            ft.add(R.id.fragment_view, shopMainFragment, "home");
        }
        // When the manager already held "home", nothing is added and this commits an empty
        // transaction, leaving that fragment as the manager had it.
        ft.commit();
    }

    /**
     * Runs on the main thread for each posted ToCart. Selecting tab 1 goes through onTabSelected,
     * which hides the other sections and shows or adds the cart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToCart toCart) {
        handler.sendEmptyMessage(RESULT_CODE_INPUTTIPS);
        nv_bottom.selectTab(1);
    }

    /**
     * 设置 BottomNavigationBar 的对应参数
     *
     * @param bottomNavigationBar BottomNavigationBar控件
     * @param defaultMargin       上下间距
     * @param activeSize          图标大小
     * @param inactiveSize        文字大小
     */
    @SuppressLint("ResourceType")
    private void setBottomNavigationItem(BottomNavigationBar bottomNavigationBar,
                                         int defaultMargin, int activeSize, int inactiveSize) {

        // Finds the private mTabContainer by name among the fields declared on the bar's runtime
        // class, not its superclasses. If no field has that name, nothing changes.
        Class<?> barClass = bottomNavigationBar.getClass();
        Field[] fields = barClass.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            if (field.getName().equals("mTabContainer")) {
                try {
                    LinearLayout tabLayout = (LinearLayout) field.get(bottomNavigationBar);
                    for (int j = 0; j < tabLayout.getChildCount(); j++) {
                        View container = tabLayout.getChildAt(j);
                        // Each tab's frame is fixed at 56 dp high, with 12 dp of side padding.
                        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(56));
                        FrameLayout container_fl = container.findViewById(R.id.fixed_bottom_navigation_container);
                        container_fl.setLayoutParams(frameLayoutParams);
                        container_fl.setPadding(dip2px(12), dip2px(0), dip2px(12), dip2px(0));

                        TextView labelView = (TextView) container.findViewById(R.id.fixed_bottom_navigation_title);
                        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, inactiveSize);
                        labelView.setIncludeFontPadding(false);
                        // Bottom padding is 20 - inactiveSize - defaultMargin/2 dp with integer
                        // division: for 10 and 15 that is 20 - 10 - 7 = 3 dp.
                        labelView.setPadding(0, 0, 0, dip2px(20 - inactiveSize - defaultMargin / 2));

                        ImageView iconView = (ImageView) container.findViewById(R.id.fixed_bottom_navigation_icon);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip2px(activeSize), dip2px(activeSize));
                        // This margin is defaultMargin/2 in raw pixels, not passed through dip2px,
                        // so 15 gives 7 px.
                        params.setMargins(0, 0, 0, defaultMargin / 2);
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        iconView.setLayoutParams(params);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Multiplies by display density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
     */
    public int dip2px(float dpValue) {
        final float scale = getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Makes a second sizing pass over the same mTabContainer children. Unlike the first pass, it
     * converts icon sizes through DensityUtil.dp2px and makes the icon two dp taller than it is
     * wide.
     */
    private void setBottomNavigationItem(int inactiveSize, int activeSize) {
        Class<?> barClass = nv_bottom.getClass();
        Field[] fields = barClass.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            if (field.getName().equals("mTabContainer")) {
                try {
                    LinearLayout tabLayout = (LinearLayout) field.get(nv_bottom);
                    for (int j = 0; j < tabLayout.getChildCount(); j++) {
                        View container = tabLayout.getChildAt(j);

                        TextView labelView = (TextView) container.findViewById(R.id.fixed_bottom_navigation_title);
                        // Text size depends on both arguments, so raising either one shrinks the
                        // label.
                        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) ((36 - inactiveSize - activeSize) * Math.sqrt(2)));

                        ImageView iconView = (ImageView) container.findViewById(R.id.fixed_bottom_navigation_icon);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dp2px(this, activeSize), DensityUtil.dp2px(this, activeSize + 2));
                        params.gravity = Gravity.CENTER;
                        iconView.setLayoutParams(params);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each case starts from a transaction that already hides every existing section, then shows
     * the chosen one or adds a new instance under its tag.
     */
    @Override
    public void onTabSelected(int position) {
        FragmentTransaction ft = getFragmentTransaction();
        switch (position) {
            case 0:
                //Fragment未初始化
                if (shopMainFragment == null) {
                    ft.add(R.id.fragment_view, new ShopMainFragment(), "home");
                } else
                    ft.show(shopMainFragment);
                Utils.setStatusTextColor(true,this);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                break;
            case 1:
                //Fragment未初始化
                if (shopCartFragment == null) {
                    ft.add(R.id.fragment_view, new ShopCartFragment(), "cart");
                } else
                    ft.show(shopCartFragment);
                Utils.setStatusTextColor(true,this);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // commitAllowingStateLoss still commits after the activity's state has been saved,
                // where commit would throw. This case is the one reached by selectTab(1) from a
                // ToCart event.
                ft.commitAllowingStateLoss();
                break;
            case 2:
                //Fragment未初始化
                if (shopMineFragment == null) {
                    ft.add(R.id.fragment_view, new ShopMineFragment(), "mine");
                } else
                    ft.show(shopMineFragment);
                Utils.setStatusTextColor(true, this);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Re-reads all three fields from the manager by tag, so they track what the manager holds
     * rather than what was last created. The returned transaction is uncommitted, and the caller
     * must commit it.
     */
    protected FragmentTransaction getFragmentTransaction() {
        FragmentManager fm = getSupportFragmentManager();
        shopMainFragment = (ShopMainFragment) fm.findFragmentByTag("home");
        shopCartFragment = (ShopCartFragment) fm.findFragmentByTag("cart");
        shopMineFragment = (ShopMineFragment) fm.findFragmentByTag("mine");
        FragmentTransaction ft = fm.beginTransaction();
        if (shopMainFragment != null)
            ft.hide(shopMainFragment);
        if (shopCartFragment != null)
            ft.hide(shopCartFragment);
        if (shopMineFragment != null)
            ft.hide(shopMineFragment);
        return ft;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
