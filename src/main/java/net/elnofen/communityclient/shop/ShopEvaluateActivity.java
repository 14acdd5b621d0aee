/*
 * Shows the review screen as a two-tab strip over a ViewPager2 whose pages are PreEvaluateFragment
 * and ExEvaluateFragment, in that order. Selecting a tab moves the pager to the same index,
 * swiping is switched off so the tabs alone change page, and the back image closes the activity.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.shop.adapter.Pager2Adapter;
import net.elnofen.communityclient.shop.fragment.ExEvaluateFragment;
import net.elnofen.communityclient.shop.fragment.PreEvaluateFragment;

/**
 * 评价界面
 */
public class ShopEvaluateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_back;

    private Context context;

    private TabLayout tabLayout;

    private List<Fragment> fragments;

    private ViewPager2 view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_evaluate);
        context = this;

        init();
    }

    public void init(){
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("待评价"));
        tabLayout.addTab(tabLayout.newTab().setText("已评价/追评"));
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tab index maps one-to-one onto page index, so the tab order added above must
                // match the fragment order in the list below.
                view_pager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        fragments = new ArrayList<>();
        fragments.add(new PreEvaluateFragment());
        fragments.add(new ExEvaluateFragment());
        view_pager = (ViewPager2) findViewById(R.id.view_pager);
        view_pager.setAdapter(new Pager2Adapter(this, fragments));
        view_pager.setCurrentItem(0);
        // With swiping off, only onTabSelected moves pages, so the pager and the tab strip can't
        // drift apart.
        view_pager.setUserInputEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }
}
