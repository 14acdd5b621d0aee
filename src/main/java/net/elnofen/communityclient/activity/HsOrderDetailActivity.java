/*
 * Shows one home-service order from a JSON string in the Intent's "Object" extra and lets the user
 * cancel it, confirm a quoted price or phone the order's number. initData parses that JSON once
 * and stores state, orderId, the phone number and damage_price in fields that onClick reads later.
 * The cancel buttons open a confirmation popup built in popu_service. Its confirm button either
 * posts a cancellation or, in state 4, opens PayFunctionActivity to pay the damage fee. A
 * successful cancel or price confirmation finishes the activity and posts an HsOrderRefresh event
 * on the default EventBus; the window is dimmed while the popup is open.
 */
package net.elnofen.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.Bean.HsOrderRefresh;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OrderDetailAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HsOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_state, tv_orderid, tv_time, tv_adress, tv_remark, tv_name, tv_total_price,tv_good_name,tv_count,tv_price;
    private ImageView img_phone;
    private RecyclerView goods_list;
    private OrderDetailAdapter orderDetailAdapter;
    private ImageView img_head;
    private String phoneNumber;
    private Button cancel;
    private Context context;
    private Button order_cancel, order_confirm;
    private String orderId;
    /**
     * Order state from the JSON: 1 to 3 allow a plain cancel, and 4 means a price awaits
     * confirmation; any other value leaves the buttons and text as laid out.
     */
    private int state;
    private Button btn_cancel,btn_confirm;
    private LinearLayout ll_button,ll_total;
    private PopupWindow popupWindow;
    private View popview;
    private TextView tv_message;
    /**
     * Set only in state 4; shown in the popup warning and passed as the amount to pay.
     */
    String damage_price;
    private String storeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_order_detail);

        init();
        initData();
        // Must run before any cancel tap, since onClick uses popupWindow and tv_message, which are
        // only assigned here.
        popu_service();

    }

    public void init() {
        context = this;
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        goods_list = (RecyclerView) findViewById(R.id.goods_list);
        tv_state = (TextView) findViewById(R.id.tv_state);

        tv_orderid = (TextView) findViewById(R.id.tv_orderid);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_adress = (TextView) findViewById(R.id.tv_adress);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);

        ll_button = (LinearLayout) findViewById(R.id.ll_button);
        order_cancel = (Button) findViewById(R.id.order_cancel);
        order_cancel.setOnClickListener(this);
        order_confirm = (Button) findViewById(R.id.order_confirm);
        order_confirm.setOnClickListener(this);


        img_phone = (ImageView) findViewById(R.id.img_phone);
        img_phone.setOnClickListener(this);
        img_head=(ImageView)findViewById(R.id.img_head);

        tv_good_name=(TextView)findViewById(R.id.tv_good_name);
        tv_count=(TextView)findViewById(R.id.tv_count);
        tv_price=(TextView)findViewById(R.id.tv_price);
        ll_total=(LinearLayout)findViewById(R.id.ll_total);




    }

    public void initData() {

        try {
            // The whole order arrives as one JSON string. A missing key makes getString or getInt
            // throw, and the catch then skips every later field, so those views keep their layout
            // defaults.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("Object"));
            state=jsonObject.getInt("state");
            // In state 4 the plain cancel button is hidden and the bottom bar appears: its cancel
            // leads to the damage-fee flow and its confirm accepts the price.
            switch (jsonObject.getInt("state")) {
                case 1:
                    tv_state.setText("待确认");
                    cancel.setVisibility(View.VISIBLE);

                    break;
                case 2:
                    tv_state.setText("待派工");
                    cancel.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    tv_state.setText("已派工");
                    cancel.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    tv_state.setText("确认定价");
                    cancel.setVisibility(View.GONE);
                    ll_button.setVisibility(View.VISIBLE);
                    ll_total.setVisibility(View.VISIBLE);
                    order_confirm.setText("确认定价");
                    tv_total_price.setText(jsonObject.getString("act_pay_price"));
                    damage_price=jsonObject.getString("damage_price");
                    break;

            }
            // Kept for qrprice and the payment screen; ordercancel instead reads the id back from
            // tv_orderid.
            orderId = jsonObject.getString("orderId");
            tv_orderid.setText(jsonObject.getString("orderId"));
            tv_time.setText(jsonObject.getString("start_time"));
            tv_adress.setText(jsonObject.getString("receiving_address"));
            // remark is optional, so has() is checked first to avoid an exception that would skip
            // the fields below.
            if (jsonObject.has("remark")) {
                tv_remark.setText(jsonObject.getString("remark"));
            }
            tv_name.setText(jsonObject.getString("store_name"));
            // Saved for call(); it is only dialled when the user taps the phone icon.
            phoneNumber = jsonObject.getString("order_phone");

            Glide.with(context).load(Urls.getInstance().IMG_URL+jsonObject.getString("img_path")).into(img_head);
            tv_good_name.setText(jsonObject.getString("productName"));
            tv_count.setText(jsonObject.getString("around"));
            tv_price.setText(jsonObject.getString("unit_price")+"/"+jsonObject.getString("unit"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel: //取消订单
            case R.id.order_cancel:

                // Only state 4 rewrites the warning to include the fee: damage_price "20" gives
                // "继续取消订单将支付违约金20元,确认继续吗?". Other states keep the popup's layout text.
                if(state==4){
                    tv_message.setText("继续取消订单将支付违约金"+damage_price+"元,确认继续吗?");
                }
                popupWindow.showAtLocation(rl_back, Gravity.CENTER, 0, 0);
                // Sets the window alpha to 0.5 with the dim flag while the popup is open; the
                // dismiss listener restores it.
                backgroundAlpha(0.5f);
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_confirm:
            {
                // States 1, 2 and 3 all post a cancellation directly. State 4 does not cancel
                // here; it sends the fee, order id, store name and type "damage" to the payment
                // screen.
                switch (state) {
                    case 1:
                        ordercancel();
                        break;
                    case 2:
                    case 3:
                        ordercancel();
                        break;
                    case 4:
                        Intent intent=new Intent(this,PayFunctionActivity.class);
                        intent.putExtra("TotalPrice",damage_price);
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("StoreName",tv_name.getText().toString().trim());
                        intent.putExtra("type","damage");
                        startActivity(intent);
                        break;
                }
                // Dismissing after either branch triggers poponDismissListener, which undoes the
                // dimming.
                popupWindow.dismiss();
            }
                break;
            case R.id.order_confirm:  //确认定价
                qrprice(orderId);
                break;

            case R.id.img_phone:
                call(phoneNumber);
                break;

            case R.id.btn_cancel:
                popupWindow.dismiss();
                break;

        }


    }

    public void ordercancel() {
        // The order id is appended to the URL path and no parameters are sent. On status 200 the
        // screen finishes and the refresh event is posted; any other status toasts the server's
        // message.
        OkGo.<String>post(Urls.getInstance().JZORDERCANCEL+ tv_orderid.getText().toString().trim()).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject jsonObject = new JSONObject(body);
                    Log.d("取消订单", jsonObject.toString());
                    int code = jsonObject.getInt("status");
                    if (code == 200) {
                        finish();
                        EventBus.getDefault().post(new HsOrderRefresh());
                        Toast.makeText(HsOrderDetailActivity.this, "订单已取消", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HsOrderDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //确认定价
    public void qrprice(String orderId) {
        // Accepting the quoted price follows the same pattern as ordercancel: the id goes in the
        // URL, and status 200 closes the screen and posts HsOrderRefresh.
        OkGo.<String>post(Urls.getInstance().QRPRICE+orderId).
                tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    String body = response.body();
                    JSONObject jsonObject = new JSONObject(body);
                    Log.d("确认订单价格", jsonObject.toString());
                    int code = jsonObject.getInt("status");
                    if (code == 200) {
                        finish();
                        EventBus.getDefault().post(new HsOrderRefresh());
                        Toast.makeText(HsOrderDetailActivity.this, "订单确认成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HsOrderDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void call(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        startActivity(intent);
    }
    //取消订单弹窗
    private void popu_service() {
        // Inflated without a parent because the PopupWindow supplies the container; the popup's
        // two buttons share this activity's onClick.
        popview = LayoutInflater.from(HsOrderDetailActivity.this)
                .inflate(R.layout.popu_cancel, null);
        btn_cancel=popview.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_confirm=popview.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        tv_message=popview.findViewById(R.id.tv_message);

        popupWindow = new PopupWindow(popview, ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // This call replaces the mode set on the previous line, so only SOFT_INPUT_ADJUST_RESIZE
        // applies.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new poponDismissListener());

    }
    /**
     * Runs whenever the popup closes, from either button or otherwise, and returns the window to
     * full opacity.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);

        }

    }
    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // A value of exactly 1 counts as fully opaque and clears the dim flag; any other value
        // keeps FLAG_DIM_BEHIND set.
        if (bgAlpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The changed attributes take effect only once they are written back to the window.
        getWindow().setAttributes(lp);
    }
}
