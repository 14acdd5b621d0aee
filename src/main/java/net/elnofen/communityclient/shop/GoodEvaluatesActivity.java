/*
 * Shows the reviews of one goods item page by page, under a summary text and an average score
 * passed in by the caller. The caller's extras supply the text, the score and the goods id.
 * initList fetches the page held in page and keeps the rows in ja. Pull-to-refresh resets ja to
 * page 1, and load-more extends it while the server reports a next page. Tapping a row opens the
 * review detail screen with that row's id taken from ja.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.Footer.LoadingView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.shop.adapter.GoodsEvaluateAdapter;
import net.elnofen.communityclient.utils.RatingBar;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodEvaluatesActivity extends BaseActivity implements OnOrderClickListener {
    private Context context;
    private RecyclerView evaluate_list;
    private GoodsEvaluateAdapter goodsEvaluateAdapter;
    /**
     * Holds the rows of the pages loaded so far. onItemClick reads review ids from it by row
     * position, so it must match what the adapter shows.
     */
    JSONArray ja;
    /**
     * One-based page number sent as pageNum; on 1 the fetched rows replace ja, and on any higher
     * value they are appended to it.
     */
    private int page = 1;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Set from the last successful response; load-more asks for another page only while it is
     * true, and it stays false until a first page arrives.
     */
    private boolean hasNextPage;
    private RatingBar rb_score;
    private TextView tv_comment;
    private TextView tv_score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_evaluates);
        context = this;
        init();
        initRefreshLayout();
        initList();
    }

    public void init() {
        evaluate_list = findViewById(R.id.evaluate_list);
        tv_comment = findViewById(R.id.tv_comment);
        rb_score = findViewById(R.id.rb_score);

        tv_comment.setText(getIntent().getStringExtra("text"));
        // A missing score extra falls back to 0.0. The label rounds to one decimal: 4.26 gives
        // round(42.6) = 43, then 43 / 10.0 = 4.3, while the rating bar gets the unrounded 4.26.
        double score = getIntent().getDoubleExtra("score", 0.0);
        tv_score = findViewById(R.id.tv_score);
        tv_score.setText("" + Math.round(score * 10.0) / 10.0);
        rb_score.setSelectedNumber(score);
    }

    public void initList() {
        OkGo.<String>get(Urls.getInstance().FEEDBACK)
                .tag(this)
                .params("goodsId", getIntent().getIntExtra("id", 0))
                .params("pageNum", page)
                .params("pageSize", 15)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject jb = new JSONObject(result);
                            Log.d("查询商品评价列表", jb.toString());
                            if (jb.getInt("status") == 200) {
                                // Any status other than 200 or 505 shows the server message, and
                                // 505 is dropped silently. Pages after the first are appended
                                // to ja, and each successful load replaces the adapter.
                                JSONObject jo = jb.getJSONObject("data");
                                hasNextPage = jo.getBoolean("hasNextPage");
                                JSONArray rows = jo.getJSONArray("list");
                                if (page > 1) {
                                    for (int i = 0; i < rows.length(); i++) {
                                        ja.put(rows.get(i));
                                    }
                                } else {
                                    ja = rows;
                                }
                                // The adapter is rebuilt over ja on every success, so it shows all
                                // rows loaded so far, from page 1 onward.
                                goodsEvaluateAdapter = new GoodsEvaluateAdapter(context, ja, GoodEvaluatesActivity.this);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                evaluate_list.setAdapter(goodsEvaluateAdapter);
                                evaluate_list.setLayoutManager(linearLayoutManager);
                            } else if (jb.getInt("status") != 505) {
                                Toast.makeText(context, jb.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View view) {
        // The layout position of the tapped view indexes into ja. A JSONException there, such as a
        // row without an id, is rethrown unchecked rather than swallowed.
        int index = evaluate_list.getChildLayoutPosition(view);
        Intent intent=new Intent(this, EvaluateDetailActivity.class);
        try {
            intent.putExtra("id",ja.getJSONObject(index).getString("id"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        startActivity(intent);
    }

    @Override
    public void onButtonClick(View view, int position) throws JSONException {

    }


    public void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);

        SinaRefreshView headerView = new SinaRefreshView(context);
        // An ARGB colour with full alpha for the refresh header text.
        headerView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(new LoadingView(context));

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both handlers end the animation after one second, adjust page and load it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        page = 1;
                        initList();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                        if (hasNextPage) {
                            page++;
                            initList();
                        }
                    }
                }, 1000);
            }
        });
        // Overscroll bounce is off, while load-more at the bottom stays enabled.
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOverScrollRefreshShow(true);
    }
}
