package net.elnofen.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Locale;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额: the wallet of the logged-in user and a recharge.
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_balance;
    private EditText ed_amount;
    private Button btn_recharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        init();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        ed_amount = (EditText) findViewById(R.id.ed_amount);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
        showWallet(CommunityClientApplication.myInfo.getWallet());
    }

    private void showWallet(double wallet) {
        tv_balance.setText("￥" + String.format(Locale.ROOT, "%.2f", wallet));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_recharge:
                recharge();
                break;
        }
    }

    public void recharge() {
        OkGo.<String>post(Urls.getInstance().RECHARGE)
                .tag(this)
                .params("amount", ed_amount.getText().toString().trim())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("status") == 200) {
                                showWallet(jsonObject.getJSONObject("data").getDouble("wallet"));
                                ed_amount.setText("");
                            }
                            Toast.makeText(BalanceActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
