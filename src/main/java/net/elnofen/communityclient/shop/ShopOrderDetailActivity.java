/*
 * Shows one order's details, fetched with a GET to ORDER_DETAIL plus the "order_id" intent extra,
 * and offers actions that depend on the order's status. initData fills the address, contact,
 * store, goods list, amount and payment fields, and stores the status in state. onClick and
 * orderCancel later read that field, so every action uses the status from the last load.
 * Cancelling, refunding and confirming post to the server. Paying and after-sale requests open
 * other screens with request code 1002, and returning from either reloads the order.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.shop.Bean.OrderBean;
import net.elnofen.communityclient.shop.adapter.OrderDetailGoodAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情界面
 */
public class ShopOrderDetailActivity extends BaseActivity implements View.OnClickListener, OnOrderClickListener {

    private ImageView img_back;

    private Context context;

    private RecyclerView good_list;

    private TextView tv_area;

    private TextView tv_address_detail;

    private TextView tv_name_phone;

    private TextView tv_order_sn;

    private TextView tv_state;

    private ImageView img_head;

    private TextView tv_store_name;

    private Button btn_left;

    private Button btn_right;

    private OrderDetailGoodAdapter orderDetailGoodAdapter;

    private TextView tv_amount;

    private TextView tv_pay_type;

    private TextView tv_pay_time;

    private TextView tv_create_time;

    private TextView tv_extra;

    /**
     * Stays -1 until the first successful load, so until then no branch in onClick's btn_right
     * case matches, and orderCancel picks REFUND.
     */
    private int state = -1;

    /**
     * Goods parsed from the response's "items". onButtonClick indexes it by adapter position, so
     * it must be the same list the adapter shows.
     */
    List<OrderBean.ItemsDTO> list;

    /** The loaded order's amount and number, handed to PrePayActivity by 去支付. */
    private String tradeAmount, orderSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_detail);
        context = this;
        createProgressBar(this);

        init();
        initData();
    }

    public void init(){
        good_list = (RecyclerView) findViewById(R.id.good_list);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
        tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
        tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);
        tv_state = (TextView) findViewById(R.id.tv_state);
        img_head = (ImageView) findViewById(R.id.img_head);
        btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_extra = (TextView) findViewById(R.id.tv_extra);

    }

    public void initData(){
        showProgressBar();
        // The order id is appended as a path segment, and .tag(this) ties the request to this
        // activity in OkGo.
        OkGo.<String>get(Urls.getInstance().ORDER_DETAIL + "/" + getIntent().getStringExtra("order_id"))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Hidden before parsing, so it clears on both the 200 branch and the error
                        // branch; onError hides it too.
                        stopProgressBar();
                        try {
                            String data = response.body();
                            JSONObject jsonObject = new JSONObject(data);
                            Log.d("获取订单详情", jsonObject.toString());
                            if(jsonObject.getInt("status") == 200){
                                JSONObject o = jsonObject.getJSONObject("data");
                                // With an addressVo object, the area line joins province, city,
                                // county and town with spaces and the detail line gets address.
                                // Without it, only the area line is filled, from consigneeAddress.
                                if(o.has("addressVo")){
                                    JSONObject address = o.getJSONObject("addressVo");
                                    tv_area.setText(address.getString("province") + " " + address.getString("city") + " " + address.getString("county") + " " + address.getString("town"));
                                    tv_address_detail.setText(address.getString("address"));
                                }else {
                                    tv_area.setText(o.getString("consigneeAddress"));
                                }
                                tv_order_sn.setText(o.getString("orderSn"));
                                // org.json's getString returns a JSON null as the text "null", so
                                // that text is treated as no message and blanked.
                                if(o.getString("message").equals("null")){
                                    tv_extra.setText("");
                                }else {
                                    tv_extra.setText(o.getString("message"));
                                }
                                tv_name_phone.setText(o.getString("consignee") + "(" + o.getString("mobile") + ")");

                                tv_state.setText(o.getString("statusName"));
                                state = o.getInt("status");
                                // Status 1 shows both buttons. Statuses 2 and 3 show only
                                // btn_right, labelled 取消订单 and 确认收货, while btn_left's label is set
                                // though hidden. Status 4 hides btn_right, and any other status
                                // leaves both buttons as the layout declares them.
                                if(state == 1){
                                    btn_left.setVisibility(View.VISIBLE);
                                    btn_right.setVisibility(View.VISIBLE);
                                }else if(state == 2){
                                    btn_left.setVisibility(View.GONE);
                                    btn_right.setVisibility(View.VISIBLE);
                                    btn_left.setText("查看物流");
                                    btn_right.setText("取消订单");
                                }else if(state == 3){
                                    btn_left.setVisibility(View.GONE);
                                    btn_right.setVisibility(View.VISIBLE);
                                    btn_left.setText("查看物流");
                                    btn_right.setText("确认收货");
                                }else if(state == 4){
                                    btn_right.setVisibility(View.GONE);
                                    btn_right.setText("查看物流");
                                }
                                Glide.with(context)
                                        .load(Urls.getInstance().IMG_URL + "/" + o.getJSONObject("store").getString("storeImg"))
                                        .into(img_head);
                                tv_store_name.setText(o.getJSONObject("store").getString("storeName"));
                                Gson gson = new Gson();
                                // TypeToken keeps the List element type, so Gson builds ItemsDTO
                                // objects rather than generic maps.
                                list = gson.fromJson(o.getJSONArray("items").toString(), new TypeToken<List<OrderBean.ItemsDTO>>(){}.getType());
                                orderDetailGoodAdapter = new OrderDetailGoodAdapter(context, ShopOrderDetailActivity.this, list);
                                // Statuses 1 and 6 pass setApply(false) to the goods adapter, and
                                // every status is passed on through setState.
                                if(state == 1 || state == 6){
                                    orderDetailGoodAdapter.setApply(false);
                                }
                                orderDetailGoodAdapter.setState(state);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                good_list.setAdapter(orderDetailGoodAdapter);
                                good_list.setLayoutManager(layoutManager);

                                // BigDecimal.valueOf goes through Double.toString, so 12.5 shows
                                // as 合计￥12.5 and a whole 10 as 合计￥10.0. The same text is stored in
                                // tradeAmount for the payment screen.
                                BigDecimal price = BigDecimal.valueOf(o.getDouble("tradeAmount"));
                                tv_amount.setText("合计￥"+ price);
                                tradeAmount = price.toString();
                                orderSn = o.getString("orderSn");
                                // isNull is true for a missing key or a JSON null, and in either
                                // case both payment fields read 未支付.
                                if(o.isNull("payTime")){
                                    tv_pay_type.setText("未支付");
                                    tv_pay_time.setText("未支付");
                                }else {
                                    tv_pay_type.setText(o.getString("payTypeName"));
                                    tv_pay_time.setText(o.getString("payTime"));
                                }
                                tv_create_time.setText(o.getString("createTime"));
                            }else {
                                Toast.makeText(context,jsonObject.getString("ResultValue"),Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // A JSONException from any missing or mistyped field stops parsing at
                            // that point and leaves later views unfilled. The progress bar is
                            // already hidden by then.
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


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_left:
                // btn_left shows only in status 1, where it reads 取消订单.
                orderCancel();
                break;
            case R.id.btn_right:
                // btn_right reads 去支付 in status 1, 取消订单 in status 2 and 确认收货 in status 3.
                if(state == 1){
                    Intent intent = new Intent(context, PrePayActivity.class);
                    intent.putExtra("id", getIntent().getStringExtra("order_id"));
                    intent.putExtra("tradeAmount", tradeAmount);
                    intent.putExtra("order_sn", orderSn);
                    startActivityForResult(intent, 1002);
                }else if(state == 2){
                    orderCancel();
                }else if(state == 3){
                    orderConfirm();
                }
        }
    }

    /**
     * The adapter was given this activity as its listener and reports the tapped row's position
     * here. That item's id goes out as "item_id", and the shared code 1002 reloads the order
     * afterwards.
     */
    @Override
    public void onButtonClick(View view, int position) throws JSONException {
     //申请售后
        Intent intent = new Intent(context, ApplyAfterSaleActivity.class);
        intent.putExtra("item_id", list.get(position).getId());
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onItemClick(View view) {

    }

    /**
     * Posts to ORDER_CANCEL for an unpaid order, else to REFUND, with the same order id. On 200 it
     * confirms and closes this screen. Status 505 is ignored silently, and any other status shows
     * the server's "message".
     */
    public void orderCancel(){
        // State 1 picks ORDER_CANCEL, while 2, 3 or the initial -1 all pick REFUND. The id always
        // comes from the intent, not from the response.
        OkGo.<String>post((state == 1 ? Urls.getInstance().ORDER_CANCEL : Urls.getInstance().REFUND) + "/" + getIntent().getStringExtra("order_id"))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        stopProgressBar();
                        try {
                            String data = response.body();
                            JSONObject jsonObject = new JSONObject(data);
                            Log.d("商品退款/取消订单", jsonObject.toString());
                            if(jsonObject.getInt("status") == 200){
                                Toast.makeText(context, "订单已取消", Toast.LENGTH_SHORT).show();
                                // Closes the screen instead of reloading it, unlike orderConfirm.
                                finish();
                            }else if(jsonObject.getInt("status") != 505){
                                Toast.makeText(context, jsonObject.getString("message"),Toast.LENGTH_LONG).show();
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

    /**
     * Posts to ORDER_CONFIRM/<order_id>. On 200 it toasts and reloads through initData so the new
     * status and buttons appear; 505 is dropped silently, and any other status shows the server's
     * message.
     */
    public void orderConfirm(){
        OkGo.<String>post(Urls.getInstance().ORDER_CONFIRM + "/" + getIntent().getStringExtra("order_id"))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("确认收货", jsonObject.toString());
                            if(jsonObject.getInt("status") == 200){
                                Toast.makeText(context, "已确认收货", Toast.LENGTH_SHORT).show();
                                initData();
                            }else if(jsonObject.getInt("status") != 505){
                                Toast.makeText(context, jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Reloads on every return from after-sale or payment, whatever the result code, so
            // item states reflect the latest request.
            case 1002:
                initData();
                break;
        }
    }
}
