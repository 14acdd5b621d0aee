package net.elnofen.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import net.elnofen.communityclient.R;

public class AddressListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        init();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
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
