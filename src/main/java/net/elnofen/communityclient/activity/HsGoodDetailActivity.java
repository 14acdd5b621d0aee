/*
 * Shows one home-service product from data passed in the launching Intent and loads its reviews
 * from the server. init fills the header from the extras "name", "remark", "price", "unit",
 * "img_head" and "montyhsale" and reads the product id "key". initComment then fetches reviews for
 * that id and the store id saved in SharedPreferences, and it builds the list adapter when they
 * arrive. The reserve button forwards the same product id to HsPreOrderActivity.
 */
package net.elnofen.communityclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import java.util.List;

import net.elnofen.communityclient.Bean.DetailCommentBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.DetailCommentAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HsGoodDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private Button btn_add;
    private TextView tv_detail, tv_price,tv_count, tv_totalprice,tv_name,tv_month_sell,tv_done;
    private RecyclerView comment_list;
    private DetailCommentAdapter detailCommentAdapter;
    private float price;
    /**
     * Product id from the "key" extra, 0 when absent; used both for the review query and for the
     * reservation screen.
     */
    private long key;
    private ImageView img_head;
    /**
     * Store id read from SharedPreferences in initComment; stays an empty string when none has
     * been saved.
     */
    String id="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_good_detail);
        init();
        initData();
        initComment();
    }

    public void init() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_month_sell = (TextView) findViewById(R.id.tv_month_sell);
        // Read before initComment runs, because onCreate calls init first and the review request
        // sends this value as productId.
        key = getIntent().getLongExtra("key", 0);

        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_price = (TextView) findViewById(R.id.tv_price);

        img_head = (ImageView) findViewById(R.id.img_head);

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        comment_list = (RecyclerView) findViewById(R.id.comment_list);

        Glide.with(this).load(Urls.getInstance().IMG_URL+getIntent().getStringExtra("img_head")).into(img_head);
        tv_name.setText(getIntent().getStringExtra("name"));
        tv_month_sell.setText("月售"+getIntent().getIntExtra("montyhsale",0));
        tv_detail.setText(getIntent().getStringExtra("remark"));
        // Price and unit are both string extras shown as "￥price/unit"; for example, price "80"
        // and unit "次" give "￥80/次".
        tv_price.setText("￥" + getIntent().getStringExtra("price") + "/" + getIntent().getStringExtra("unit"));

        Glide.with(this).load(Urls.getInstance().IMG_URL+getIntent().getStringExtra("img_head")).into(img_head);

    }

    public void initData() {

    }

    //初始化评价
    public void initComment() {
        // The store id comes from the private preferences file "sp"; with no saved entry, storeId
        // is sent as an empty string.
        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        id = sp.getString("storeID", "");
        OkGo.<String>get(Urls.getInstance().PROVICOMMODITYAPPRAISE).params("productId", key).params("storeId", id).
                tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    String body = response.body();
                    JSONObject jsonObject = new JSONObject(body);
                    Log.d("商品详情评价", jsonObject.toString());
                    int code = jsonObject.getInt("status");
                    // On status 200 the "data" array is turned by Gson into DetailCommentBean
                    // objects, and a fresh LinearLayoutManager and adapter are set on the list for
                    // each successful reply.
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<DetailCommentBean> detailComment = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<DetailCommentBean>>() {
                        }.getType());

                        // Nested scrolling is turned off so the list does not scroll on its own
                        // inside its parent.
                        comment_list.setNestedScrollingEnabled(false);
                        LinearLayoutManager commnetManager = new LinearLayoutManager(HsGoodDetailActivity.this, LinearLayoutManager.VERTICAL, false);
                        comment_list.setLayoutManager(commnetManager);
                        detailCommentAdapter = new DetailCommentAdapter(detailComment, HsGoodDetailActivity.this);
                        comment_list.setAdapter(detailCommentAdapter);
                    } else {
                        Toast.makeText(HsGoodDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_add:  //预约
                subscribe();
                break;
        }
    }

    //预约
    public void subscribe(){
        Intent intent=new Intent(this,HsPreOrderActivity.class);
        // The id is stored as a long extra under "productId", the same value used for the review
        // query.
        intent.putExtra("productId",key);
        startActivity(intent);
    }


}
