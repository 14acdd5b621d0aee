/*
 * Pays one order either from the wallet balance or through Alipay, choosing by two checkboxes that
 * are kept mutually exclusive. Balance payment posts to an endpoint that payUrl() picks from the
 * type. For Alipay, an order string is fetched from PAYMENT, PayTask runs on a worker thread, and
 * its result map comes back to the main thread through handler; any result other than success asks
 * CHECKPAYMENT before giving up. Every success path ends in paid(), which posts the refresh event
 * for the order type, opens the next screen and finishes.
 */
package net.elnofen.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

import net.elnofen.communityclient.Bean.AuthResult;
import net.elnofen.communityclient.Bean.EventBean;
import net.elnofen.communityclient.Bean.HsOrderRefresh;
import net.elnofen.communityclient.MainActivity;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays one order by wallet balance or Alipay. Extras: orderId, TotalPrice, StoreName and type
 * ("distribution" delivery order, "housekeep" housekeeping order, "damage" housekeeping damage fee).
 */
public class PayFunctionActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_price, tv_store_name;
    private CheckBox cb_balance, cb_alipay;
    private Button btn_pay;
    /**
     * price is the TotalPrice extra kept as a string; it is shown as is and passed to
     * CompleteActivity but never sent in a request.
     */
    private String orderId, type, price;

    /**
     * Created while the activity is built on the main thread, so a message sent from the Alipay
     * worker thread is handled there, where paid() and checkPayment() can touch views and start
     * activities.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The unchecked cast holds because only alipay() sends to this handler, and it always
            // sends the Map from payV2.
            AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
            // Only a resultStatus of exactly "9000" counts as paid at once; every other status is
            // left for the server check to decide.
            if (TextUtils.equals(authResult.getResultStatus(), "9000")) {
                paid();
            } else {
                checkPayment();
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // in a plain Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_function);
        init();
    }

    public void init() {
        orderId = getIntent().getStringExtra("orderId");
        type = getIntent().getStringExtra("type");
        price = getIntent().getStringExtra("TotalPrice");
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setText("￥" + price);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_store_name.setText(getIntent().getStringExtra("StoreName"));
        cb_balance = (CheckBox) findViewById(R.id.cb_balance);
        cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
        // Each box sets the other to the opposite state. Checking balance unchecks Alipay, whose
        // listener then sets balance to true, its current state, so no further change fires. After
        // any click, exactly one box is checked.
        cb_balance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cb_alipay.setChecked(!isChecked);
            }
        });
        cb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cb_balance.setChecked(!isChecked);
            }
        });
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_pay:
                // The wallet balance is used only when its box is checked; every other state pays
                // by Alipay.
                if (cb_balance.isChecked()) {
                    balancePay();
                } else {
                    alipay();
                }
                break;
        }
    }

    /**
     * "housekeep" gives JPAY, "damage" gives DAMAGEPAY, and every other value, including
     * "distribution" and null, gives PAY. Calling equals on the literal keeps a null type from
     * throwing.
     */
    private String payUrl() {
        if ("housekeep".equals(type)) {
            return Urls.getInstance().JPAY;
        } else if ("damage".equals(type)) {
            return Urls.getInstance().DAMAGEPAY;
        }
        return Urls.getInstance().PAY;
    }

    //余额支付
    public void balancePay() {
        OkGo.<String>post(payUrl())
                .params("orderId", orderId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("余额支付", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                paid();
                            } else {
                                Toast.makeText(PayFunctionActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //支付宝支付
    public void alipay() {
        // Unlike balancePay, one endpoint serves all order types, and type is sent as a parameter.
        OkGo.<String>post(Urls.getInstance().PAYMENT)
                .params("orderId", orderId)
                .params("type", type)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("支付宝支付", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                // The data string is passed unchanged to payV2 as the order info.
                                final String orderInfo = jsonObject.getString("data");
                                // payV2 blocks until Alipay finishes, so it runs on a new thread
                                // and its result returns to the main thread through handler.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, String> result = new PayTask(PayFunctionActivity.this).payV2(orderInfo, true);
                                        Message msg = new Message();
                                        msg.obj = result;
                                        handler.sendMessage(msg);
                                    }
                                }).start();
                            } else {
                                Toast.makeText(PayFunctionActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //支付宝未返回成功时向后台查询支付结果
    public void checkPayment() {
        OkGo.<String>get(Urls.getInstance().CHECKPAYMENT)
                .params("orderId", orderId)
                .params("type", type)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("查询支付结果", jsonObject.toString());
                            // Both parts must hold: status 200 and data.paid true. A 200 with paid
                            // false shows the message like any failure, and && skips reading data
                            // when the status is not 200.
                            if (jsonObject.getInt("status") == 200 && jsonObject.getJSONObject("data").getBoolean("paid")) {
                                paid();
                            } else {
                                Toast.makeText(PayFunctionActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void paid() {
        // Only "distribution" opens CompleteActivity with the price and orderId; "housekeep",
        // "damage" and any other type post HsOrderRefresh and return to MainActivity.
        if ("distribution".equals(type)) {
            EventBus.getDefault().post(new EventBean());
            Intent intent = new Intent(this, CompleteActivity.class);
            intent.putExtra("total_price", price);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
        } else {
            //家政订单支付后回到订单列表
            EventBus.getDefault().post(new HsOrderRefresh());
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, removing the
            // screens above it, and delivers the intent to that instance instead of creating a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // Finishing in both branches removes this screen from the back stack, so Back does not
        // return to paying an order already paid.
        finish();
    }
}
