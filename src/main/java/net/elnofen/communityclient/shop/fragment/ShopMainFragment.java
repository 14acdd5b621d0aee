/*
 * Shows a two-column grid of goods that is searchable and loaded ten at a time. initList requests
 * page `page` with the search box text. Page 1 replaces `list` and builds a new adapter, and later
 * pages are appended to it. The search action and pull-to-refresh reset `page` to 1. Reaching the
 * last item while the server reports hasNextPage moves `page` up by one. The scroll listener is
 * detached when the bottom is reached and attached again once a page finishes loading. When a
 * later page fails, `page` goes back by one. Tapping a tile opens ShopDetailActivity with that
 * item's id.
 */
package net.elnofen.communityclient.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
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

import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.fragment.BaseFragment;
import net.elnofen.communityclient.shop.adapter.ShoppingGoodsAdapter;
import net.elnofen.communityclient.shop.adapter.ShoppingGoodsBean;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopMainFragment extends BaseFragment implements View.OnClickListener, OnOrderClickListener {

    /**
     * Replaced by the page-1 result and extended by later pages. onItemClick reads it by adapter
     * position, so it must match what the adapter shows.
     */
    public List<ShoppingGoodsBean> list=new ArrayList<>();
    private Context context;
    private RecyclerView good_list;
    private ImageView img_back;
    private ShoppingGoodsAdapter shoppingGoodsAdapter;
    private EditText ed_search;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Taken from the most recent successful reply. It starts false, so scrolling cannot request
     * page 2 before the first reply arrives.
     */
    private boolean hasNextPage;
    RecyclerView.OnScrollListener scrollListener;
    /**
     * A 1-based page number sent as pageNum.
     */
    private int page=1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_main, container, false);
        context=getActivity().getBaseContext();
        createProgressBar(context,getActivity());
        // init must come first, because initList reads ed_search and its reply attaches
        // scrollListener.
        init(view);
        initList();
        initRefreshLayout(view);
        return view;
    }

    @Override
    public void handleCallBack(Message message) {

    }

    public void init(View parentView){
        ed_search=parentView.findViewById(R.id.ed_search);
        ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Search runs on the IME send action or a hardware Enter key. Returning false
                // keeps the editor's default handling. The request asks for page 1 with the box
                // text.
                if ((i == EditorInfo.IME_ACTION_SEND) || (keyEvent!= null
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A new search always restarts at page 1, which makes the reply replace the
                    // list instead of appending to it.
                    page=1;
                    initList();
                }
                return false;
            }
        });
        good_list=parentView.findViewById(R.id.good_list);
        img_back=parentView.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        // The cast works because GridLayoutManager extends LinearLayoutManager. When the last item
        // is visible, the listener removes itself so that repeated onScrolled calls at the bottom
        // request the next page only once. It is added back after each load.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取条目总数和最后一个可见的ItemPosition
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // 判断是否滚动到底部
                if(lastVisibleItem==totalItemCount-1){
                    recyclerView.removeOnScrollListener(this);
                    // Without a next page the listener stays detached. A page-1 load from search
                    // or refresh is what attaches it again.
                    if (hasNextPage) {
                        page=page+1;
                        initList();
                    }
                }
            }
        };
        good_list.addOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                try{
                    // getActivity() is null once the fragment is detached. The exception is
                    // swallowed so the tap does nothing.
                    getActivity().finish();
                }catch (NullPointerException e){}
                break;
        }
    }

    //查询商品列表
    public void initList() {
        showProgressBar();
        // For example, page 3 with search text "tea" sends pageNum=3, pageSize=10 and content=tea.
        OkGo.<String>get(Urls.getInstance().GOODS_LIST)
                .tag(this)
                .params("pageNum", page)
                .params("pageSize", 10)
                .params("content", ed_search.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        stopProgressBar();
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("获取商品列表", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                hasNextPage=data.getBoolean("hasNextPage");
                                Gson gson = new Gson();
                                List<ShoppingGoodsBean> orderInfoList = gson.fromJson(data.getString("list"), new TypeToken<List<ShoppingGoodsBean>>() {
                                }.getType());
                                // A later page is appended to the existing adapter's list, and the
                                // listener is attached again after the update has been posted.
                                if(page>1){
                                    list.addAll(orderInfoList);
                                    shoppingGoodsAdapter.notifyDataSetChanged();
                                    //重新添加滚动监听
                                    good_list.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            good_list.addOnScrollListener(scrollListener);
                                        }
                                    });
                                    // Scrolls to the first item of the new page. Page 2 goes to
                                    // position 10 and page 3 to position 20.
                                    good_list.smoothScrollToPosition((page-1)*10);
                                }else {
                                    list = orderInfoList;
                                    shoppingGoodsAdapter = new ShoppingGoodsAdapter(list, context, ShopMainFragment.this);
                                    GridLayoutManager lm = new GridLayoutManager(context, 2);
                                    good_list.setAdapter(shoppingGoodsAdapter);
                                    good_list.setLayoutManager(lm);
                                    // Removing before adding keeps a single copy of the listener
                                    // attached, since page 1 can load many times through search
                                    // and refresh.
                                    good_list.removeOnScrollListener(scrollListener);
                                    good_list.addOnScrollListener(scrollListener);
                                }

                            } else if (jsonObject.getInt("status") == 505) {

                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                // A next page that failed is asked for again on the next scroll.
                                if (page > 1) {
                                    page = page - 1;
                                    good_list.addOnScrollListener(scrollListener);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        stopProgressBar();
                        // After a network error on a later page, the page number is stepped back
                        // and the listener is attached again. Scrolling to the bottom then retries
                        // the same page. A page-1 failure keeps the current grid.
                        if (page > 1) {
                            page = page - 1;
                            good_list.addOnScrollListener(scrollListener);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View view) {
        // Maps the tapped tile to its index in `list`, which works because the adapter shows that
        // list.
        int position=good_list.getChildAdapterPosition(view);
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("goods_id", list.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onButtonClick(View view, int position) throws JSONException {

    }

    public void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The refresh header uses a fixed text colour, and the footer is a LoadingView.
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(new LoadingView(getContext()));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // After one second the refresh animation is closed and page 1 is reloaded,
                // replacing the grid.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        page=1;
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

                        }
                    }
                }, 1000);
            }
        });
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOverScrollRefreshShow(true);
    }

}
