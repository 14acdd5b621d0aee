/*
 * Shows the user's delivery orders in a paged list split by five status tabs. Each tab maps to a
 * comma-separated state string kept in type; selecting a tab, pulling to refresh, or an EventBean
 * posted on EventBus clears list, resets page to 1 and calls initData, while load-more advances
 * page. initData's callback appends each page to list and either builds the adapter or updates it,
 * and a 505 status starts quickLogin, which reloads the tab after a successful silent login.
 * Tapping a row opens the order detail, and a row's button opens payment or evaluation depending
 * on the tab.
 */
package net.elnofen.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.google.android.material.tabs.TabLayout;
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

import net.elnofen.communityclient.Bean.EventBean;
import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.Bean.OrderBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.EvaluateActivity;
import net.elnofen.communityclient.activity.LoginActivity;
import net.elnofen.communityclient.activity.OrderDetailActivity;
import net.elnofen.communityclient.activity.PayFunctionActivity;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.adapter.OrderListAdapter;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;
import net.elnofen.communityclient.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送订单
 */
public class DsOrderFragment extends BaseFragment implements OnOrderClickListener {
    private RecyclerView order_list;
    private TabLayout tab_title;
    private OrderListAdapter orderListAdapter;
    /**
     * Orders collected across pages; the adapter shows this list in order, so a row's position in
     * the view indexes into it.
     */
    private List<OrderBean> list = new ArrayList<>();
    /**
     * State string sent to the server for the selected tab; "1" belongs to the first tab.
     */
    private String type = "1";
    /**
     * Last page asked for; reset to 1 by every reload and raised by load-more.
     */
    private int page = 1;
    /**
     * Taken from the newest kept answer and checked before load-more asks for another page.
     */
    private boolean hasNextPage;
    private TwinklingRefreshLayout refreshLayout;
    private LinearLayout ll_unlogin;
    private Button btn_login;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_housekeep, container, false);
        // init must run before initRefreshLayout, which uses the refreshLayout that init finds.
        init(view);
        // A recreated view shows the first tab again, so the list starts over from it.
        list.clear();
        type = "1";
        page = 1;
        initData(type,page);
        initRefreshLayout(view);
        return view;
    }

    /**
     * Registers for EventBus, builds the five status tabs and their listener, and finds the order
     * list view.
     */
    public void init(View view) {
        // Paired with the unregister in onDestroy. EventBus rejects a second register of the same
        // instance before that unregister, so a recreated view does not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tab_title = view.findViewById(R.id.tab_title);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // TabLayout selects the first tab added; the listener is attached afterwards, so that
        // selection starts no request and onCreateView loads the first tab itself.
        tab_title.addTab(tab_title.newTab().setText("待付款"));
        tab_title.addTab(tab_title.newTab().setText("未送达"));
        tab_title.addTab(tab_title.newTab().setText("待评价"));
        tab_title.addTab(tab_title.newTab().setText("已完成"));
        tab_title.addTab(tab_title.newTab().setText("退款/售后"));
        tab_title.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        // Every new tab selection empties the shown list and loads page 1 of its states, e.g. tab
        // 1 sends state "2,3,4,5,11".
        tab_title.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                list.clear();
                if (orderListAdapter != null) {
                    orderListAdapter.notifyDataSetChanged();
                }
                page = 1;
                // Positions follow the order in which the tabs were added above.
                switch (tab.getPosition()) {
                    case 0:     //待付款
                        type = "1";
                        break;
                    case 1:     //未送达
                        type = "2,3,4,5,11";
                        break;
                    case 2:     //待评价
                        type = "6";
                        break;
                    case 3:     //已完成
                        type = "7";
                        break;
                    case 4:     //售后
                        type = "8,9,10";
                        break;
                }
                initData(type,page);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        order_list = view.findViewById(R.id.order_list);
    }

    /**
     * Any posted EventBean, whatever it carries, reloads the current tab from page 1 on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBean eventBean) {
        page = 1;
        list.clear();
        if (orderListAdapter != null) {
            orderListAdapter.notifyDataSetChanged();
        }

        initData(type, page);

    }

    @Override
    public void onItemClick(View view) {
        if (Utils.isFastClick()) {
            return;
        }
        int pos = order_list.getChildLayoutPosition(view);
        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
        intent.putExtra("orderId", list.get(pos).getOrderId());
        intent.putExtra("store_name", list.get(pos).getStore_name());
        intent.putExtra("only",list.get(pos).getOnly());
        startActivity(intent);
    }

    @Override
    public void onButtonClick(View view, int pos) {
        if (Utils.isFastClick()) {
            return;
        }
        if (type.equals("1")) {        //支付
            Intent intent = new Intent(getContext(), PayFunctionActivity.class);
            intent.putExtra("TotalPrice", list.get(pos).getActual_pay_price() + "");
            intent.putExtra("StoreName", list.get(pos).getStore_name());
            intent.putExtra("orderId", list.get(pos).getOrderId());
            intent.putExtra("type", "distribution");
            startActivity(intent);
        } else if (type.equals("6")) {  //评价
            Intent intent = new Intent(getContext(), EvaluateActivity.class);
            intent.putExtra("orderId", list.get(pos).getOrderId());
            intent.putExtra("StoreName",list.get(pos).getStore_name());
            intent.putExtra("img",list.get(pos).getStore_font_path());
            // The type extra is set to 1 only for orders whose only value is 1; otherwise it is
            // left out.
            if (list.get(pos).getOnly()==1){
                intent.putExtra("type",1);
            }
            startActivity(intent);
        }
    }

    /**
     * Requests one page of ten orders for the given state string. The parameter type hides the
     * field of the same name, and onSuccess compares the two.
     */
    public void initData(String type, final int pageNum) {
        OkGo.<String>get(Urls.getInstance().ORDERLIST).params("state", type)
                .params("pageNum", pageNum)
                .params("pageSize", 10)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dropped once the fragment has left its screen, or when another tab was
                        // chosen after this request was sent.
                        if (getContext() == null || !type.equals(DsOrderFragment.this.type)) {
                            return;
                        }
                        try {
                            String data = response.body();
                            JSONObject jsonObject = new JSONObject(data);
                            Log.d("订单列表", jsonObject.toString());
                            // A status other than 200 or 505 leaves the list as it is, and
                            // malformed JSON is only printed.
                            if (jsonObject.getInt("status") == 200) {
                                Gson gson = new Gson();
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                hasNextPage = jsonObject1.getBoolean("hasNextPage");
                                // A missing or null list key throws JSONException, so nothing is
                                // appended.
                                List<OrderBean> list1 = gson.fromJson(jsonObject1.getJSONArray("list").toString(), new TypeToken<List<OrderBean>>() {
                                }.getType());

                                list.addAll(list1);

                                // The adapter is built over the same list for the first page;
                                // later pages are added to it, so the scroll position stays.
                                if (pageNum == 1) {
                                    orderListAdapter = new OrderListAdapter(list, getContext(), DsOrderFragment.this);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                                    order_list.setAdapter(orderListAdapter);
                                    order_list.setLayoutManager(linearLayoutManager);
                                } else {
                                    orderListAdapter.update(list);
                                }
                            } else if (jsonObject.getInt("status") == 505) {
                                // Status 505 tries a silent login, which reloads this tab when it
                                // succeeds.
                                quickLogin();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * Both handlers wait one second on the main thread before acting. Refresh reloads the current
     * tab from page 1; load-more asks for the next page only when the last kept answer reported
     * one.
     */
    public void initRefreshLayout(View view) {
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
                        if (orderListAdapter != null) {
                            orderListAdapter.notifyDataSetChanged();
                        }
                        page = 1;
                        initData(type, page);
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
                            initData(type, page);
                            // This runs right after the request is sent, before the new page has
                            // been appended. The response then adds it to the adapter.
                            orderListAdapter.update(list);
                            order_list.scrollToPosition(orderListAdapter.getItemCount() - 1);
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
     * Runs only when a key is stored under "secretKey" in the "sp" preferences, posting it with
     * the stored telephone and the JPush registration id. Status 200 reloads the current tab and
     * keeps the returned user data in CommunityClientApplication.myInfo; any other status opens
     * the login screen with an expiry toast.
     */
    public void quickLogin(){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
        if (!sharedPreferences.getString("secretKey","").equals("")){
            OkGo.<String>post(Urls.getInstance().QUICKLOGIN)
                    .params("telephone",sharedPreferences.getString("telephone",""))
                    .params("secretKey",sharedPreferences.getString("secretKey",""))
                    .params("deviceToken", JPushInterface.getRegistrationID(getContext()))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Dropped once the fragment has left its screen.
                            if (getContext() == null) {
                                return;
                            }
                            try {
                                String data = response.body();
                                JSONObject jsonObject = new JSONObject(data);
                                Log.d("快速登录",jsonObject.toString());
                                if (jsonObject.getInt("status") == 200){
                                    // page is not reset, so the same page is asked for again; its
                                    // answer arrives later, after myInfo below has been set.
                                    initData(type,page);
                                    JSONObject JsonObject = jsonObject.getJSONObject("data");
                                    Gson gson = new Gson();
                                    CommunityClientApplication.myInfo = gson.fromJson(JsonObject.toString(),MyInfo.class);
                                }else{
                                    Intent intent = new Intent(getContext(),LoginActivity.class);
                                    startActivity(intent);
                                    Toast.makeText(getContext(),"登录过期,请重新登录",Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }


    /**
     * No messages are handled here.
     */
    @Override
    public void handleCallBack(Message msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in init, so events posted afterwards no longer reach this
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
