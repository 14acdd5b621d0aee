/*
 * Shows one shop product fetched by the goods id from the launching Intent, and lets the user pick
 * SKU attributes and a quantity in a bottom popup before adding the item to the cart. initData
 * fills both a Gson bean and the raw JSON data; every later handler reads them, so nothing works
 * until that request succeeds. In the popup, SpecAdapter reports each tap to onSkuChosse, which
 * records the choice in sku_map, filters the raw SKU list to show a price, and uses setPlain to
 * flag which values still combine with the other choices. Adding to the cart filters the list by
 * every choice and posts the first match's id. Any dismissal of the popup clears the choices and
 * undims the screen.
 */
package net.elnofen.communityclient.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.loader.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.shop.Bean.CartRefresh;
import net.elnofen.communityclient.shop.Bean.ShopGoodsDetailBean;
import net.elnofen.communityclient.shop.Bean.ToCart;
import net.elnofen.communityclient.shop.GoodEvaluatesActivity;
import net.elnofen.communityclient.shop.ShopMainActivity;
import net.elnofen.communityclient.shop.adapter.GoodDetailAdapter;
import net.elnofen.communityclient.shop.adapter.OnSkuChooseListener;
import net.elnofen.communityclient.shop.adapter.SpecAdapter;
import net.elnofen.communityclient.utils.RatingBar;
import net.elnofen.communityclient.utils.Urls;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：商品详情
 *
 */

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener, OnSkuChooseListener {
    /**
     * Read from the "goods_id" Intent extra in init and appended to the detail URL, so init has to
     * run before initData.
     */
    private String goods_id;
    /**
     * Raw "data" object of the detail response, kept beside the bean because SKU matching reads
     * the "sku" → "list" entries as JSON objects keyed by attribute name. It stays an empty object
     * until a status-200 response arrives, and then the SKU filters have nothing to read.
     */
    private JSONObject json_data = new JSONObject();

    //banner
    Banner detail_banner;

    /**
     * Full image URLs for the banner; replaced by getImageList once the gallery string arrives.
     */
    List<String> banner_list = new ArrayList<>();

    /**
     * Null until the detail request returns status 200. Handlers either check for null or are
     * reached only from the popup, which showPopup1 does not build without it.
     */
    public ShopGoodsDetailBean shopGoodsDetailBean;

    /**
     * Set in onCreate and captured by the network callbacks for Toasts, Glide and adapters.
     */
    private Context context;

    //评价星星
    private RatingBar rb_score;
    //评价
    private TextView tv_score;
    //底部
    private LinearLayout ll_evaluate;
    private TextView tv_comment;

    //商品信息
    private TextView tv_store_name;
    private ImageView img_store_head, img_back;
    private TextView tv_name;
    private TextView tv_label;
    private TextView tv_price;
    //详情
    RecyclerView goods_detail;
    GoodDetailAdapter goodDetailAdapter;
    private TextView tv_detail;
    /**
     * Replaced on every showPopup1 call; the cart response closes it on status 200 and 505.
     */
    PopupWindow pop;
    private Button btn_add, btn_add_to_cart;

    /**
     * Popup quantity controls, reassigned each time showPopup1 inflates a new layout, so they
     * always point at the latest popup. tv_count holds the quantity as text, and the minus, plus
     * and add handlers parse it back into an int.
     */
    private ImageView img_minus, img_plus;
    private TextView tv_count;

    /**
     * Popup list of attribute groups, one row per SKU tree entry.
     */
    private RecyclerView flow_list;

    /**
     * Built in showPopup1 over the bean's own tree list, so plain flags that setPlain or the
     * dismiss listener write into that list show up after notifyDataSetChanged.
     */
    SpecAdapter specAdapter;

    private ImageView img_heart;

    private LinearLayout ll_home, ll_favorite, ll_cart;

    /**
     * Maps each attribute key (TreeDTO.getKS) to the chosen value id, or "" while that group has
     * no choice. Every tree key is seeded with "" when details load and again on dismiss, so every
     * key is always present. HashMap order is unspecified, which is harmless because successive
     * filters by its entries only intersect.
     */
    Map<String, String> sku_map = new HashMap<String, String>();

    /**
     * Popup header; onSkuChosse overwrites the price with the matching SKU's unit price.
     */
    private TextView tv_good_price;
    private TextView tv_good_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        // Must be set before init and initData, whose callbacks use it.
        context = this;
        // Looks up the views and reads goods_id; initData's URL and callback depend on both.
        init();
        initData();

    }


    /**
     * Binds only the detail screen's views and makes this activity their click listener. The
     * popup's views are bound in showPopup1 each time it opens.
     */
    public void init() {
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        btn_add_to_cart = findViewById(R.id.btn_add_to_cart);
        btn_add_to_cart.setOnClickListener(this);
        ll_home = findViewById(R.id.ll_home);
        ll_home.setOnClickListener(this);
        ll_favorite = findViewById(R.id.ll_favorite);
        ll_favorite.setOnClickListener(this);
        ll_cart = findViewById(R.id.ll_cart);
        ll_cart.setOnClickListener(this);
        img_heart = findViewById(R.id.img_heart);

        detail_banner = findViewById(R.id.detail_banner);
        //评分星星
        rb_score = findViewById(R.id.rb_score);
        rb_score.setUntouchable();
        tv_score = findViewById(R.id.tv_score);

        goods_id = getIntent().getStringExtra("goods_id");

        //商品信息
        tv_store_name = findViewById(R.id.tv_store_name);
        img_store_head = findViewById(R.id.img_store_head);
        tv_name = findViewById(R.id.tv_name);
        tv_label = findViewById(R.id.tv_label);
        tv_price = findViewById(R.id.tv_price);

        //底部商品评价
        tv_comment = findViewById(R.id.tv_comment);
        goods_detail = findViewById(R.id.goods_detail);
        // Disables nested scrolling on the detail image list, so it does not dispatch its scrolls
        // as nested scrolls to a parent.
        goods_detail.setNestedScrollingEnabled(false);
        tv_detail = findViewById(R.id.tv_detail);
        ll_evaluate = findViewById(R.id.ll_evaluate);
        ll_evaluate.setOnClickListener(this);


    }

    //获取商品详情
    public void initData() {
        // GET GOODS_DETAIL/<goods_id>, tagged with this activity. OkGo delivers onSuccess on the
        // main thread, so the callback updates views directly.
        GetRequest<String> request = OkGo.<String>get(Urls.getInstance().GOODS_DETAIL + "/" + goods_id)
                .tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d("获取商品详情", jsonObject.toString());
                    // Only 200 fills the screen; 505 is ignored without a message, and any other
                    // status shows the server's message. A JSONException, including a missing key,
                    // is only logged and can leave the screen partly filled.
                    if (jsonObject.getInt("status") == 200) {
                        json_data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        // The same data object is mapped again into the bean; json_data keeps the
                        // raw copy for SKU filtering.
                        shopGoodsDetailBean = gson.fromJson(json_data.toString(), new TypeToken<ShopGoodsDetailBean>() {
                        }.getType());
                        rb_score.setSelectedNumber(shopGoodsDetailBean.getFeedback().getStar());
                        double score = shopGoodsDetailBean.getFeedback().getStar();
                        // Rounds the star score to one decimal: 4.26 → Math.round(42.6) = 43 →
                        // 4.3, and 4 shows as "4.0".
                        tv_score.setText(Math.round(score * 10) / 10.0 + "");
                        tv_comment.setText("商品评价 (" + shopGoodsDetailBean.getFeedback().getCounts() + ")");
                        //轮播图
                        String galleery = shopGoodsDetailBean.getGoods().getGallery();
                        if (galleery != null) {
                            // The gallery is a comma-separated list of image paths; getImageList
                            // turns each one into IMG_URL plus the path.
                            banner_list = getImageList(galleery);
                            //添加banner
                            detail_banner.setBannerStyle(BannerConfig.NOT_INDICATOR);
                            detail_banner.setIndicatorGravity(BannerConfig.RIGHT);
                            detail_banner.setImageLoader(new ImageLoader() {
                                @Override
                                public void displayImage(Context context, Object path, ImageView imageView) {
                                    Glide.with(context).load(path).into(imageView);

                                }
                            });
                            detail_banner.setImages(banner_list);
                            detail_banner.isAutoPlay(false);
                            detail_banner.start();
                        }
                        //获取商店信息
                        tv_store_name.setText(shopGoodsDetailBean.getStore().getStoreName());
                        // Unlike the banner images, the store image path is joined to IMG_URL with
                        // "/"; img_default is shown if loading fails.
                        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + shopGoodsDetailBean.getStore().getStoreImg()).error(R.mipmap.img_default).into(img_store_head);

                        //获取商品信息
                        tv_name.setText(shopGoodsDetailBean.getGoods().getName());
                        tv_label.setText(shopGoodsDetailBean.getGoods().getDescript());
                        // A missing price shows "￥--" rather than "￥null".
                        if (shopGoodsDetailBean.getGoods().getPrice() != null) {
                            tv_price.setText("￥" + shopGoodsDetailBean.getGoods().getPrice());
                        } else {
                            tv_price.setText("￥--");
                        }
                        //显示收藏情况
                        if (shopGoodsDetailBean.getFavorite()) {
                            img_heart.setImageDrawable(getResources().getDrawable(R.drawable.good_favorite));
                        } else {
                            img_heart.setImageDrawable(getResources().getDrawable(R.drawable.good_unfavorite));
                        }
                        //加载单品规格选择
                        for (ShopGoodsDetailBean.SkuDTO.TreeDTO treeDTO : shopGoodsDetailBean.getSku().getTree()) {
                            sku_map.put(treeDTO.getKS(), "");
                        }
                        //加载商品详情:
                        String detail_list = shopGoodsDetailBean.getGoods().getDetailImg();
                        // getImageList returns null for a null string, because the split throws
                        // inside its try.
                        List<String> list = getImageList(detail_list);
                        goodDetailAdapter = new GoodDetailAdapter(context, list, goods_detail);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                        // Auto-measure lets the list take the height of its content.
                        layoutManager.setAutoMeasureEnabled(true);
                        goods_detail.setAdapter(goodDetailAdapter);
                        goods_detail.setLayoutManager(layoutManager);
                        //加载商品简介
                        String detail = shopGoodsDetailBean.getGoods().getDetail();
                        if (detail != null) {
                            // The product detail is HTML, so it goes through Html.fromHtml rather
                            // than being shown as raw tags.
                            tv_detail.setText(Html.fromHtml(detail));
                        }


                    } else if (jsonObject.getInt("status") == 505) {

                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onClick(View view) {
        // Popup buttons also land here, because showPopup1 registers this activity on them.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_add_to_cart:
                // When the details have not loaded, showPopup1 shows a Toast and returns without
                // opening anything.
                showPopup1();
                // Dims the activity while the popup is open; the dismiss listener sets the alpha
                // back to 1. Without the details no popup opens, so nothing is dimmed.
                if (shopGoodsDetailBean != null) {
                    backgroundAlpha(0.7f);
                }
                break;
            case R.id.img_minus:

                // Quantity floors at 1: "3" becomes 2, while "1" stays 1.
                Integer count = Integer.parseInt(tv_count.getText().toString());
                if (count > 1) {
                    count = count - 1;
                    tv_count.setText(String.valueOf(count));

                }
                break;
            case R.id.img_plus:
                // No upper bound; the null check covers taps before any popup has ever been
                // inflated.
                if (tv_count != null) {
                    Integer count2 = Integer.parseInt(tv_count.getText().toString()) + 1;

                    tv_count.setText(String.valueOf(count2));
                }
                break;
            case R.id.btn_add:
                //加入购物车
                //先判断是否所有规格都选择
                for (ShopGoodsDetailBean.SkuDTO.TreeDTO treeDTO : shopGoodsDetailBean.getSku().getTree()) {
                    // Every group needs a value before adding. With an empty tree the loop does
                    // not run, and the next check adds the item with an empty skuId.
                    if (sku_map.get(treeDTO.getKS()).equals("")) {
                        Toast.makeText(context, "请选择规格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //如果没有规格
                if (shopGoodsDetailBean.getSku().getTree().isEmpty()) {
                    addToCart("");
                    return;
                }

                //然后根据选择的结果找到单品
                try {
                    // Narrows the raw SKU list by each chosen attribute in turn, so what remains
                    // matches every choice. Example: [{color:a,size:x},{color:a,size:y}] with
                    // choices color=a, size=y keeps both after color and only the second after
                    // size.
                    String sku_list = json_data.getJSONObject("sku").getString("list");
                    JSONArray json_list2 = new JSONArray(sku_list);
                    for (Map.Entry<String, String> entry : sku_map.entrySet()) {
                        json_list2 = getCheckArray(entry.getKey(), entry.getValue(), json_list2);
                    }

                    // If no SKU matches, getJSONObject(0) throws and the catch shows "规格不符合"; if
                    // several match, the first one's id is sent. The request is asynchronous, so
                    // the price below updates before the server answers.
                    addToCart(json_list2.getJSONObject(0).getString("id"));
                    //更改价格
                    BigDecimal price = BigDecimal.valueOf(Double.parseDouble(json_list2.getJSONObject(0).getString("price")));
                    Integer quantity = Integer.parseInt(tv_count.getText().toString());

                    tv_price.setText("￥" + price.multiply(BigDecimal.valueOf(quantity)));


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "规格不符合", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_evaluate:
                // Needs the loaded details, as does the favourite toggle below.
                if (shopGoodsDetailBean == null) {
                    break;
                }
                // Hands the evaluation screen the goods id, the "商品评价 (n)" label text and the star
                // score.
                Intent intent = new Intent(context, GoodEvaluatesActivity.class);
                intent.putExtra("id", shopGoodsDetailBean.getGoods().getId());
                intent.putExtra("text", tv_comment.getText().toString());
                intent.putExtra("score", shopGoodsDetailBean.getFeedback().getStar());
                startActivity(intent);
                break;
            case R.id.ll_home:
                finish();
                break;
            case R.id.ll_favorite:
                //收藏/取消收藏
                if (shopGoodsDetailBean == null) {
                    break;
                }
                // Flips the flag and icon at once, before the server answers; the response only
                // shows a Toast and never reverts them.
                if (shopGoodsDetailBean.getFavorite()) {
                    favorite(false);
                    shopGoodsDetailBean.setFavorite(false);
                    img_heart.setImageDrawable(getResources().getDrawable(R.drawable.good_unfavorite));
                } else {
                    favorite(true);
                    shopGoodsDetailBean.setFavorite(true);
                    img_heart.setImageDrawable(getResources().getDrawable(R.drawable.good_favorite));
                }
                break;
            // Brings back the ShopMainActivity below this screen, which receives ToCart.
            case R.id.ll_cart:
                startActivity(new Intent(context, ShopMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                EventBus.getDefault().post(new ToCart());
                finish();
                break;

        }
    }

    /* *
     * 筛选特定规格数据
     * 先将小规格选择的数据筛选出来，再选择大规格的数据--
     * 这样就实现了筛选特定规格的数据并将正在选择的规格进行
     * 平面化，非平面化的处理用来锁定选择，显示可能数量。以及
     * 价格检索等问题*/
    public JSONArray getCheckArray(String name, String search_words, JSONArray json1) {
        JSONArray json_array = new JSONArray();
        for (int i = 0; i < json1.length(); i++) {
            try {
                JSONObject json2 = json1.getJSONObject(i);
                String attr_value = json2.getString(name);
                if (attr_value.equals(search_words)) {
                    json_array.put(json2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json_array;

    }


    //平面化
    public void setPlain(String key, JSONArray json1) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < json1.length(); i++) {
            try {
                JSONObject jsonObject = json1.getJSONObject(i);
                if (jsonObject.has(key)) {
                    list.add(jsonObject.getString(key));
                }

            } catch (JSONException e) {
                // Unlike getCheckArray, a bad element here aborts the whole call.
                throw new RuntimeException(e);
            }
        }
        //进行平面化
        for (int i = 0; i < shopGoodsDetailBean.getSku().getTree().size(); i++) {
            ShopGoodsDetailBean.SkuDTO.TreeDTO treeDTO = shopGoodsDetailBean.getSku().getTree().get(i);
            if (treeDTO.getKS().equals(key)) {
                for (int k = 0; k < treeDTO.getV().size(); k++) {
                    boolean plain = false;
                    // The scan goes on after a match; the result is the same, only the loop runs
                    // longer.
                    for (String str : list) {
                        if (str.equals(treeDTO.getV().get(k).getId())) {
                            plain = true;
                        }
                    }
                    shopGoodsDetailBean.getSku().getTree().get(i).getV().get(k).setPlain(plain);
                }
            }
        }
        specAdapter.notifyDataSetChanged();
    }


    /**
     * @param skuId 加入购物车
     */
    public void addToCart(String skuId) {


        // The body carries the count as text, elderlyId from the app's myInfo, goodsId, and skuId,
        // which is "" for items without specs.
        JSONObject submit = new JSONObject();
        try {
            submit.put("count", tv_count.getText().toString());
            submit.put("elderlyId", CommunityClientApplication.myInfo.getElderlyId());
            submit.put("goodsId", shopGoodsDetailBean.getGoods().getId());
            submit.put("skuId", skuId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Log.d("addToCart: ", submit.toString());

        PostRequest<String> request = OkGo.<String>post(Urls.getInstance().CART_ADD).tag(this);
        request.upJson(submit).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d("加入购物车", jsonObject.toString());
                    if (jsonObject.getInt("status") == 200) {
                        Toast.makeText(context, "加入购物车成功", Toast.LENGTH_SHORT).show();
                        // Dismissing the popup runs poponDismissListener, which clears the
                        // choices. A 505 closes the popup the same way, while any other status
                        // leaves it open with the current choices so the user can retry.
                        pop.dismiss();
                        EventBus.getDefault().post(new CartRefresh());
                    } else if (jsonObject.getInt("status") == 505) {
                        Toast.makeText(context, "用户未登录", Toast.LENGTH_SHORT).show();
                        pop.dismiss();
                        EventBus.getDefault().post(new CartRefresh());
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * @param type 收藏类型
     */
    public void favorite(final boolean type) {
        // true favourites the item through FAVORITE_GOOD, false removes it through
        // FAVORITE_DISLIKE; the goods id is appended as a path segment. Only Toasts report the
        // result, because the caller has already updated the local flag.
        String action_url = type ? Urls.getInstance().FAVORITE_GOOD : Urls.getInstance().FAVORITE_DISLIKE;
        GetRequest<String> request = OkGo.<String>get(action_url + "/" + shopGoodsDetailBean.getGoods().getId()).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d("收藏/取消收藏", jsonObject.toString());
                    if (jsonObject.getInt("status") == 200) {
                        if (type) {
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
                        }
                    } else if (jsonObject.getInt("status") == 505) {

                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 选择规格页面pop
     */

    public void showPopup1() {
        // Inflates a new layout on every call, even when it returns early just below.
        View view = getLayoutInflater().inflate(R.layout.pupu_add_to_cart, null);
        //加载数据
        if (shopGoodsDetailBean == null) {
            Toast.makeText(context, "网路连接错误", Toast.LENGTH_SHORT).show();
            return;
        }
        ImageView img_close = view.findViewById(R.id.img_close);
        // Each popup view is stored in a field so onClick, addToCart and onSkuChosse can reach the
        // current popup's widgets.
        flow_list = view.findViewById(R.id.flow_list);
        img_minus = view.findViewById(R.id.img_minus);
        img_minus.setOnClickListener(this);
        img_plus = view.findViewById(R.id.img_plus);
        img_plus.setOnClickListener(this);
        tv_count = view.findViewById(R.id.tv_count);
        tv_count.setOnClickListener(this);
        btn_add = view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        tv_good_name = view.findViewById(R.id.tv_good_name);
        tv_good_name.setText(shopGoodsDetailBean.getGoods().getName());
        TextView tv_label = view.findViewById(R.id.tv_label);
        tv_label.setText(shopGoodsDetailBean.getGoods().getDescript());
        tv_good_price = view.findViewById(R.id.tv_good_price);

        tv_good_price.setText("￥" + shopGoodsDetailBean.getGoods().getPrice());
        ImageView img_good = view.findViewById(R.id.img_good);
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + shopGoodsDetailBean.getGoods().getPic()).into(img_good);
        //商家
        ImageView img_head = view.findViewById(R.id.img_head);
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + shopGoodsDetailBean.getStore().getStoreImg()).into(img_head);
        TextView tv_store_name = view.findViewById(R.id.tv_store_name);
        tv_store_name.setText(shopGoodsDetailBean.getStore().getStoreName());

        //加载规格选择
        specAdapter = new SpecAdapter(shopGoodsDetailBean.getSku().getTree(), context, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        flow_list.setAdapter(specAdapter);
        flow_list.setLayoutManager(layoutManager);

        // One-shot listener: it removes itself first so it runs on a single layout pass.
        // computeVerticalScrollRange gives the content height in pixels. Content of 1200 caps the
        // list at 800, and 600 leaves the layout's own height. The cast assumes flow_list sits in
        // a LinearLayout. The gravity change applies to this activity's window, not to the popup.
        flow_list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                flow_list.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int recyclerViewHeight = flow_list.computeVerticalScrollRange();

                // 判断RecyclerView的实际内容高度是否超过了指定高度
                if (recyclerViewHeight > 800) {
                    // 如果RecyclerView的实际内容高度超过了指定高度，则动态调整布局高度，确保RecyclerView不会被截断
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flow_list.getLayoutParams();
                    layoutParams.height = 800; // 根据实际需求调整值
                    flow_list.setLayoutParams(layoutParams);
                    // 设置窗口的内容视图位于屏幕中心
                    Window window = getWindow();
                    window.setGravity(Gravity.CENTER);
                    WindowManager.LayoutParams attr = window.getAttributes();
                    attr.gravity = Gravity.CENTER;
                    window.setAttributes(attr);
                }

            }
        });


        // Full width, content height, focusable so it takes key input; the background drawable and
        // outside touch let a tap outside or Back close it.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setContentView(view);
        // 设置popwindow以外的区域可以点击取消窗口
        pop.setOutsideTouchable(true);
        //这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal, whether from the close button, an outside tap, Back or the cart
        // response, restores the alpha and resets the choices.
        pop.setOnDismissListener(new poponDismissListener());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // 设置pop位于屏幕底部

        pop.showAtLocation(btn_add_to_cart, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onSkuChosse(int index_arr, int index_value) {
        //获取成功后，相对的赋值:
        String attr_name = shopGoodsDetailBean.getSku().getTree().get(index_arr).getKS();
        String choose_attr_value = shopGoodsDetailBean.getSku().getTree().get(index_arr).getV().get(index_value).getId();

        sku_map.put(attr_name, choose_attr_value);
        //更改显示的价格

        try {
            // Filters by every entry, including open ones. An open key keeps only SKUs whose value
            // under it is the empty string. When nothing remains, getJSONObject(0) throws, the
            // exception is logged and the shown price stays as it was. This shows the unit price,
            // not the total.
            String sku_list = json_data.getJSONObject("sku").getString("list");
            JSONArray json_list2 = new JSONArray(sku_list);
            for (Map.Entry<String, String> entry : sku_map.entrySet()) {
                json_list2 = getCheckArray(entry.getKey(), entry.getValue(), json_list2);
            }
            //更改价格
            BigDecimal price = BigDecimal.valueOf(Double.parseDouble(json_list2.getJSONObject(0).getString("price")));

            tv_good_price.setText("￥" + price);


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String sku_list = json_data.getJSONObject("sku").getString("list");
            JSONArray json_list = new JSONArray(sku_list);
            // Splits sku_map into chosen groups (attr_map2, keys also in complete_single) and open
            // groups (attr_map3).
            LinkedHashMap<String, String> attr_map2 = new LinkedHashMap<String, String>();
            Map<String, String> attr_map3 = new HashMap<String, String>();

            List<String> complete_single = new ArrayList<>();
            for (Map.Entry<String, String> entry : sku_map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value.isEmpty()) {
                    attr_map3.put(key, "");
                } else {
                    attr_map2.put(key, value);
                    complete_single.add(key);
                }
            }
            List<HashMap> category_map = new ArrayList<>();
            // Runs only with two or more chosen groups. For each chosen group it builds a map
            // holding the other chosen key/value pairs plus "the_one" set to that group's key.
            // Example: color=a, size=y gives {size:y, the_one:color} and {color:a, the_one:size}.
            // Filtering by the others and calling setPlain on the_one flags which values of that
            // group still combine with the rest.
            if (complete_single.size() > 1) {
                for (int m = 0; m < complete_single.size(); m++) {
                    HashMap<String, String> category_map_f = new HashMap<String, String>();
                    for (int k = 0; k < complete_single.size(); k++) {
                        if (k != m) {
                            String category_key = complete_single.get(k);
                            category_map_f.put(category_key, attr_map2.get(category_key));
                        } else {
                            category_map_f.put("the_one", complete_single.get(k));
                        }
                    }
                    category_map.add(category_map_f);
                }

                for (HashMap hashMap : category_map) {
                    JSONArray json_list2 = new JSONArray(sku_list);

                    Set map_iter = hashMap.entrySet();
                    for (Object o1 : map_iter) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>) o1;
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!key.equals("the_one")) {
                            //按其余已选规格筛选
                            json_list2 = getCheckArray(key, value, json_list2);
                        }
                    }
                    //所有其余规格都筛好了，这个里面的数据就是可选的
                    setPlain((String) hashMap.get("the_one"), json_list2);
                }
            }

            //然后需要再将所有选择地筛出来，设置全部非平面化--可以选择
            JSONArray json_list2 = new JSONArray(sku_list);

            for (Map.Entry<String, String> entry : attr_map2.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                json_list2 = getCheckArray(key, value, json_list2);
            }
            //设定全部未选择规格的属性
            for (Map.Entry<String, String> entry : attr_map3.entrySet()) {
                String key = entry.getKey();
                setPlain(key, json_list2);
                //平面化这一块中的数据

            }


        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


    }

    /**
     * @param input_s
     * @return 将图片作为一个list返回
     */
    public List<String> getImageList(String input_s) {
        try {

            String[] array = input_s.split(",");

            List<String> list = new ArrayList<>();
            for (String s : Arrays.asList(array)) {
                list.add(Urls.getInstance().IMG_URL + s);
            }

            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 控制activity的透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        if (bgAlpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    /**
     * On any dismissal: undims, resets every sku_map entry to "", sets every value's plain flag
     * back to true and refreshes the list, so the next popup starts with nothing chosen. The
     * quantity is not reset here, but the next popup inflates a new tv_count.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
            for (ShopGoodsDetailBean.SkuDTO.TreeDTO treeDTO : shopGoodsDetailBean.getSku().getTree()) {
                sku_map.put(treeDTO.getKS(), "");
            }
            //初始化为平面化
            for (int i = 0; i < shopGoodsDetailBean.getSku().getTree().size(); i++) {
                ShopGoodsDetailBean.SkuDTO.TreeDTO treeDTO = shopGoodsDetailBean.getSku().getTree().get(i);
                for (int k = 0; k < treeDTO.getV().size(); k++) {
                    shopGoodsDetailBean.getSku().getTree().get(i).getV().get(k).setPlain(true);
                }
            }
            specAdapter.notifyDataSetChanged();

        }
    }


}
