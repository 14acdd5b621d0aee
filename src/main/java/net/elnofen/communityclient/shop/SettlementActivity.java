/*
 * Builds the checkout screen for a set of cart items passed in the intent as a JSON id list and a
 * store id. A price quote is requested at start and again whenever the delivery address changes,
 * either from the server's default address or from one picked in ShopAddressActivity. Each
 * accepted quote fills the store header, the item list, the shipping fee and the totals.
 * Submitting places the order with the chosen address and a note. On success it opens
 * PrePayActivity with the new order's id, amount and number, tells the cart to refresh, and
 * closes.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.math.BigDecimal;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.shop.Bean.CartRefresh;
import net.elnofen.communityclient.shop.Bean.SettleMentBean;
import net.elnofen.communityclient.shop.Bean.ShopAddressBean;
import net.elnofen.communityclient.shop.adapter.SimpleGoodsAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettlementActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView good_list;
    private Context context;
    private ImageView img_back;
    private Button btn_apply;
    private TextView tv_name_phone;
    private ImageView img_head;
    private TextView tv_store_name;
    private TextView tv_good_price;
    private EditText ed_extra;
    private TextView tv_shippingAmount;
    private TextView tv_total_price;
    private TextView tv_final_price;
    private TextView tv_area;
    private TextView tv_detail;
    private RelativeLayout rl_address;
    SimpleGoodsAdapter simpleGoodsAdapter;
    List<SettleMentBean> list;
    /**
     * "0" means no address is chosen yet; the apply button refuses to submit while it holds this
     * value.
     */
    String addressid = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        context = this;
        createProgressBar(this);
        init();
        initData();
        // checkOut starts before the default-address reply arrives, so this first quote sends
        // addressId "0". initData re-quotes once the default address is known, as a picked
        // address does.
        checkOut();
    }

    public void init(){
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        good_list = (RecyclerView) findViewById(R.id.good_list);
        // Nested scrolling is turned off so the item list scrolls with the outer page instead of
        // inside it.
        good_list.setNestedScrollingEnabled(false);

        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);

        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_address.setOnClickListener(this);

        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
        img_head = (ImageView) findViewById(R.id.img_head);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_good_price = (TextView) findViewById(R.id.tv_good_price);
        ed_extra = (EditText) findViewById(R.id.ed_extra);
        tv_shippingAmount = (TextView) findViewById(R.id.tv_shippingAmount);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_final_price = (TextView) findViewById(R.id.tv_final_price);
    }

    /**
     * On 200, fills the address views and addressid from the default address and quotes again for
     * it. data must hold both
     * an "addressVo" and an "address" object, or the JSONException skips the whole update.
     */
    public void initData(){
        GetRequest request = OkGo.get(Urls.getInstance().ADDRESS_DEFAULT).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("获取默认地址", jsonObject.toString());
                    if (jsonObject.getInt("status") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        String province = data.getJSONObject("addressVo").getString("province");
                        String city = data.getJSONObject("addressVo").getString("city");
                        String county = data.getJSONObject("addressVo").getString("county");
                        tv_area.setText(province + " " + city +" " + county);
                        tv_detail.setText(data.getJSONObject("addressVo").getString("address"));
                        String name = data.getJSONObject("address").getString("contactName");
                        String phone = data.getJSONObject("address").getString("phoneNumber");
                        tv_name_phone.setText(name + "(" + phone +")");
                        addressid = data.getJSONObject("address").getString("id");
                        // The quote is redone here because the first one in onCreate went out
                        // before this address id was known.
                        checkOut();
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
        if(id==R.id.img_back){
            finish();
        }else if(id==R.id.rl_address){
            Intent intent = new Intent(context,ShopAddressActivity.class);
            intent.putExtra("type",ShopAddressActivity.TYPE_CHOOSE);
            // Request code 1001 is matched in onActivityResult; the picker also uses 1001 as its
            // result code, though only the request code is checked.
            startActivityForResult(intent,1001);
        }else if(id==R.id.btn_apply){
            if(addressid.equals("0")){
                Toast.makeText(context,"收货地址错误",Toast.LENGTH_SHORT).show();
                return;
            }
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; data is non-null only when the picker set a result, so
        // backing out of the picker leaves the address unchanged.
        if(requestCode==1001&&data!=null){
            ShopAddressBean address= (ShopAddressBean) data.getSerializableExtra("address");
            String province = address.getAddressVo().getProvince();
            String city = address.getAddressVo().getCity();
            String county = address.getAddressVo().getCounty();
            tv_area.setText(province + " " + city +" " + county);
            tv_detail.setText(address.getAddressVo().getAddress());
            String name = address.getAddress().getContactName();
            String phone = address.getAddress().getPhoneNumber();
            tv_name_phone.setText(name +"(" + phone +")");
            // Changing addressid before checkOut makes any quote still in flight for the old
            // address fail the check at quote time and be dropped.
            addressid = address.getAddress().getId();
            checkOut();
        }
    }

    public void submit(){
        showProgressBar();
        JSONObject jsonObject = new JSONObject();
        try {
            // "id_list" must be a JSON array string, or the JSONException is rethrown unchecked
            // before any request is sent.
            jsonObject.put("cartIds", new JSONArray(getIntent().getStringExtra("id_list")));
            jsonObject.put("storeId", getIntent().getStringExtra("storeId"));
            jsonObject.put("addressId", addressid);
            jsonObject.put("message", ed_extra.getText().toString());
            // The user's elderlyId comes from the profile held on the application, not from this
            // screen.
            jsonObject.put("elderlyId", CommunityClientApplication.myInfo.getElderlyId());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Log.d("下单参数: ", jsonObject.toString());
        PostRequest request = OkGo.post(Urls.getInstance().ORDER_PLACE).tag(this);
        request.upJson(jsonObject).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                stopProgressBar();
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("新增订单", jsonObject.toString());
                    if (jsonObject.getInt("status") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String id = data.getString("id");
                        String tradeAmount = data.getString("tradeAmount");
                        String order_sn = data.getString("orderSn");
                        Intent intent = new Intent(context,PrePayActivity.class);
                        // These three extras are exactly what PrePayActivity reads: "id" for the
                        // pay request, "tradeAmount" for the price, "order_sn" for display.
                        intent.putExtra("id",id);
                        intent.putExtra("tradeAmount",tradeAmount);
                        intent.putExtra("order_sn",order_sn);
                        SettlementActivity.this.startActivity(intent);
                        // The cart is told to refresh because the ordered items were placed into
                        // an order.
                        EventBus.getDefault().post(new CartRefresh());
                        // finish follows startActivity so that going back from payment returns
                        // past this screen and not to it.
                        finish();
                    }else if(jsonObject.getInt("status")!=505){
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



    /**
     * Asks the server to price the cart for the current address. Every 200 reply for the address
     * still chosen replaces list and the adapter, so repeat calls do not append.
     */
    public void checkOut(){
        // The address id at send time is captured so the reply can be compared with the address
        // chosen by then.
        final String quoted = addressid;
        JSONObject jsonObject = new JSONObject();
        try {
            // Same cartIds and storeId as submit, so the quote and the placed order cover the same
            // items.
            jsonObject.put("cartIds", new JSONArray(getIntent().getStringExtra("id_list")));
            jsonObject.put("storeId", getIntent().getStringExtra("storeId"));
            jsonObject.put("addressId", addressid);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Log.d("initData: ", jsonObject.toString());
        PostRequest request = OkGo.post(Urls.getInstance().PREPARECHECKOUT).tag(this);
        request.upJson(jsonObject).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("准备结算", jsonObject.toString());
                    if (jsonObject.getInt("status") == 200) {
                        // A quote for an address no longer chosen is dropped; the later one shows.
                        if (!quoted.equals(addressid)) {
                            return;
                        }
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject cartInfo = data.getJSONObject("cartInfo");
                        Glide.with(context).load(Urls.getInstance().IMG_URL+"/"+cartInfo.getString("storeImg")).into(img_head);
                        tv_store_name.setText(cartInfo.getString("storeName"));
                        JSONArray carts = cartInfo.getJSONArray("carts");
                        Gson gson = new Gson();
                        // A fresh list from the reply replaces the field, and the adapter is
                        // rebuilt around it.
                        list = gson.fromJson(carts.toString(), new TypeToken<List<SettleMentBean>>(){}.getType());
                        simpleGoodsAdapter = new SimpleGoodsAdapter(list,context);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
                        good_list.setAdapter(simpleGoodsAdapter);
                        good_list.setLayoutManager(linearLayoutManager);
                        // The goods subtotal comes from the launching intent, not from the quote;
                        // only the shipping fee comes from the server.
                        tv_good_price.setText(getIntent().getStringExtra("total_goods"));
                        tv_shippingAmount.setText(data.getString("shippingAmount"));
                        // Runs after the shipping text is set, because getTotalPrice reads that
                        // text back from the view.
                        getTotalPrice();
                    }else if(jsonObject.getInt("status")!=505){
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getTotalPrice(){
        // Both strings go through double and then BigDecimal.valueOf; e.g. "12.5" and "3" give
        // 12.5 + 3.0 = 15.5, shown as "￥15.5". Either value must parse as a number or this throws.
        BigDecimal total = BigDecimal.valueOf(Double.parseDouble(getIntent().getStringExtra("total_goods")));
        BigDecimal extra =BigDecimal.valueOf(Double.parseDouble(tv_shippingAmount.getText().toString()));
        tv_total_price.setText("￥"+total.add(extra).toString());
        // No discount is applied, so the final price always equals the total.
        tv_final_price.setText("￥"+ total.add(extra).toString());
    }
}
