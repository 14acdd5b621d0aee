/*
 * Shows three images whose file names arrive as the intent extras PropagandaImage, BusinessLicense
 * and FoodLicence, each appended to the shared image base URL and loaded by Glide into its own
 * view; tapping the back bar closes the screen.
 */
package net.elnofen.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

public class EnterPriseActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private ImageView img_enterprise1,img_enterprise2,img_enterprise3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_prise);

        // init must run after setContentView, because it looks up views in the inflated layout and
        // starts the image loads at once.
        init();
        initData();
    }

    public  void init(){
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        img_enterprise1 = (ImageView) findViewById(R.id.img_enterprise1);
        img_enterprise2 = (ImageView) findViewById(R.id.img_enterprise2);
        img_enterprise3 = (ImageView) findViewById(R.id.img_enterprise3);
        // Java string concatenation turns a missing extra into the text null at the end of the
        // URL.
        Glide.with(EnterPriseActivity.this).load(Urls.getInstance().IMG_URL + getIntent().getStringExtra("PropagandaImage")).into(img_enterprise1);
        Glide.with(EnterPriseActivity.this).load(Urls.getInstance().IMG_URL + getIntent().getStringExtra("BusinessLicense")).into(img_enterprise2);
        Glide.with(EnterPriseActivity.this).load(Urls.getInstance().IMG_URL + getIntent().getStringExtra("FoodLicence")).into(img_enterprise3);
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // Only the back bar registers this activity as its click listener, so the default branch
        // does nothing.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }
}
