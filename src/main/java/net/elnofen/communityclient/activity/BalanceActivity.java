/*
 * recharge posts the typed amount to RECHARGE and gets an order string in data. A background
 * thread passes that string to Alipay's PayTask.payV2 and posts the result map to handler. The
 * handler reads resultStatus through AuthResult and counts only 9000 as paid. It then always calls
 * getWallet, which refetches the customer info, replaces the shared myInfo and redraws the
 * balance.
 */
package net.elnofen.communityclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Locale;
import java.util.Map;

import net.elnofen.communityclient.Bean.AuthResult;
import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额: the wallet of the logged-in user and a recharge, paid through Alipay.
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_balance;
    private EditText ed_amount;
    private Button btn_recharge;

    /**
     * Built on the main thread, so handleMessage runs there and may touch the views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The map from payV2 is cast unchecked; a null obj leaves the status null, which
            // counts as not paid.
            AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
            // Only 9000 clears the amount and reports success; any other status shows 充值未支付.
            if (TextUtils.equals(authResult.getResultStatus(), "9000")) {
                ed_amount.setText("");
                Toast.makeText(BalanceActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BalanceActivity.this, "充值未支付", Toast.LENGTH_SHORT).show();
            }
            // Refetches after a failed payment too, so the shown balance follows the server.
            getWallet();
            // Returning false also lets Handler's own handleMessage run, which has no body here.
            return false;
        }
    });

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
        // Shows the cached balance at once, without a request; CommunityClientApplication.myInfo
        // must be non-null here or this throws.
        showWallet(CommunityClientApplication.myInfo.getWallet());
    }

    private void showWallet(double wallet) {
        // Locale.ROOT keeps a dot as the decimal mark; for example, 12.5 shows as ￥12.50.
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

    /**
     * The amount goes out as typed text, and the server's reply decides whether it is valid.
     */
    public void recharge() {
        OkGo.<String>post(Urls.getInstance().RECHARGE)
                .tag(this)
                .params("amount", ed_amount.getText().toString().trim())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("充值", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                final String orderInfo = jsonObject.getString("data");
                                // payV2 blocks until the payment ends, so it runs off the main
                                // thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // true asks the SDK to show its own loading indicator
                                        // while paying.
                                        Map<String, String> result = new PayTask(BalanceActivity.this).payV2(orderInfo, true);
                                        Message msg = new Message();
                                        msg.obj = result;
                                        handler.sendMessage(msg);
                                    }
                                }).start();
                            } else {
                                Toast.makeText(BalanceActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //充值后向后台查询余额
    public void getWallet() {
        OkGo.<String>get(Urls.getInstance().CUSTOMERINFO)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("获取余额", jsonObject.toString());
                            // Only status 200 updates the profile; otherwise the old balance stays
                            // on screen.
                            if (jsonObject.getInt("status") == 200) {
                                CommunityClientApplication.myInfo = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), MyInfo.class);
                                showWallet(CommunityClientApplication.myInfo.getWallet());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
