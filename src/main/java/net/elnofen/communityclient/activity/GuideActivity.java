/*
 * Shows the guide layout: onCreate inflates it, calls init, whose body is empty, and then stores
 * the activity as its context.
 */
package net.elnofen.communityclient.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.Banner;

import net.elnofen.communityclient.R;

public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private Context context;
    private Banner banner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        init();
        context=this;
    }

    public void init(){

    }
}
