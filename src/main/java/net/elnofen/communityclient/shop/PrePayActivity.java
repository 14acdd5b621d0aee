/*
 * Shows an order's number and price from the launching intent, then asks the server which payment
 * methods the order supports and reveals the matching rows. The two checkboxes exclude each other
 * and record the choice in pay_type, which payOrder posts along with the order id and amount. A
 * balance payment ends on the server's 200 reply. An Alipay payment takes the order string from
 * that reply, runs the Alipay SDK on a worker thread, and passes the SDK result back through
 * handler. Any result status other than "9000" leads to orderCheck, which posts the same body to
 * the check endpoint.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

import net.elnofen.communityclient.Bean.AuthResult;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class PrePayActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView img_back;
    private Button btn_pay;
    private TextView order_id;
    private TextView tv_price;
    private AppCompatCheckBox cb_alipay;
    private AppCompatCheckBox cb_balance;
    private RelativeLayout rl_alipay;
    private RelativeLayout rl_balance;
    /**
     * Stays 0 until a box is checked, and goes back to 0 when the checked box is unchecked, so
     * payOrder sends only the method that is checked.
     */
    int pay_type;//1钱包 2支付宝
    String orderInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_pay);
        context =this;
        createProgressBar(this);
        init();
        initView();
    }

    /**
     * Built while the activity is constructed, so it posts to the main thread's looper; the toast,
     * finish and orderCheck below therefore run on the UI thread even though the payment result
     * comes from the worker thread in payOrder.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // what 0 is the only code sent, by the pay thread; obj is the map returned by
                    // PayTask.payV2.
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    AuthResult authResult = new AuthResult(result, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PrePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                      finish();
                    } else {
                        Toast.makeText(PrePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        orderCheck();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });
    public void init(){
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);

        img_back =(ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        order_id = (TextView) findViewById(R.id.order_id);
        // The order number is only shown; the requests below identify the order by the "id" extra
        // instead.
        order_id.setText(getIntent().getStringExtra("order_sn"));

        tv_price = (TextView) findViewById(R.id.tv_price);
        String price = getIntent().getStringExtra("tradeAmount");
        tv_price.setText("￥" + price);

        cb_alipay = (AppCompatCheckBox) findViewById(R.id.cb_alipay);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_balance = (RelativeLayout) findViewById(R.id.rl_balance);

        cb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // The other box is unchecked before pay_type is set, and the order matters: if
                    // balance was checked, its listener fires with false and sets pay_type to 0,
                    // then this line sets 2. If balance was already unchecked, setChecked(false)
                    // changes nothing and fires no listener.
                    cb_balance.setChecked(false);
                    pay_type = 2;
                }else {
                    // Unchecking the chosen box by hand leaves no method, so a pay tap then posts
                    // payType 0.
                    pay_type = 0;
                }
            }
        });

        cb_balance = (AppCompatCheckBox) findViewById(R.id.cb_balance);
        cb_balance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Same ordering as the Alipay listener: the uncheck may reset pay_type to 0
                    // first, then 1 wins.
                    cb_alipay.setChecked(false);

                    pay_type = 1;
                }else {
                    pay_type = 0;
                }
            }
        });
    }


    public void initView(){
        String id = getIntent().getStringExtra("id");
        GetRequest request = OkGo.get(Urls.getInstance().PAYTYPE + "/" + id).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("查询支付方式", jsonObject.toString());
                    if (jsonObject.getInt("status") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                       // isNull is true for both a missing key and a JSON null, so getBoolean
                       // never runs on either. A false flag leaves the row in whatever visibility
                       // the layout gave it.
                       if(!data.isNull("supportAlipay")){
                           boolean alipay = data.getBoolean("supportAlipay");
                           if(alipay==true){
                               rl_alipay.setVisibility(View.VISIBLE);
                           }
                       }
                      if(!data.isNull("supportBalance")){
                          boolean balance = data.getBoolean("supportBalance");
                          if(balance==true){
                              rl_balance.setVisibility(View.VISIBLE);
                          }
                      }
                    }else if(jsonObject.getInt("status")!=505){
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.btn_pay){
            payOrder();
        }else if(id==R.id.img_back){
            finish();
        }
    }


    public void payOrder(){
        String orderId = getIntent().getStringExtra("id");
        String tradeAmount = getIntent().getStringExtra("tradeAmount");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId",orderId);
            // pay_type goes out as it stands, so with no box checked the server receives 0.
            jsonObject.put("payType",pay_type);
            jsonObject.put("price",tradeAmount);
        } catch (JSONException e) {
            // A JSONException here can only come from put, and it is rethrown unchecked rather
            // than logged.
            throw new RuntimeException(e);
        }
        Log.d("payOrder: ", jsonObject.toString());

        PostRequest request = OkGo.post(Urls.getInstance().ORDER_PAY).tag(this);
        request.upJson(jsonObject).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("订单支付", jsonObject.toString());
                    if (jsonObject.getInt("status") == 200) {
                         // A 200 reply with pay_type 0 matches neither branch, so nothing further
                         // happens and the screen stays.
                         if(pay_type==1){
                             Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                               finish();
                         }else if(pay_type==2){
                             // The "data" string is passed to payV2 unchanged, and orderInfo is a
                             // field so the anonymous Runnable can read it.
                             orderInfo = jsonObject.getString("data");//从后台获取的支付信息
                             // payV2 blocks until the Alipay flow returns, so it runs on its own
                             // thread and the result map reaches the UI only through handler.
                             Runnable payRunnable = new Runnable() {
                                 @Override
                                 public void run() {
                                     //创建支付宝支付对象，传入当前上下文
                                     PayTask alipay = new PayTask(PrePayActivity.this);
                                     //调用该对象的payV2方法，传入订单信息和布尔参数，返回支付结果
                                     Map<String, String> result = alipay.payV2(orderInfo, true);
                                     Message msg = new Message();
                                     msg.what = 0;
                                     msg.obj = result;
                                     handler.sendMessage(msg);
                                 }
                             };

                             // 异步调用
                             Thread payThread = new Thread(payRunnable);
                             payThread.start();
                         }


                    }else if(jsonObject.getInt("status")!=505){
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public void orderCheck(){
        // The progress bar is cleared in both onSuccess and onError, so it never stays up after a
        // reply or a failed request.
        showProgressBar();
        String orderId = getIntent().getStringExtra("id");
        String tradeAmount = getIntent().getStringExtra("tradeAmount");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId",orderId);
            // Same orderId, payType and price body as payOrder, read again from the intent and the
            // current pay_type.
            jsonObject.put("payType",pay_type);
            jsonObject.put("price",tradeAmount);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        PostRequest request = OkGo.post(Urls.getInstance().ORDER_CHECK).tag(this);
        request.upJson(jsonObject).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                stopProgressBar();
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("订单支付失败", jsonObject.toString());
                    // A 200 or 505 reply shows nothing; only other statuses surface the server's
                    // message.
                    if (jsonObject.getInt("status") != 200 && jsonObject.getInt("status") != 505) {
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                stopProgressBar();
            }
        });


    }
}
