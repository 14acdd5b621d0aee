/*
 * Wires the home screen in init, routes the three home buttons in onClick, and switches tabs in
 * onTabSelected. search packs the category, the typed keywords and the device's last known
 * position into the SearchResultActivity intent. The two fragment fields persist between tab
 * changes: each is created on first use and then only hidden or shown, so its state survives
 * switching. Tab position 0 has no fragment; it only toggles ll_home.
 */
package net.elnofen.communityclient;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;

import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.activity.SearchResultActivity;
import net.elnofen.communityclient.fragment.MineFragment;
import net.elnofen.communityclient.fragment.OrderFragment;
import net.elnofen.communityclient.shop.ShopMainActivity;

/**
 * The start: a bottom bar of 首页, 订单 and 我的. The home tab searches the delivery (1) and
 * housekeeping (2) stores and opens the mall.
 */
public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener, View.OnClickListener {
    BottomNavigationBar nv_bottom;
    LinearLayout ll_home;
    EditText ed_search;
    TextView tv_delivery, tv_housekeep, tv_shop;
    FragmentManager fm;
    /**
     * Null until its tab is first chosen, then kept for later switches; the same holds for
     * mineFragment.
     */
    OrderFragment orderFragment;
    MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    /**
     * Must run after setContentView, because every view is looked up in the inflated layout.
     */
    public void init() {
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ed_search = (EditText) findViewById(R.id.ed_search);
        tv_delivery = (TextView) findViewById(R.id.tv_delivery);
        tv_housekeep = (TextView) findViewById(R.id.tv_housekeep);
        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_delivery.setOnClickListener(this);
        tv_housekeep.setOnClickListener(this);
        tv_shop.setOnClickListener(this);
        fm = getSupportFragmentManager();
        nv_bottom = (BottomNavigationBar) findViewById(R.id.nv_bottom);
        nv_bottom.setTabSelectedListener(this);
        nv_bottom.setMode(BottomNavigationBar.MODE_FIXED);
        nv_bottom.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        nv_bottom.setBarBackgroundColor(R.color.white);
        // Each item gets a selected icon, an inactive icon and blue as its active color. Positions
        // 0, 1 and 2 follow the add order and are the values onTabSelected checks.
        nv_bottom.addItem(new BottomNavigationItem(R.mipmap.home_selected, "首页").setInactiveIcon(getResources().getDrawable(R.mipmap.home)).setActiveColorResource(R.color.blue))
                .addItem(new BottomNavigationItem(R.mipmap.order_selected, "订单").setInactiveIcon(getResources().getDrawable(R.mipmap.order)).setActiveColorResource(R.color.blue))
                .addItem(new BottomNavigationItem(R.mipmap.mine_selected, "我的").setInactiveIcon(getResources().getDrawable(R.mipmap.mine)).setActiveColorResource(R.color.blue))
                .setFirstSelectedPosition(0)
                .initialise();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delivery:
                search(1);
                break;
            case R.id.tv_housekeep:
                search(2);
                break;
            case R.id.tv_shop:
                startActivity(new Intent(this, ShopMainActivity.class));
                break;
        }
    }

    /**
     * Starts SearchResultActivity with the category, the trimmed keywords, longitude and latitude.
     * For example, tv_housekeep with the text "clean" sends category 2 and keywords "clean".
     */
    private void search(int category) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("keywords", ed_search.getText().toString().trim());
        // Both stay 0.0 when the permission is missing or no provider has a last known location.
        double lon = 0.0, lat = 0.0;
        // Without the location permission the search goes out with lon/lat 0 and the permission is asked for.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Takes the first enabled provider that has a cached fix and asks for no new fix, so a
            // device with nothing cached sends 0,0.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    lon = location.getLongitude();
                    lat = location.getLatitude();
                    break;
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }
        intent.putExtra("lon", lon);
        intent.putExtra("lat", lat);
        startActivity(intent);
    }

    /**
     * Position 0 shows the home layout and hides both fragments. Positions 1 and 2 hide both, add
     * the needed fragment once, then show it. Hiding instead of replacing keeps each fragment's
     * views and state between switches.
     */
    @Override
    public void onTabSelected(int position) {
        ll_home.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding whatever exists first ensures only the chosen fragment ends up visible.
        if (orderFragment != null) {
            ft.hide(orderFragment);
        }
        if (mineFragment != null) {
            ft.hide(mineFragment);
        }
        if (position == 1) {
            if (orderFragment == null) {
                orderFragment = new OrderFragment();
                // The tags "order" and "mine" identify the fragments inside the manager.
                ft.add(R.id.fragment_view, orderFragment, "order");
            }
            ft.show(orderFragment);
        } else if (position == 2) {
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                ft.add(R.id.fragment_view, mineFragment, "mine");
            }
            ft.show(mineFragment);
        }
        // One commit applies the hides, the add and the show together.
        ft.commit();
    }

    /**
     * Nothing is needed here, because onTabSelected of the next tab already hides the others.
     */
    @Override
    public void onTabUnselected(int position) {
    }

    /**
     * Tapping the current tab again does nothing.
     */
    @Override
    public void onTabReselected(int position) {
    }
}
