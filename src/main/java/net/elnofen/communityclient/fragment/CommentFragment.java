/*
 * Shows a store's comments in a paged list with four filter tabs and a star summary. onCreateView
 * reads the store id and wires the views through init, loads page 1 of the current filter through
 * initData, then sets up pull-to-refresh and load-more. The fields page, type and list are shared:
 * onClick and the refresh handlers reset or advance them and call initData, whose callback appends
 * each page to list and sets a new adapter over it. click keeps one filter tab highlighted, and
 * setScore turns the first comment's total star value into visible star images.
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

/**
 * 商家评论
 */

public class CommentFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView comment_list;
    private CommentListAdapter commentListAdapter;
    private TextView tv_all,tv_new,tv_comment_good,tv_comment_bad;
    /**
     * Index into tv_list of the highlighted filter tab; tv_list holds all, newest, good and bad in
     * that order, so the index equals the state code of that filter.
     */
    private int pos = 0;
    private List<TextView> tv_list = new ArrayList<>();
    private TextView tv_store_score,tv_taste,tv_pack;
    ImageView img_star0,img_star1,img_star2,img_star3,img_star4;
    /**
     * Store id read in init from the "sp" preferences under "storeID", defaulting to an empty
     * string; initData sends it as storeId.
     */
    String id;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * page is the last page asked for; type is the state filter (0 all, 1 newest, 2 good, 3 bad)
     * that an answer must match to be kept.
     */
    private int page = 1,type=0;
    /**
     * Comments collected across pages; the adapter is built over this same list, so clearing it
     * and notifying empties the screen.
     */
    List<CommentListBean> list = new ArrayList<>();
    /**
     * Taken from the newest kept answer and checked before load-more asks for another page.
     */
    private boolean hasNextPage =false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_comment,container,false);
        // init must run first: it sets id, which initData sends, and finds the views the answer
        // writes to.
        init(view);

        initData(type,page);
        initRefreshLayout(view);
        return view;
    }

    /**
     * Finds the header, star and filter views, makes this fragment the click listener of the four
     * filter tabs, and fills tv_list in the order whose indices match the state codes used in
     * onClick.
     */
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
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("storeID","");
        tv_comment_good = view.findViewById(R.id.tv_comment_good);
        tv_comment_good.setOnClickListener(this);
        tv_comment_bad = view.findViewById(R.id.tv_comment_bad);
        tv_comment_bad.setOnClickListener(this);
        tv_list.add(tv_all);
        tv_list.add(tv_new);
        tv_list.add(tv_comment_good);
        tv_list.add(tv_comment_bad);

    }

    /**
     * Requests one page of five comments for the store under the given state filter, tagged with
     * this fragment. On status 200 the page is appended to list and a new adapter and layout
     * manager are set; any other status shows the server message as a toast, and malformed JSON is
     * only printed.
     */
    public void initData(int state, final int pageNum){
        Log.e("type: ",""+state);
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
                            String data= response.body();
                            JSONObject jsonObject = new JSONObject(data);
                            Log.d("商家评价",jsonObject.toString());
                            if (jsonObject.getInt("status")==200){
                                Gson gson = new Gson();
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                hasNextPage = jsonObject1.getBoolean("hasNextPage");
                                // A null list empties the collected comments instead of adding to
                                // them.
                                if (jsonObject1.isNull("list")){
                                    list.clear();
                                }else {
                                    List<CommentListBean> list1 = gson.fromJson(jsonObject1.getJSONArray("list").toString(),new TypeToken<List<CommentListBean>>(){}.getType());
                                    list.addAll(list1);
                                    // The header scores always come from the first comment in
                                    // list, so later pages leave them as page 1 set them.
                                    if (list.size()>0){
                                        tv_store_score.setText(String.valueOf(list.get(0).getTotalStar()));
                                        setScore(list.get(0).getTotalStar());
                                        tv_taste.setText(String.valueOf(list.get(0).getTasteStar()));
                                        tv_pack.setText(String.valueOf(list.get(0).getProductStar()));
                                    }
                                }

                                // A fresh adapter is set after every page, so the view is redrawn
                                // from the whole collected list.
                                commentListAdapter = new CommentListAdapter(list,getContext());
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
                                comment_list.setLayoutManager(linearLayoutManager);
                                comment_list.setAdapter(commentListAdapter);
                            }else {
                                Toast.makeText(getContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Each filter change starts from page 1 and shows an empty list at once, before the new
        // request answers.
        page=1;
        list.clear();
        if (commentListAdapter != null) {
            commentListAdapter.notifyDataSetChanged();
        }
        switch (view.getId()){
            case R.id.tv_all:       //全部
                click(0);
                // type is set before the request so that its answer passes the state check in
                // onSuccess, while an answer still pending for the old filter is dropped.
                type = 0;
                initData(0,page);
                break;
            case R.id.tv_new:       //最新
                click(1);
                type=1;
                initData(1,page);
                break;
            case R.id.tv_comment_good:      //好评
                click(2);
                type=2;
                initData(2,page);
                break;
            case R.id.tv_comment_bad:       //差评
                click(3);
                type=3;
                initData(3,page);
                break;
            default:
                break;
        }
    }
    /**
     * Both handlers wait one second on the main thread before acting. Refresh reloads the current
     * filter from page 1; load-more asks for the next page only when the last kept answer reported
     * one.
     */
    public void initRefreshLayout(View view){
        refreshLayout = view.findViewById(R.id.refreshLayout);
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(new LoadingView(getContext()));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        list.clear();
                        if (commentListAdapter != null) {
                            commentListAdapter.notifyDataSetChanged();
                        }
                        page = 1;
                        initData(type,page);
                    }
                },1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                        if (hasNextPage){
                            page++;
                            initData(type,page);
                        }
                        // initData is asynchronous, so this scrolls to the last item as the list
                        // stood before the next page arrives. No adapter exists before the first
                        // successful answer.
                        if (commentListAdapter != null) {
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
     * Moves the highlight from tab pos to tab pos2. Example: with pos 0, click(2) greys tv_all and
     * turns tv_comment_good blue with white text; clicking the tab that is already highlighted
     * only repaints it.
     */
    public void click(int pos2){
        if (pos!=pos2){
            tv_list.get(pos).setBackground(getResources().getDrawable(R.color.tag,null));
            tv_list.get(pos).setTextColor(getResources().getColor(R.color.text_grey,null));

        }
        tv_list.get(pos2).setBackground(getResources().getDrawable(R.color.blue,null));
        tv_list.get(pos2).setTextColor(getResources().getColor(R.color.white,null));

        pos = pos2;

    }

    /**
     * 设置星星的显示
     * score 星级
     */
    public void setScore(float score){
        // Each star appears once the score reaches its half-point threshold, so 3.6 shows stars 0
        // to 3; stars are only made visible here, never hidden again.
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
    public String formatScore(float score){
        // Keeps one decimal and at least one integer digit, so 12.34 gives "12.3" and 4 gives
        // "4.0".
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        return decimalFormat.format(score);
    }

    /**
     * No messages are handled here.
     */
    @Override
    public void handleCallBack(Message msg) {

    }

}
