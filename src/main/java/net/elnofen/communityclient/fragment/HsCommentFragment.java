/*
 * Shows one store's reviews under a row of four filter tabs, inside a pull-to-refresh list. init
 * reads the store id from shared preferences. initData then asks for one page of reviews for the
 * chosen filter, appends them to list and rebuilds the adapter over that list. The score labels
 * and star row come from the first review held. Tab taps and pull-down both clear list and reset
 * page to 1 before fetching, while pull-up raises page and appends; the type field lets answers
 * for an old filter be told apart from current ones.
 */
package net.elnofen.communityclient.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.Footer.LoadingView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.Bean.CommentListBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.CommentListAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class HsCommentFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView comment_list;
    private TextView tv_store_score;
    private TextView tv_taste;
    private TextView tv_pack;
    private CommentListAdapter commentListAdapter;
    private TwinklingRefreshLayout refreshLayout;
    private TextView tv_all;
    private TextView tv_new;
    private TextView tv_comment_good;
    private TextView tv_comment_bad;
    /**
     * Index into tv_list of the highlighted filter tab; it starts at 0, which is tv_all.
     */
    private int pos = 0;
    /**
     * Filled in init in the order tv_all, tv_new, tv_comment_good, tv_comment_bad, so index n is
     * the tab whose code onClick stores in type as n.
     */
    private List<TextView> tv_list = new ArrayList<>();
    /**
     * Sent as pageNum; starts at 1 and is set back to 1 whenever list is cleared.
     */
    private int page = 1;
    /**
     * Filter code sent as state; onSuccess compares the state it was sent with against this field
     * to drop answers for a filter no longer selected.
     */
    private int type = 0;
    ImageView img_star0;
    ImageView img_star1;
    ImageView img_star2;
    ImageView img_star3;
    ImageView img_star4;
    /**
     * Reviews of every page loaded so far for the current filter. The adapter is built over this
     * same list, so clearing it and calling notifyDataSetChanged empties the screen.
     */
    List<CommentListBean> list = new ArrayList<>();
    /**
     * Store id read in init; it is an empty string when none is saved, and it is sent unchanged as
     * storeId.
     */
    String id;
    /**
     * Copied from the last 200 answer; onLoadMore asks for another page only while it is true.
     */
    private boolean hasNextPage = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hs_fragment_comment,container,false);
        // init must run first, since it reads the id the request sends and finds comment_list,
        // which the answer fills.
        init(view);
        initData(type,page);
        initRefreshLayout(view);
        return view;
    }

    public void init(View view){
        comment_list = view.findViewById(R.id.comment_list);
        img_star0 = view.findViewById(R.id.img_star0);
        img_star1 = view.findViewById(R.id.img_star1);
        img_star2 = view.findViewById(R.id.img_star2);
        img_star3 = view.findViewById(R.id.img_star3);
        img_star4 = view.findViewById(R.id.img_star4);
        tv_store_score = view.findViewById(R.id.tv_store_score);
        tv_taste = view.findViewById(R.id.tv_taste);
        tv_pack = view.findViewById(R.id.tv_pack);
        tv_all = view.findViewById(R.id.tv_all);
        tv_all.setOnClickListener(this);
        tv_new = view.findViewById(R.id.tv_new);
        tv_new.setOnClickListener(this);
        // Read once per view creation, so a store id saved later is only picked up when the view
        // is created again.
        SharedPreferences sp = getContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
        id = sp.getString("storeID","");
        tv_comment_good = view.findViewById(R.id.tv_comment_good);
        tv_comment_good.setOnClickListener(this);
        tv_comment_bad = view.findViewById(R.id.tv_comment_bad);
        tv_comment_bad.setOnClickListener(this);
        // The add order fixes each tab's index, which click and pos rely on.
        tv_list.add(tv_all);
        tv_list.add(tv_new);
        tv_list.add(tv_comment_good);
        tv_list.add(tv_comment_bad);
    }

    /**
     * Fetches page pageNum of filter state, 5 per page. Results are added to list rather than
     * replacing it, so callers clear list and reset page when starting over.
     */
    public void initData(int state,int pageNum){
        OkGo.<String>get(Urls.getInstance().STOREAPPRAISELIST)
                .params("pageNum",pageNum)
                .params("pageSize",5)
                .params("state",state)
                .params("storeId",id)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // An answer for a filter that is no longer selected is dropped.
                        if (state != type) {
                            return;
                        }
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("商家评价", jsonObject.toString());
                            // Any other status shows the server's message field as a toast and
                            // leaves list and the screen as they were.
                            if (jsonObject.getInt("status")==200){
                                Gson gson = new Gson();
                                JSONObject data = jsonObject.getJSONObject("data");
                                hasNextPage  = data.getBoolean("hasNextPage");
                                // A null list clears what is held instead of appending, so on any
                                // page it empties the rows once the adapter is rebuilt below.
                                if (data.isNull("list")){
                                    list.clear();
                                }else {
                                    List<CommentListBean> commentListBeans = gson.fromJson(data.getJSONArray("list").toString(),
                                            new TypeToken<List<CommentListBean>>(){}.getType());
                                    list.addAll(commentListBeans);
                                    // Header figures always come from list.get(0), the first
                                    // review of the first page, so later pages leave them
                                    // unchanged. For example, a total star of 3.6 sets the label
                                    // to "3.6" and shows four stars.
                                    if (list.size()>0){
                                        tv_store_score.setText(String.valueOf(list.get(0).getTotalStar()));
                                        setScore(list.get(0).getTotalStar());
                                        tv_taste.setText(String.valueOf(list.get(0).getTasteStar()));
                                        tv_pack.setText(String.valueOf(list.get(0).getProductStar()));
                                    }
                                }

                                // A new adapter and layout manager replace the old ones on every
                                // 200 answer, including pages after the first.
                                commentListAdapter = new CommentListAdapter(list, getContext());
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                                comment_list.setLayoutManager(layoutManager);
                                comment_list.setAdapter(commentListAdapter);
                            }else {
                                Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Any tap resets paging and empties the shown rows first, so the request below starts a fresh
     * page-1 list. Tapping the tab already selected reloads it the same way.
     */
    @Override
    public void onClick(View v) {
        page=1;
        list.clear();
        if (commentListAdapter != null) {
            commentListAdapter.notifyDataSetChanged();
        }
        // Each case sets type before calling initData, so the request carries the new code and its
        // answer passes the check in onSuccess; click only restyles tabs.
        switch (v.getId()){
            case R.id.tv_all:
                click(0);
                type=0;
                initData(type,page);
                break;
            case R.id.tv_new:
                click(1);
                type = 1;
                initData(type,page);
                break;
            case R.id.tv_comment_good:
                click(2);
                type = 2;
                initData(type,page);
                break;
            case R.id.tv_comment_bad:
                click(3);
                type = 3;
                initData(type,page);
                break;
        }
    }

    public void initRefreshLayout(View view){
        refreshLayout = view.findViewById(R.id.refreshLayout);
        SinaRefreshView sinaHead = new SinaRefreshView(getContext());
        sinaHead.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(sinaHead);
        LoadingView loadingView = new LoadingView(getContext());
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Waits one second, then closes the header before sending the request, so the
                // header is gone while the answer is still on its way.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        // Cleared here because initData appends to list rather than replacing it.
                        list.clear();
                        if (commentListAdapter != null) {
                            commentListAdapter.notifyDataSetChanged();
                        }
                        page=1;
                        initData(type,page);
                    }
                },1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                        // Without a next page nothing is fetched and page stays as it is.
                        if (hasNextPage){
                            page++;
                            initData(type,page);
                        }
                        // No adapter exists before the first successful answer.
                        if (commentListAdapter != null) {
                            // Runs right after the request is sent, so it scrolls to the last row
                            // already held, not to rows of the new page.
                            comment_list.scrollToPosition(commentListAdapter.getItemCount()-1);
                        }
                    }
                },1000);
            }
        });
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOverScrollRefreshShow(true);
    }

    /**
     * Moves the highlight from tab pos to tab position: the old tab gets the tag background and
     * grey text, the new one blue with white text. When both are the same, only the new styling is
     * applied.
     */
    public void click(int position){
        if (pos!=position) {
            tv_list.get(pos).setBackground(getResources().getDrawable(R.color.tag, null));
            tv_list.get(pos).setTextColor(getResources().getColor(R.color.text_grey,null));
        }
        tv_list.get(position).setBackground(getResources().getDrawable(R.color.blue,null));
        tv_list.get(position).setTextColor(getResources().getColor(R.color.white,null));
        pos = position;
    }

    @Override
    public void handleCallBack(Message msg) {

    }

    /**
     * Rounds half up to whole stars: star n becomes visible once score reaches n - 0.5. For
     * example, 3.6 shows four stars and 3.4 shows three. This only ever sets VISIBLE and never
     * hides a star.
     */
    public void setScore(float score){
        if (score>=0.5){
            img_star0.setVisibility(View.VISIBLE);
        }
        if (score>=1.5){
            img_star1.setVisibility(View.VISIBLE);
        }
        if (score>=2.5){
            img_star2.setVisibility(View.VISIBLE);
        }
        if (score>=3.5){
            img_star3.setVisibility(View.VISIBLE);
        }
        if (score>=4.5){
            img_star4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One decimal, with at least one digit before the point: 3 gives "3.0" and 0.46 gives "0.5".
     */
    public String formatScore(float score){
        DecimalFormat df    = new DecimalFormat("##0.0");
        return df.format(score);
    }
}
