/*
 * Lists the reviews the user has written and lets them open the reviewed store from any entry.
 * initData fetches the reviews and rebuilds the adapter on status 200, or on 505 calls quickLogin,
 * which logs in again from stored credentials and retries initData. Pull-to-refresh and load-more
 * both wait one second and then call initData again. Opening a store clears the cart and passes
 * the store id through shared preferences.
 */
package net.elnofen.communityclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.Footer.LoadingView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.Bean.CartDao;
import net.elnofen.communityclient.Bean.CommentBean;
import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.MyCommentListAdapter;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements OnOrderClickListener {

    private RecyclerView comment_list;
    private RelativeLayout rl_back;
    /**
     * Replaced by each successful load; positions given to onButtonClick index into it.
     */
    private List<CommentBean> list=new ArrayList<>();
    /**
     * Null until the first successful load, which is why both refresh handlers check it.
     */
    private MyCommentListAdapter myCommentListAdapter;
    private TwinklingRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        init();
        initData();
        initRefreshLayout();
    }

    //初始化组件
    public void init(){
        rl_back=findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        comment_list=findViewById(R.id.comment_list);
    }

    //查询评论列表
    public void initData(){
        OkGo.<String>get(Urls.getInstance().MYAPPRAISELIST)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result=response.body();
                            JSONObject jsonObject=new JSONObject(result);
                            Log.d("评价列表",jsonObject.toString());
                            // Any status other than 200 and 505 is ignored, and malformed JSON is
                            // only printed, so the previous rows stay.
                            if (jsonObject.getInt("status")==200){
                                Gson gson=new Gson();
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                list=gson.fromJson(jsonArray.toString(), new TypeToken<List<CommentBean>>(){}.getType());
                                myCommentListAdapter=new MyCommentListAdapter(list,CommentListActivity.this,CommentListActivity.this);
                                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(CommentListActivity.this,LinearLayoutManager.VERTICAL,false);
                                comment_list.setAdapter(myCommentListAdapter);
                                comment_list.setLayoutManager(linearLayoutManager);
                            }else if (jsonObject.getInt("status")==505){
                                quickLogin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View v) {

    }

    /**
     * server_type_id 1 opens StoreActivity and every other value opens HsStoreActivity, unlike the
     * collection screen, which sends only 2 to HsStoreActivity. The review's store star total and
     * monthly order count go as extras, and the store id is written to the "sp" preferences under
     * storeID before the activity starts.
     */
    @Override
    public void onButtonClick(View v, int pos) {
        Intent intent=null;
        if (list.get(pos).getServer_type_id()==1) {
            intent = new Intent(CommentListActivity.this, StoreActivity.class);
        }else {
            intent = new Intent(CommentListActivity.this, HsStoreActivity.class);
        }
        //清除购物车
        CartDao.deleteAll();
        intent.putExtra("total_star",list.get(pos).getStoreStar());
        intent.putExtra("mon_order_num",list.get(pos).getMon_order_num());
        SharedPreferences preferences=getSharedPreferences("sp",MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("storeID",list.get(pos).getStoreId());
        editor.apply();
        startActivity(intent);
    }

    /**
     * The header text colour 0xff745d5c has alpha ff, so it is fully opaque; load-more is enabled
     * and overscroll bounce is off.
     */
    public void initRefreshLayout() {
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        final SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setTextColor(0xff745d5c);
        refreshLayout.setHeaderView(headerView);
        final LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            // Each handler posts its work with a 1000 ms delay on a Handler bound to the current
            // thread's looper. The spinner stops before the reload starts, not when its response
            // arrives.
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                //下拉刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        // The adapter holds this same list, so the rows are emptied with it until
                        // the new response replaces the adapter.
                        list.clear();
                        if (myCommentListAdapter != null) myCommentListAdapter.notifyDataSetChanged();
                        initData();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                //上拉加载
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                        // initData only starts the request, so the update and scroll below use the
                        // list held now; the response later replaces both list and adapter. With 5
                        // rows the scroll goes to index 4.
                        initData();
                        if (myCommentListAdapter != null) {
                            myCommentListAdapter.update(list);
                            comment_list.scrollToPosition(myCommentListAdapter.getItemCount() - 1);
                        }
                    }
                }, 1000);
            }
        });
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOverScrollRefreshShow(true);
    }

    /**
     * Same renewal as on the collection screen: with a stored secretKey it posts the telephone,
     * secretKey and JPush registration id, saves the returned profile to
     * CommunityClientApplication.myInfo and retries initData. With no key saved it does nothing.
     */
    @Override
    public void quickLogin() {
        SharedPreferences preferences=getSharedPreferences("sp",MODE_PRIVATE);
        if (!preferences.getString("secretKey","").equals("")){
            OkGo.<String>post(Urls.getInstance().QUICKLOGIN)
                    .params("telephone",preferences.getString("telephone",""))
                    .params("secretKey",preferences.getString("secretKey",""))
                    .params("deviceToken", JPushInterface.getRegistrationID(CommentListActivity.this))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                String result = response.body();
                                JSONObject jsonObject=new JSONObject(result);
                                Log.d("快速登录",jsonObject.toString());
                                if (jsonObject.getInt("status")==200){
                                    JSONObject obj=jsonObject.getJSONObject("data");
                                    Gson gson=new Gson();
                                    CommunityClientApplication.myInfo=gson.fromJson(obj.toString(),MyInfo.class);
                                    initData();
                                }else {
                                    Toast.makeText(CommentListActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
