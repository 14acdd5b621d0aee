/*
 * Shows one product's details taken from the launching Intent and lets the user change how many of
 * it sit in the locally stored cart. onCreate binds views and restores the quantity, then starts
 * two requests keyed by the product (rating counts and the comment list), and finally builds the
 * cart popup that onResume and every click depend on. Plus and minus clicks update the count, the
 * CartDao row, the running total, the popup contents and its measured size, and post a
 * RefreshCartEvent. The total label opens the popup above itself while dimming the window, and the
 * done button forwards the total and store extras to PreOrderActivity.
 */
package net.elnofen.communityclient.activity;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.text.DecimalFormat;
import java.util.List;

import net.elnofen.communityclient.Bean.CartBean;
import net.elnofen.communityclient.Bean.CartDao;
import net.elnofen.communityclient.Bean.DetailCommentBean;
import net.elnofen.communityclient.Bean.RefreshCartEvent;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.DetailCommentAdapter;
import net.elnofen.communityclient.utils.Urls;
import net.elnofen.communityclient.view.MyPopupWindow;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private ImageView img_head;
    private TextView tv_name;
    private TextView tv_month_sell;
    private TextView tv_detail;
    private TextView tv_price;
    private ImageView img_minus, img_plus;//减加商品数量按钮
    private TextView tv_done;//结算
    private TextView tv_totalprice;//立即结算
    private TextView tv_good;//好评数
    private TextView tv_bad;//差评数
    private RecyclerView comment_list;//评论列表
    private DetailCommentAdapter commentListAdapter;
    private TextView tv_count;
    /**
     * Quantity of this product in the cart; stays 0 unless a CartBean already exists under key.
     */
    private int count;
    private float price;
    /**
     * Running cart total, seeded from the "total_price" extra and moved by exactly one unit price
     * on each plus or minus click.
     */
    private float total_price=0.00f;
    //弹窗相关
    private View popview;
    private MyPopupWindow popuPhoneW;
    List<CartBean> list;
    JSONObject json;

    /**
     * Product id, used both as the CartDao primary key and as the productId request parameter.
     */
    private long key;
    /**
     * Store id from the "storeId" extra, or the saved "storeID" preference when the extra is
     * absent; stored in each inserted CartBean and sent with the comment request.
     */
    String id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        init();
        initData();
        initComment();
        popu_head();
    }

    @Override
    protected void onResume() {
        super.onResume();
        list= CartDao.queryAll();
        // Reloads the cart on return to this screen so the popup reflects changes made elsewhere.
        popuPhoneW.onchange(list);
        // Remeasures the popup so the offset computed on a total-label click uses the current
        // content height.
        popuPhoneW.getContentView().measure(makeDropDownMeasureSpec(popuPhoneW.getWidth()),
                makeDropDownMeasureSpec(popuPhoneW.getHeight()));
    }

    public void init(){
        total_price=getIntent().getFloatExtra("total_price",0);

        //有无图片都必须的key
        key=getIntent().getLongExtra("key",0);

        img_head=findViewById(R.id.img_head);
        rl_back=findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_name=findViewById(R.id.tv_name);
        tv_month_sell=findViewById(R.id.tv_month_sell);
        tv_detail=findViewById(R.id.tv_detail);
        tv_price=findViewById(R.id.tv_price);
        tv_totalprice=findViewById(R.id.tv_totalprice);
        tv_totalprice.setOnClickListener(this);

        // Must come after tv_totalprice is found above, since setPrice writes into it.
        setPrice(total_price);
        img_minus=findViewById(R.id.img_minus);
        img_minus.setOnClickListener(this);
        img_plus=findViewById(R.id.img_plus);
        img_plus.setOnClickListener(this);
        tv_done=findViewById(R.id.tv_done);
        tv_done.setOnClickListener(this);
        tv_good=findViewById(R.id.tv_good);
        tv_bad=findViewById(R.id.tv_bad);


        tv_count=findViewById(R.id.tv_count);
        comment_list=findViewById(R.id.comment_list);
        Glide.with(this).load(Urls.getInstance().IMG_URL+getIntent().getStringExtra("img_head")).into(img_head);
        tv_name.setText(getIntent().getStringExtra("name"));
        tv_month_sell.setText("月售"+getIntent().getIntExtra("montyhsale",0));
        tv_detail.setText(getIntent().getStringExtra("remark"));
        price=getIntent().getFloatExtra("price",0);
        tv_price.setText("￥"+price);


        SharedPreferences sharedPreferences=getSharedPreferences("sp", Context.MODE_PRIVATE);
        if (getIntent().getStringExtra("storeId")!=null){
            id=getIntent().getStringExtra("storeId");
        }else{
            id=sharedPreferences.getString("storeID","");
        }

        //初始化数量
        list=CartDao.queryAll();
        // Restores the stored quantity; with no row, count stays 0 and the minus button and count
        // keep their layout visibility.
        CartBean bean= CartDao.load(key);
        if (bean!=null){
            count=bean.getCount();
            tv_count.setText(""+count);
            tv_count.setVisibility(View.VISIBLE);
            img_minus.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        // Read on every click; popuPhoneW is created in onCreate, so clicks before that would
        // fail.
        final View contentView = popuPhoneW.getContentView();
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.img_minus:
                // At zero the cart row is deleted and the minus button and count are hidden;
                // otherwise the existing row gets the new count.
                count -= 1;
                tv_count.setText("" + count);
                if (count == 0) {
                    img_minus.setVisibility(View.INVISIBLE);
                    tv_count.setVisibility(View.INVISIBLE);


                    CartDao.deleteByKey(key);
                } else {
                    CartBean bean= CartDao.load(key);
                    if (bean!=null){
                        bean.setCount(count);
                        CartDao.update(bean);
                    }

                }
                // Example: total 12.50 with price 2.50 gives 10.00; a total at or below zero shows
                // the prompt text instead of a formatted price.
                total_price=total_price-price;
                if (total_price<=0){
                    tv_totalprice.setText("请选择商品");
                }else {
                    setPrice(total_price);
                }
                list = CartDao.queryAll();
                popuPhoneW.onchange(list);
                // Sends the list position from the launching Intent, the new count and a negative
                // price delta so the product list can adjust its own totals.
                EventBus.getDefault().post(new RefreshCartEvent(getIntent().getIntExtra("position",0),count,(-price)));
                contentView.measure(makeDropDownMeasureSpec(popuPhoneW.getWidth()),
                        makeDropDownMeasureSpec(popuPhoneW.getHeight()));
                break;
            case R.id.img_plus:
                count += 1;
                tv_count.setText("" + count);
                if (count == 1) {
                    img_minus.setVisibility(View.VISIBLE);
                    tv_count.setVisibility(View.VISIBLE);
                }
                try{
                    String image=getIntent().getStringExtra("img_head");
                    // Writes a row with the same key on each click, holding the shown name, the
                    // Intent price, the new count and the image path; any exception is only
                    // printed, and the total is updated regardless.
                    CartDao.insert(new CartBean(key,id,tv_name.getText().toString(),getIntent().getFloatExtra("price",0),count, image,null));
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Example: 10.00 plus price 2.50 is shown as "￥12.50元".
                total_price=total_price+price;
                setPrice(total_price);
                list = CartDao.queryAll();
                popuPhoneW.onchange(list);
                EventBus.getDefault().post(new RefreshCartEvent(getIntent().getIntExtra("position",0),count,price));
                contentView.measure(makeDropDownMeasureSpec(popuPhoneW.getWidth()),
                        makeDropDownMeasureSpec(popuPhoneW.getHeight()));



                break;

            case R.id.tv_totalprice:
                int xOffSet = 0;//自己调整偏移量
                // Negative offset lifts the popup above its anchor by the label height plus the
                // measured content height, e.g. 48 + 300 gives -348 px, so its bottom meets the
                // label's top.
                int yoffset = -(tv_totalprice.getHeight() + popuPhoneW.getContentView().getMeasuredHeight());//自己调整偏移量
                PopupWindowCompat.showAsDropDown(popuPhoneW, tv_totalprice, xOffSet, yoffset, Gravity.START);
                // Dims the window; poponDismissListener restores full opacity when the popup
                // closes.
                backgroundAlpha(0.5f);
                break;
            case R.id.tv_done:
                Intent intent=new Intent(this,PreOrderActivity.class);
                // Store extras are copied only when the launching Intent carried them.
                intent.putExtra("total_price",total_price);
                if (getIntent().getStringExtra("address")!=null){
                    intent.putExtra("store_address",getIntent().getStringExtra("address"));
                }
                if (getIntent().getStringExtra("storeName")!=null){
                    intent.putExtra("storeName",getIntent().getStringExtra("storeName"));//商店名称
                }
                if (getIntent().getStringExtra("storeId")!=null) {
                    intent.putExtra("storeId",getIntent().getStringExtra("storeId"));//商店ID
                }
                startActivity(intent);//到达订单确定页面
                break;
        }
    }

    public void initData(){
        // Requests rating counts for this product; on status 200 the good and bad counts come from
        // the data object, otherwise the server message is toasted.
        OkGo.<String>get(Urls.getInstance().COMMODITYDETAILS)
                .params("productId",key)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // The shared json field is reassigned by both callbacks, so its value
                            // depends on which response arrived last.
                            json = new JSONObject(response.body());
                            Log.d("商品点赞", json.toString());
                            if (json.getInt("status") == 200) {
                                json=json.getJSONObject("data");
                                tv_good.setText(json.getString("goodNum"));
                                tv_bad.setText(json.getString("badNum"));


                            } else {
                                Toast.makeText(GoodsDetailActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void initComment(){
        // Requests this product's comments for the store; needs id, which init sets before this
        // runs in onCreate.
        OkGo.<String>get(Urls.getInstance().COMMODITYAPPRAISE)
                .params("productId",key)
                .params("storeId",id)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            json = new JSONObject(response.body());
                            Log.d("商品详情评价", json.toString());
                            if (json.getInt("status") == 200) {
                                JSONArray jsonArray=json.getJSONObject("data").getJSONArray("list");
                                Gson gson = new Gson();
                                // Gson maps data.list into comment beans; the RecyclerView is
                                // configured and its adapter created only once this response
                                // arrives.
                                List<DetailCommentBean> list=gson.fromJson(jsonArray.toString(),new TypeToken<List<DetailCommentBean>>(){}.getType());
                                // Disables nested scrolling so the list moves with its scrolling
                                // parent instead of scrolling independently.
                                comment_list.setNestedScrollingEnabled(false);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GoodsDetailActivity.this, RecyclerView.VERTICAL, false);
                                comment_list.setLayoutManager(linearLayoutManager);
                                commentListAdapter = new DetailCommentAdapter(list,GoodsDetailActivity.this);
                                comment_list.setAdapter(commentListAdapter);

                            } else {
                                Toast.makeText(GoodsDetailActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Always formats to two decimals, e.g. 7.5 becomes "￥7.50元"; the parameter shadows the
     * unit-price field.
     */
    public void setPrice(float price) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String format = decimalFormat.format(price);
        tv_totalprice.setText("￥" + format + "元");

    }

    private void popu_head() {
        popview = LayoutInflater.from(this).inflate(R.layout.popu_goodlist, null);
        popuPhoneW = new MyPopupWindow(this);
        popuPhoneW.setFocusable(true);
        popuPhoneW.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        popuPhoneW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popuPhoneW.getContentView().measure(makeDropDownMeasureSpec(popuPhoneW.getWidth()),
                makeDropDownMeasureSpec(popuPhoneW.getHeight()));

        popuPhoneW.setOutsideTouchable(true);
        // Together with setOutsideTouchable, a background drawable lets touches outside the popup
        // dismiss it.
        popuPhoneW.setBackgroundDrawable(new BitmapDrawable());
        popuPhoneW.setOnDismissListener(new poponDismissListener());
    }

    /**
     * Turns a popup width or height into a MeasureSpec: WRAP_CONTENT becomes UNSPECIFIED, and any
     * other value becomes EXACTLY with that value's size bits.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * Undoes the dimming applied when the popup was shown.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Applies the alpha to the whole window; only an alpha of exactly 1 clears FLAG_DIM_BEHIND,
     * and any other value adds it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }
}
