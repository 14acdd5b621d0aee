/*
 * Shows a single review: it fetches the review detail by the "id" extra and fills the store,
 * goods, star rating, text, image strip, store reply and follow-up from the response. Tapping an
 * image in the horizontal strip calls onButtonClick with that image's position, which opens it in
 * a full-screen viewer. When the review has no follow-up, a button starts AddExEvaluateActivity.
 * If that screen returns result code 102 with content, the follow-up is shown here without
 * fetching again.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.flyjingfish.openimagelib.OpenImage;
import com.flyjingfish.openimagelib.enums.MediaType;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.shop.adapter.ImageAdapter;
import net.elnofen.communityclient.utils.RatingBar;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateDetailActivity extends BaseActivity implements View.OnClickListener, OnOrderClickListener {
    private ImageView img_back, img_head, img_good_head;
    private Context context;
    private TextView tv_good_name, tv_star, tv_evaluate_content, tv_store_reply, tv_ex_reply, tv_store_name;
    private RecyclerView image_list;
    private LinearLayout ll_ex_reply, ll_store_reply;
    /**
     * Holds image paths relative to IMG_URL. initData replaces it with the split "feedbackImg"
     * values, and onButtonClick reads it by adapter position.
     */
    List<String> list = new ArrayList<>();
    ImageAdapter imageAdapter;
    private Button btn_eva;
    private RatingBar rb_score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_detail);
        context = this;
        // The progress bar is created before initData, because initData shows it immediately.
        createProgressBar(this);
        init();
        initData();
    }

    public void init() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_head = (ImageView) findViewById(R.id.img_head);
        img_good_head = (ImageView) findViewById(R.id.img_good_head);
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        rb_score = (RatingBar) findViewById(R.id.rb_score);
        tv_star = (TextView) findViewById(R.id.tv_star);
        tv_evaluate_content = (TextView) findViewById(R.id.tv_evaluate_content);
        image_list = (RecyclerView) findViewById(R.id.image_list);
        tv_store_reply = (TextView) findViewById(R.id.tv_store_reply);
        tv_ex_reply = (TextView) findViewById(R.id.tv_ex_reply);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        ll_store_reply = (LinearLayout) findViewById(R.id.ll_store_reply);
        ll_ex_reply = (LinearLayout) findViewById(R.id.ll_ex_reply);
        btn_eva = (Button) findViewById(R.id.btn_eva);
        btn_eva.setOnClickListener(this);
    }

    public void initData() {
        showProgressBar();
        OkGo.<String>get(Urls.getInstance().FEEDBACK_DETAIL + "/" + getIntent().getStringExtra("id")).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The progress bar is stopped first in both onSuccess and onError, so it
                        // closes whether the request succeeds, fails, or returns unparsable data.
                        stopProgressBar();
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("查看评价详情", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + data.getJSONObject("shopStore").getString("storeImg")).into(img_head);
                                tv_store_name.setText(data.getJSONObject("shopStore").getString("storeName"));
                                Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + data.getJSONObject("orderItem").
                                        getJSONObject("goods").getString("pic")).into(img_good_head);
                                tv_good_name.setText(data.getJSONObject("orderItem").getJSONObject("goods").getString("name"));
                                rb_score.setSelectedNumber(data.getInt("star"));
                                tv_star.setText(data.getInt("star") + "星");
                                tv_evaluate_content.setText(data.getString("content"));
                                // "feedbackImg" is a comma-separated list of paths; "a.jpg,b.jpg"
                                // becomes two items shown left to right.
                                String[] s = data.getString("feedbackImg").split(",");
                                list = Arrays.asList(s);
                                imageAdapter = new ImageAdapter(context, list, EvaluateDetailActivity.this);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                                image_list.setAdapter(imageAdapter);
                                image_list.setLayoutManager(linearLayoutManager);
                                // isNull is true both for a missing key and for a JSON null, so in
                                // either case the reply section keeps its layout visibility.
                                if (!data.isNull("replyContent")) {
                                    ll_store_reply.setVisibility(View.VISIBLE);
                                    tv_store_reply.setText(data.getString("replyContent"));
                                }
                                // A review with a follow-up hides the add button, which allows at
                                // most one follow-up per review; without one, the button is shown.
                                if (!data.isNull("addContent")) {
                                    ll_ex_reply.setVisibility(View.VISIBLE);
                                    btn_eva.setVisibility(View.GONE);
                                    tv_ex_reply.setText(data.getString("addContent"));
                                } else btn_eva.setVisibility(View.VISIBLE);
                            } else if (jsonObject.getInt("status") != 505)
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        } catch (
                                JSONException e) {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_eva:
                Intent intent = new Intent(context, AddExEvaluateActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                // The review id is passed on so the follow-up screen can attach to the same
                // review.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. The returned "content" is shown
        // directly instead of reloading the detail.
        if (resultCode == 102 && data != null) {
            ll_ex_reply.setVisibility(View.VISIBLE);
            btn_eva.setVisibility(View.GONE);
            tv_ex_reply.setText(data.getStringExtra("content"));
        }
    }

    @Override
    public void onButtonClick(View view, int position) throws JSONException {
        // The position comes from ImageAdapter and indexes the same list it was built from, so the
        // URL is IMG_URL plus that path.
        String s = Urls.getInstance().IMG_URL + "/" + list.get(position);
        Log.d("onButtonClick: ", s);
        OpenImage.with(this)
                .setClickImageView(((ImageView) view))//指定点击的ImageView控件
                .setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)//设置过渡动画图片的缩放
                .setImageUrl(s, MediaType.IMAGE)
                .show();
    }

    @Override
    public void onItemClick(View view) {

    }

}
