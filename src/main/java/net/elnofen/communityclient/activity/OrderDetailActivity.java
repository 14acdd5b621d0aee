/*
 * Loads one delivery order by the orderId extra each time the screen resumes and fills the views
 * from the response. show() turns the numeric state into text through OrderListAdapter.stateText
 * and decides which of the cancel and refund buttons is visible. Cancelling posts to the server
 * and, on success, posts EventBean and reloads. Refunding hands the orderId to RefundActivity, and
 * the reload in onResume picks up any change on return. A 505 status on load calls quickLogin
 * instead of showing a message.
 */
package net.elnofen.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;

import net.elnofen.communityclient.Bean.EventBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OrderDetailAdapter;
import net.elnofen.communityclient.adapter.OrderListAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One delivery order (extra orderId; store_name shown until it loads): its goods, fee, total and
 * delivery data. An unpaid order can be cancelled; a paid one not yet finished can ask a refund.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_state, tv_store_name, tv_send_price, tv_total_price, tv_way, tv_address, tv_contact,
            tv_appoint_time, tv_orderno, tv_create_time, tv_remark;
    private RecyclerView goods_list;
    private Button btn_cancel, btn_refund;
    /**
     * Kept as the string from the extra and sent unchanged to the detail, cancel and refund
     * requests; null if the extra is missing.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refetches the order after RefundActivity or any
        // other screen returns.
        initData();
    }

    public void init() {
        orderId = getIntent().getStringExtra("orderId");
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        // Shows the caller's store name at once so the header is not blank while the request runs;
        // show() later overwrites it with the server's value.
        tv_store_name.setText(getIntent().getStringExtra("store_name"));
        goods_list = (RecyclerView) findViewById(R.id.goods_list);
        goods_list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Nested scrolling is off, so the goods list does not scroll by itself as a nested child.
        goods_list.setNestedScrollingEnabled(false);
        tv_send_price = (TextView) findViewById(R.id.tv_send_price);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_way = (TextView) findViewById(R.id.tv_way);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_appoint_time = (TextView) findViewById(R.id.tv_appoint_time);
        tv_orderno = (TextView) findViewById(R.id.tv_orderno);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_refund = (Button) findViewById(R.id.btn_refund);
        btn_refund.setOnClickListener(this);
    }

    public void initData() {
        OkGo.<String>get(Urls.getInstance().ORDERDETAILS)
                .params("orderId", orderId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("订单详情", jsonObject.toString());
                            // Status 200 fills the screen, 505 calls quickLogin without a toast,
                            // and any other status only shows the message.
                            if (jsonObject.getInt("status") == 200) {
                                show(jsonObject.getJSONObject("data"));
                            } else if (jsonObject.getInt("status") == 505) {
                                quickLogin();
                            } else {
                                Toast.makeText(OrderDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Every field read with a get method is required. One missing key throws partway through,
     * leaving earlier views updated and later ones, including both buttons, as they were.
     */
    private void show(JSONObject data) throws JSONException {
        // Always two decimals; for example, 5 becomes 5.00 and 12.5 becomes 12.50, each shown
        // after the yuan sign.
        DecimalFormat df = new DecimalFormat("0.00");
        int state = data.getInt("state");
        tv_state.setText(OrderListAdapter.stateText(state));
        tv_store_name.setText(data.getString("store_name"));
        goods_list.setAdapter(new OrderDetailAdapter(this, data.getJSONArray("goodList")));
        tv_send_price.setText("￥" + df.format(data.getDouble("deliveryPrice")));
        tv_total_price.setText("￥" + df.format(data.getDouble("actualPayPrice")));
        // Only a value of exactly 1 shows self-pickup; any other value shows merchant delivery.
        tv_way.setText(data.getInt("only") == 1 ? "到店自取" : "商家配送");
        tv_address.setText(data.getString("receivingAddress"));
        // Name and phone are joined with two spaces in one view.
        tv_contact.setText(data.getString("deliveryName") + "  " + data.getString("deliveryPhone"));
        tv_appoint_time.setText(data.getString("appointTime"));
        tv_orderno.setText(data.getString("orderNo"));
        tv_create_time.setText(data.getString("createTime"));
        tv_remark.setText(data.getString("remark"));
        // Cancel shows only at state 1, and refund at states 2 through 6 inclusive and 11. For
        // example, state 3 shows only refund and state 7 hides both. The ranges never overlap, so
        // at most one button is visible.
        btn_cancel.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        btn_refund.setVisibility((state >= 2 && state <= 6) || state == 11 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_cancel:
                orderCancel();
                break;
            case R.id.btn_refund:
                Intent intent = new Intent(this, RefundActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                break;
        }
    }

    //取消订单
    public void orderCancel() {
        OkGo.<String>post(Urls.getInstance().ORDERCANCEL)
                .params("orderId", orderId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("取消订单", jsonObject.toString());
                            // The server's message is shown for every status, so success and
                            // failure both report its text.
                            Toast.makeText(OrderDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("status") == 200) {
                                // Any EventBean subscriber can refresh. initData then reloads this
                                // order, and once the state is no longer 1 the cancel button is
                                // hidden.
                                EventBus.getDefault().post(new EventBean());
                                initData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
