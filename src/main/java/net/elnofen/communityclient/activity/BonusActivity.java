/*
 * onCreate binds the back button and two text views, then initData fetches INTEGRAL once. Status
 * 200 fills points and gold as integers; other statuses toast the server message. The data is not
 * refetched when the user returns to the screen.
 */
package net.elnofen.communityclient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分: the points and gold of the logged-in user.
 */
public class BonusActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_points;
    private TextView tv_gold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        init();
        initData();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_points = (TextView) findViewById(R.id.tv_points);
        tv_gold = (TextView) findViewById(R.id.tv_gold);
    }

    public void initData() {
        OkGo.<String>get(Urls.getInstance().INTEGRAL)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("积分", jsonObject.toString());
                            // getInt throws if points or gold is missing or not convertible to an
                            // int; the catch only prints, and the views stay as they were.
                            if (jsonObject.getInt("status") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                tv_points.setText(String.valueOf(data.getInt("points")));
                                tv_gold.setText(String.valueOf(data.getInt("gold")));
                            } else {
                                Toast.makeText(BonusActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only rl_back is given this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
