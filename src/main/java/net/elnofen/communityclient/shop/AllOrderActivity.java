/*
 * Pages order lists in a ViewPager2 that only the five-tab TabLayout moves. Pages 0, 3 and 4 are
 * UnpayFragments given a "status" argument equal to their index; page 1 is an UnpayFragment with
 * no arguments and page 2 an UnSendFragment. The "type" extra, default 0, picks both the starting
 * page and the selected tab.
 */
package net.elnofen.communityclient.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.shop.adapter.Pager2Adapter;
import net.elnofen.communityclient.shop.fragment.UnSendFragment;
import net.elnofen.communityclient.shop.fragment.UnpayFragment;

/**
 * 我的订单: tabs 全部, 待付款, 待发货, 已发货, 已完成; it opens on the tab of the "type" extra
 * (1 to 4, none for 全部).
 */
public class AllOrderActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TabLayout tabLayout;
    private ViewPager2 view_pager;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_order);
        init();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        for (String title : new String[]{"全部", "待付款", "待发货", "已发货", "已完成"}) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // The listener is attached before view_pager is assigned, but it only runs on later
        // selections, by which time init has set it.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                view_pager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The fragment order has to match the tab titles above, since a tab's position is used
        // directly as the page index.
        fragments = new ArrayList<>();
        fragments.add(orderList(0));
        fragments.add(new UnpayFragment());
        fragments.add(new UnSendFragment());
        fragments.add(orderList(3));
        fragments.add(orderList(4));
        view_pager = (ViewPager2) findViewById(R.id.view_pager);
        view_pager.setAdapter(new Pager2Adapter(this, fragments));
        // Swiping is turned off because page changes are not fed back to the tabs; with the tabs
        // as the only way to move, the two stay in step.
        view_pager.setUserInputEnabled(false);
        // The same index drives page and tab, e.g. type 2 opens 待发货 on the UnSendFragment.
        int type = getIntent().getIntExtra("type", 0);
        view_pager.setCurrentItem(type, false);
        tabLayout.getTabAt(type).select();
    }

    /**
     * Builds an UnpayFragment that carries the page's status code in its arguments, e.g.
     * orderList(3) for the 已发货 page.
     */
    private Fragment orderList(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        Fragment fragment = new UnpayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
