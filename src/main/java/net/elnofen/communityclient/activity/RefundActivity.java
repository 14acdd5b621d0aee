/*
 * Sends a refund request for one order, whose id comes from the "orderId" intent extra, along with
 * the reason the user typed. The submit button posts both to the refund endpoint. On status 200 it
 * closes the screen, posts an EventBean on the default EventBus so that subscribers can react, and
 * shows a toast. Any other status shows the server message.
 */
package net.elnofen.communityclient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.Bean.EventBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private EditText tv_content;
    private Button btn_submit;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        init();

    }

    public void init() {
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_content = findViewById(R.id.tv_content);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_submit:
                orderRefund();
                break;

        }
    }

    //申请退款
    public void orderRefund(){
        // The body pairs the trimmed reason text with the order id. An empty reason is not checked
        // here and is sent as is.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content",tv_content.getText().toString().trim());
            jsonObject.put("psOrderId",getIntent().getStringExtra("orderId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>post(Urls.getInstance().ORDERREFUND)
                .upJson(jsonObject)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("订单退款", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                // finish only schedules the close, so the event post and the toast
                                // still run. The toast uses the activity context.
                                finish();
                                EventBus.getDefault().post(new EventBean());
                                Toast.makeText(RefundActivity.this, "退款申请成功 请等待商家审核", Toast.LENGTH_SHORT).show();
                            } else {
                                // A non-200 status keeps the screen open, so the user can edit the
                                // text and submit again.
                                Toast.makeText(RefundActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // An unparsable response is only printed; the screen stays open.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
