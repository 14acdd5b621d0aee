/*
 * Builds and submits an order for the cart items held by CartDao. The user can choose delivery to
 * an address or pickup at the store. init wires the views and reads the goods total from the
 * intent. initData loads the cart and the store id and, when the profile has an address, asks for
 * the delivery fee. getDeliveryPrice and onActivityResult keep total_price, o_price and
 * deliveryPrice in step with the chosen address, and the pickup checkbox switches the shown total
 * between t_price and o_price. orderPlace checks the address and time, posts the cart and hands
 * the returned order to PayFunctionActivity.
 */
package net.elnofen.communityclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.elnofen.communityclient.Bean.CartBean;
import net.elnofen.communityclient.Bean.CartDao;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.PreOrderAdapter;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;
import net.elnofen.communityclient.view.MyPopupWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_name;
    private EditText tv_remark;
    private EditText tv_store_phone;
    private TextView tv_store_address;
    private RecyclerView goods_list;
    /**
     * Replaced in initData by CartDao.queryAll; that same list instance is handed to the adapter,
     * the popup and orderPlace.
     */
    private List<CartBean> cartList = new ArrayList<>();
    private PreOrderAdapter preOrderAdapter;
    private TextView tv_total_price;
    /**
     * Starts as the goods total from the intent. After each successful fee lookup it holds goods
     * plus fee, and it is sent as totalPrice for delivery orders.
     */
    private Float total_price;
    /**
     * Goods-only base, so each fee lookup adds to this value rather than to an earlier sum.
     */
    private Float origin_price;
    private TextView tv_send_price;
    private TextView tv_address;
    private TextView tv_done;
    /**
     * Store id from the "sp" preferences, overridden by the "storeId" intent extra; sent with the
     * fee lookup and the order.
     */
    String storeID;
    String deliveryName;
    String deliveryPhone;
    /**
     * Fee formatted to two decimals, set only by a successful fee lookup.
     */
    String deliveryPrice;
    /**
     * Goods plus fee, formatted to two decimals; shown when delivery is chosen and set only by a
     * fee lookup.
     */
    String o_price;
    /**
     * Goods-only total formatted to two decimals; shown and sent for self pickup.
     */
    String t_price;
    private LinearLayout ll_address;
    private LinearLayout ll_delivery_price;
    private LinearLayout ll_store_phone,ll_store_adddress;
    private CheckBox cb_self;

    private TextView tv_time;
    private LinearLayout ll_time;
    private TimePickerView pvTime;
    /**
     * Pattern "yyyy-MM-dd HH:mm"; it fills tv_time, and orderPlace appends seconds to that text.
     */
    private SimpleDateFormat sdf;

    private View popview;
    /**
     * Popup listing the cart. It is built in popu_head and measured there, so onClick can place it
     * above the price label.
     */
    private MyPopupWindow popuPhoneW;
    private TextView tv_totalprice;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_order);
        // init must run before initData, because initData fills goods_list and tv_address, which
        // init looks up.
        init();
        initData();
        initPickerView();
        popu_head();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the popup from cartList each time the screen becomes visible; popu_head has
        // already created it in onCreate.
        popuPhoneW.onchange(cartList);
    }

    public void init() {
        // A missing extra gives 0, so every total then shows "0.00".
        total_price = getIntent().getFloatExtra("total_price", 0);
        origin_price = total_price;
        ll_time = findViewById(R.id.ll_time);
        ll_time.setOnClickListener(this);
        tv_time = findViewById(R.id.tv_time);
        goods_list = findViewById(R.id.goods_list);
        rl_back = findViewById(R.id.rl_back);
        tv_name = findViewById(R.id.tv_name);
        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        // The saved store name is the default, and a "storeName" intent extra replaces it.
        tv_name.setText(sp.getString("storeName", ""));

        if (getIntent().getStringExtra("storeName") != null) {
            tv_name.setText(getIntent().getStringExtra("storeName"));
        }

        tv_total_price = findViewById(R.id.tv_total_price);
        // Two fixed decimals, e.g. 12.5f becomes "12.50".
        DecimalFormat df = new DecimalFormat("0.00");
        t_price = df.format(total_price);
        tv_total_price.setText(t_price);

        tv_totalprice = findViewById(R.id.tv_totalprice);
        tv_totalprice.setOnClickListener(this);
        tv_totalprice.setText("￥"+t_price+"元");

        ll_delivery_price = findViewById(R.id.ll_delivery_price);
        tv_send_price = findViewById(R.id.tv_send_price);
        tv_store_phone = findViewById(R.id.tv_store_phone);
        rl_back.setOnClickListener(this);
        tv_done = findViewById(R.id.tv_done);
        tv_done.setOnClickListener(this);
        ll_address = findViewById(R.id.ll_address);
        ll_address.setOnClickListener(this);
        tv_store_address = findViewById(R.id.tv_store_address);
        tv_address = findViewById(R.id.tv_address);
        tv_address.setOnClickListener(this);
        // With a profile address, the receiver name and phone are prefilled. Otherwise they stay
        // null until AddressListActivity returns a choice.
        if (CommunityClientApplication.myInfo.getAddress() != null) {
            tv_address.setText(CommunityClientApplication.myInfo.getAddress());
            deliveryName = CommunityClientApplication.myInfo.getDefaultName();
            deliveryPhone = CommunityClientApplication.myInfo.getDefaultPhone();
        }
        tv_remark = findViewById(R.id.tv_remark);
        cb_self = findViewById(R.id.cb_self);
        ll_store_phone = findViewById(R.id.ll_store_phone);
        ll_store_adddress = findViewById(R.id.ll_store_adddress);

        cb_self.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means self pickup: the store phone and address are shown, the delivery
                // address and fee are hidden, and the goods-only total is displayed.
                if(b){
                    ll_store_phone.setVisibility(View.VISIBLE);
                    ll_store_adddress.setVisibility(View.VISIBLE);
                    ll_address.setVisibility(View.GONE);
                    ll_delivery_price.setVisibility(View.GONE);
                    tv_store_address.setText(getIntent().getStringExtra("store_address"));
                    tv_total_price.setText(t_price);
                }else {
                    ll_store_phone.setVisibility(View.GONE);
                    ll_store_adddress.setVisibility(View.GONE);
                    ll_address.setVisibility(View.VISIBLE);
                    ll_delivery_price.setVisibility(View.VISIBLE);
                    String s = tv_send_price.getText().toString();
                    // Back to delivery: shows o_price, the goods-plus-fee total from the last
                    // successful fee lookup.
                    tv_total_price.setText(o_price);
                }
            }
        });

    }




    public void initData() {
        cartList = CartDao.queryAll();
        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        storeID = sp.getString("storeID", "");

        // A "storeId" intent extra replaces the saved store id.
        if (getIntent().getStringExtra("storeId") != null) {
            storeID = getIntent().getStringExtra("storeId");
        }
        preOrderAdapter = new PreOrderAdapter(this, cartList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        goods_list.setLayoutManager(linearLayoutManager);
        goods_list.setAdapter(preOrderAdapter);

        // Only with a profile address is the fee requested at startup; otherwise it is fetched
        // once an address comes back from the list.
        if (CommunityClientApplication.myInfo.getAddress() != null) {
            getDeliveryPrice(CommunityClientApplication.myInfo.getAddress());
            tv_address.setText(CommunityClientApplication.myInfo.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_address:
                Intent intent = new Intent(this, AddressListActivity.class);
                //1代表从预定页面跳转设置的参数
                intent.putExtra("index_sta", 1);
                // Request code 3 is the one onActivityResult matches.
                startActivityForResult(intent, 3);
                break;
            case R.id.tv_done:
                orderPlace();
                break;
            case R.id.ll_time:
                pvTime.show();
                break;
            case R.id.tv_totalprice:
                // A negative vertical offset equal to the popup's measured height plus the label's
                // height places the popup above the label instead of below it.
                int off = -(popuPhoneW.getContentView().getMeasuredHeight()+tv_totalprice.getHeight());
                PopupWindowCompat.showAsDropDown(popuPhoneW,tv_totalprice,0, off, Gravity.START);
                // Dims the window while the popup is open; poponDismissListener restores it to 1.
                backgroundAlpha(0.5f);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 3 with returned data counts; resultCode is not checked. Returning without data
        // leaves the address unchanged.
        if (requestCode == 3 && data != null) {
            tv_address.setText(data.getStringExtra("address_name"));
            deliveryName = data.getStringExtra("d_name");
            deliveryPhone = data.getStringExtra("d_phone");
            // A new address needs a new fee, which also recomputes total_price and o_price.
            getDeliveryPrice(data.getStringExtra("address_name"));
            return;
        }
    }

    //获取配送费
    public void getDeliveryPrice(String address) {
        // Queries the fee from the store's address (an intent extra) to the target address for
        // this store; tag(this) ties the request to this activity.
        Log.e("getDeliveryPrice: ", getIntent().getStringExtra("store_address"));
        Log.e("getDeliveryPrice: ", address);
        OkGo.<String>get(Urls.getInstance().DELIVERYPRICE)
                .params("addressFrom", getIntent().getStringExtra("store_address"))
                .params("addressTo", address)
                .params("storeId", storeID)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("获取配送费", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                // The label shows the server's "data" text as received, while
                                // deliveryPrice below is reformatted to two decimals.
                                tv_send_price.setText(jsonObject.getString("data"));
                                float deliveryPriceFloat = (float) jsonObject.getDouble("data");
                                // Resetting to the base stops repeated lookups from piling up.
                                // Example: origin 20.00 and fee 3.5 give 23.50, o_price "23.50"
                                // and deliveryPrice "3.50". A later fee of 5 gives 25.00, not
                                // 28.50.
                                total_price = origin_price;
                                total_price += deliveryPriceFloat;
                                DecimalFormat df = new DecimalFormat("0.00");
                                String s = df.format(total_price);
                                o_price = s;
                                deliveryPrice = df.format(deliveryPriceFloat);
                                // Self pickup keeps showing the goods-only total.
                                if (!cb_self.isChecked()) tv_total_price.setText(s);
                            } else {
                                Toast.makeText(PreOrderActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //提交订单
    public void orderPlace() {
        // An empty address text stops the order before anything is built.
        if (tv_address.getText().toString().isEmpty() || tv_address.getText().toString().length() < 1) {
            Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
            return;
        }
        String s = "";
        JSONArray jsonArray = new JSONArray();
        // Each cart item becomes one goodList entry, and its id is added to s with a trailing
        // comma, e.g. "12,15,".
        for (CartBean cartBean : cartList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("number", cartBean.getCount());
                jsonObject.put("imageUrl", cartBean.getHeadImage());
                jsonObject.put("name", cartBean.getName());
                jsonObject.put("price", cartBean.getPrice());
                jsonObject.put("productId", cartBean.getCommodityId());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            s = s + cartBean.getCommodityId() + ",";
        }
        String c = "[";
        c = c.substring(0,0);

        // The order is refused while tv_time still shows its prompt text, which only a picker
        // selection replaces.
        if(tv_time.getText().toString().equals("请选择时间")){
            Toast.makeText(PreOrderActivity.this, "请选择预约时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Needs a non-empty cart; drops the trailing comma, so "12,15," becomes "12,15".
        String ss = s.substring(0, s.length() - 1);

        JSONObject jsonObject = new JSONObject();
        try {
            // goodList goes out as a JSON string holding the array, not as a nested array.
            jsonObject.put("goodList", jsonArray.toString());
            Log.d("orderPlace: ", jsonArray.toString());
            jsonObject.put("storeId", storeID);
            // Appends seconds to the picker's minute-precision text.
            jsonObject.put("appointTime", tv_time.getText().toString().trim()+":00");
            jsonObject.put("deliveryName", deliveryName);
            jsonObject.put("remark", tv_remark.getText().toString().trim());
            jsonObject.put("productIdList", ss.trim());
            jsonObject.put("elderlyId", CommunityClientApplication.myInfo.getElderlyId());
            // Self pickup sends fee 0, the goods total string, the typed store phone and the store
            // address. Delivery sends the looked-up fee, the total_price float, and the receiver
            // phone and address.
            if (cb_self.isChecked()) {
                jsonObject.put("only", 1);
                jsonObject.put("deliveryPrice", 0);
                jsonObject.put("totalPrice", t_price);
                jsonObject.put("deliveryPhone", tv_store_phone.getText().toString().trim());
                jsonObject.put("receivingAddress",tv_store_address.getText().toString().trim());
            } else {
                jsonObject.put("only", 0);
                jsonObject.put("deliveryPrice", deliveryPrice);
                jsonObject.put("totalPrice", total_price);
                jsonObject.put("deliveryPhone", deliveryPhone);
                jsonObject.put("receivingAddress", tv_address.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("提交订单: ", jsonObject.toString());
        OkGo.<String>post(Urls.getInstance().ORDERPLACE)
                .upJson(jsonObject)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("提交订单", jsonObject.toString());
                            // On success the payment screen gets the server's order id, actual pay
                            // price and store name. finish keeps Back from returning to this form.
                            if (jsonObject.getInt("status") == 200) {
                                Intent intent = new Intent(PreOrderActivity.this, PayFunctionActivity.class);
                                JSONObject obj = jsonObject.getJSONObject("data");
                                intent.putExtra("orderId", obj.get("id") + "");
                                intent.putExtra("TotalPrice", obj.get("actualPayPrice") + "");
                                intent.putExtra("StoreName", obj.getString("storeName"));
                                intent.putExtra("type", "distribution");
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(PreOrderActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    //时间选择器
    private void initPickerView() {
        //设置日期时间选择器
        //设置当前时间
        final Date date = new Date();
        long timeStamp = System.currentTimeMillis();
        date.setTime(timeStamp);
        // Same minute precision as the picker's shown fields below.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        //设置起始时间
        Calendar startDate = Calendar.getInstance();
        // Calendar.setTime takes the time value at this point, so the later change to date leaves
        // startDate at now.
        startDate.setTime(date);
        //设置终点
        Calendar endDate = Calendar.getInstance();
        // Adds seven days to the day of month. Date normalises overflow, e.g. day 28 plus 7 rolls
        // into the next month, so the range runs from now to one week ahead.
        date.setDate(date.getDate()+7);
        endDate.setTime(date);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen moment is formatted with sdf into tv_time, which orderPlace reads.
                tv_time.setText(sdf.format(date));
            }
        })
                .setRangDate(startDate, endDate)
                .setType(new boolean[]{true, true, true, true, true, false})
                .build();
    }

    //显示列表
    private void popu_head() {
        popview = LayoutInflater.from(this).inflate(R.layout.popu_goodlist, null);
        popuPhoneW = new MyPopupWindow(this);
        popuPhoneW.setFocusable(true);
        popuPhoneW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popuPhoneW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popuPhoneW.onchange(cartList);
        // Measuring before the first show gives onClick a content height for its offset.
        popuPhoneW.getContentView().measure(makeDropDownMeasureSpec(popuPhoneW.getWidth()),
                makeDropDownMeasureSpec(popuPhoneW.getHeight()));
        popuPhoneW.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a touch outside close the
        // popup.
        popuPhoneW.setBackgroundDrawable(new BitmapDrawable());
        popuPhoneW.setOnDismissListener(new poponDismissListener());

    }

    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        // WRAP_CONTENT is measured without a limit; any other value becomes an exact size, e.g.
        // 300 gives EXACTLY 300.
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Undoes the 0.5 dimming applied when the popup was shown.
            backgroundAlpha(1f);
        }

    }
    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // Exactly 1 clears the dim flag; any other alpha, such as 0.5, sets it, and setAttributes
        // applies both together.
        if (bgAlpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }
}
