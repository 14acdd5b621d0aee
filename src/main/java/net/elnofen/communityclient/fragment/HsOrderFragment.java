/*
 * Lists the user's orders under five tabs, each of which sends its own comma-separated state list
 * to the order-list endpoint. initData empties the held orders and fetches one page of ten. Each
 * order is kept twice at matching positions: as a HsOrderBean in list, read for its state, and as
 * raw JSON in jsonArray, which the adapter shows and the click handlers read for ids and names.
 * Row buttons cancel, confirm a price, open payment or open the review screen, chosen by order
 * state and selected tab, and a successful cancel or confirm reloads the current page. A 505
 * status triggers a quick login with stored credentials, and a HsOrderRefresh event on the bus
 * reloads page 1.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import net.elnofen.communityclient.Bean.HsOrderBean;
import net.elnofen.communityclient.Bean.HsOrderRefresh;
import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.HsEvaluateActivity;
import net.elnofen.communityclient.activity.HsOrderDetailActivity;
import net.elnofen.communityclient.activity.PayFunctionActivity;
import net.elnofen.communityclient.adapter.HsOrderListAdapter;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;
import net.elnofen.communityclient.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HsOrderFragment extends BaseFragment implements OnOrderClickListener  {
    private TabLayout tab_title;
    private RecyclerView order_list;
    private TwinklingRefreshLayout refreshLayout;
    private HsOrderListAdapter orderListAdapter;
    /**
     * Beans of the last answer; index n here and in jsonArray is the same order, and onButtonClick
     * reads the state from here and the ids from there.
     */
    private List<HsOrderBean> list = new ArrayList<>();
    /**
     * Sent as state for the selected tab, for example "2,3,4,5" for tab 1. onButtonClick also
     * compares it to choose the pay or review action.
     */
    private String type="1";
    private int page = 1;
    private JSONArray jsonArray;
    /**
     * Set only by a 200 answer; onLoadMore fetches the next page only while it is true.
     */
    private boolean hasNextPage;
    private Button btn_login;
    private LinearLayout ll_unlogin;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_housekeep, container, false);
        // init adds the tabs and their listener and finds order_list, which the asynchronous
        // answer of initData fills.
        init(view);
        // A recreated view shows the first tab again, so the list starts over from it.
        type = "1";
        page = 1;
        initData(type, page);
        initRefreshLayout(view);
        return view;
    }

    public void init(View view) {
        // Paired with the unregister in onDestroy; a recreated view does not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tab_title = view.findViewById(R.id.tab_title);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // onTabSelected maps positions 0 to 4 in this add order to state lists.
        tab_title.addTab(tab_title.newTab().setText("已预约"));
        tab_title.addTab(tab_title.newTab().setText("待完成"));
        tab_title.addTab(tab_title.newTab().setText("待付款"));
        tab_title.addTab(tab_title.newTab().setText("已完成"));
        tab_title.addTab(tab_title.newTab().setText("退款/售后"));
        tab_title.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        tab_title.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Paging restarts at page 1 for the new tab; initData clears list again itself.
                list.clear();
                page = 1;
                // Position 3, for instance, sends "7,8". A position outside 0 to 4 leaves type
                // unchanged and reloads the current tab.
                switch (tab.getPosition()) {
                    case 0:
                        type = "1";
                        break;
                    case 1:
                        type = "2,3,4,5";
                        break;
                    case 2:
                        type = "6";
                        break;
                    case 3:
                        type = "7,8";
                        break;
                    case 4:
                        type = "9,10";
                        break;
                }
                initData(type, page);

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
     * Delivered on the main thread; reloads page 1 of the tab now selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HsOrderRefresh orderRefresh) {
        page = 1;
        initData(type, page);
    }


    @Override
    public void onItemClick(View view) {
        // Returns at once when Utils.isFastClick returns true.
        if (Utils.isFastClick()) return;

        // The row's layout position indexes jsonArray, so the detail screen receives that order's
        // full JSON as a string under "Object". If the position has no entry, the JSONException is
        // logged and the screen still opens without the extra.
        int pos = order_list.getChildLayoutPosition(view);
        Intent intent = new Intent(getContext(), HsOrderDetailActivity.class);
        try {
            intent.putExtra("Object", jsonArray.getJSONObject(pos).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);

    }

    @Override
    public void onButtonClick(View view, int pos) {
        if (Utils.isFastClick()) return;

        // States 1 to 3 cancel the order and 4 confirms its price. For any other state the
        // selected tab decides: "6" opens payment and "7,8" opens the review screen, and any other
        // tab does nothing.
        int state = list.get(pos).getState();
        if (state == 1 || state == 2 || state == 3) {
            try {
                ordercancel(jsonArray.getJSONObject(pos).getString("orderId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (state == 4) {
            try {
                qrprice(jsonArray.getJSONObject(pos).getString("orderId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("6")) {
            // The extras are put one by one, so if a field is missing, the exception is logged and
            // payment opens with only the extras put before it.
            Intent intent = new Intent(getContext(), PayFunctionActivity.class);
            intent.putExtra("type", "housekeep");
            try {
                intent.putExtra("orderId",jsonArray.getJSONObject(pos).getString("orderId"));
                intent.putExtra("StoreName",jsonArray.getJSONObject(pos).getString("store_name"));
                intent.putExtra("TotalPrice",jsonArray.getJSONObject(pos).getString("act_pay_price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        } else if (type.equals("7,8")) {
            // The order's regist_path is passed under the key img_head, next to the order id and
            // store name.
            Intent intent = new Intent(getContext(), HsEvaluateActivity.class);
            try {
                intent.putExtra("orderId", jsonArray.getJSONObject(pos).getString("orderId"));
                intent.putExtra("img_head",jsonArray.getJSONObject(pos).getString("regist_path"));
                intent.putExtra("StoreName",jsonArray.getJSONObject(pos).getString("store_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }


    /**
     * Each call points the field at a new empty jsonArray, and an existing adapter is switched to
     * it at once, so the rows vanish until the answer arrives. The screen therefore shows one page
     * at a time, never several appended.
     */
    public void initData(String type, int pageNum) {
        jsonArray = new JSONArray();
        // list is indexed alongside jsonArray, so both start empty together, and so do the rows
        // shown
        list.clear();
        if (orderListAdapter != null) {
            orderListAdapter.update(jsonArray);
        }
        // pageSize is 10; state is the tab's list as a single string, for example "9,10" for the
        // last tab.
        OkGo.<String>get(Urls.getInstance().HS_ORDERLIST)
                .params("state", type)
                .params("pageNum", pageNum)
                .params("pageSize", 10)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dropped once the fragment has left its screen, or when another tab was
                        // chosen after this request was sent.
                        if (getContext() == null || !type.equals(HsOrderFragment.this.type)) {
                            return;
                        }
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("订单列表", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                Gson gson = new Gson();
                                JSONObject data = jsonObject.getJSONObject("data");
                                hasNextPage = data.getBoolean("hasNextPage");
                                // A missing list key throws JSONException here, which is logged
                                // and leaves the emptied rows.
                                JSONArray jsonArray1 = data.getJSONArray("list");
                                List<HsOrderBean> hsOrderBeans = gson.fromJson(jsonArray1.toString(), new TypeToken<List<HsOrderBean>>() {
                                }.getType());
                                list.addAll(hsOrderBeans);
                                // Raw orders are copied in the same order Gson read the beans,
                                // keeping list and jsonArray aligned index by index.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    jsonArray.put(jsonArray1.getJSONObject(i));
                                }
                                // The fragment is passed as click listener, so row taps reach
                                // onItemClick and onButtonClick.
                                orderListAdapter = new HsOrderListAdapter(jsonArray, getContext(), HsOrderFragment.this);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                                order_list.setAdapter(orderListAdapter);
                                order_list.setLayoutManager(layoutManager);

                            } else if (jsonObject.getInt("status") == 505) {
                                quickLogin();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void ordercancel(String orderId) {
        // orderId is appended directly to the cancel URL path.
        OkGo.<String>post(Urls.getInstance().JZORDERCANCEL + orderId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dropped once the fragment has left its screen.
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("取消订单", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                // Fetches the same tab and page again so the changed order is
                                // shown with its new state.
                                initData(type, page);
                                Toast.makeText(getContext(), "订单取消成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void qrprice(String orderId) {
        OkGo.<String>post(Urls.getInstance().QRPRICE + orderId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dropped once the fragment has left its screen.
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("确认订单价格", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                // Same reload as after a cancel, so the confirmed order is shown
                                // with its new state.
                                initData(type, page);
                                Toast.makeText(getContext(), "订单确认成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Pull-down and pull-up both wait one second, close their indicator, then fetch.
     */
    public void initRefreshLayout(View view) {
        SinaRefreshView sinaHead = new SinaRefreshView(getContext());
        sinaHead.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(sinaHead);
        LoadingView loadingView = new LoadingView(getContext());
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        list.clear();
                        // Pull-down restarts the current tab at page 1.
                        page = 1;
                        initData(type, page);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                        // With a next page, page is raised and that page alone is fetched; the
                        // scroll below runs before its answer arrives.
                        if (hasNextPage) {
                            page++;
                            initData(type, page);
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

    @Override
    public void handleCallBack(Message msg) {

    }

    /**
     * Logs in again with the telephone and secretKey saved under "sp", sending the JPush
     * registration id as deviceToken. Nothing is sent when no secretKey is saved.
     */
    public void quickLogin() {
        SharedPreferences sp = getContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
        if (!sp.getString("secretKey", "").equals("")) {
            OkGo.<String>post(Urls.getInstance().QUICKLOGIN)
                    .params("telephone", sp.getString("telephone", ""))
                    .params("secretKey", sp.getString("secretKey", ""))
                    .params("deviceToken",JPushInterface.getRegistrationID(getContext()))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Dropped once the fragment has left its screen.
                            if (getContext() == null) {
                                return;
                            }
                            try {
                                String body = response.body();
                                JSONObject jsonObject = new JSONObject(body);
                                Log.d("快速登录", jsonObject.toString());
                                // The reload is started before the returned profile is parsed into
                                // CommunityClientApplication.myInfo, so it still runs if that
                                // parsing throws; any other status shows a login-expired toast.
                                if (jsonObject.getInt("status") == 200) {
                                    initData(type, page);
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    Gson gson = new Gson();
                                    CommunityClientApplication.myInfo = gson.fromJson(data.toString(),MyInfo.class);
                                } else {
                                    Toast.makeText(getContext(), "登录过期,请重新登录", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Until this runs, HsOrderRefresh events keep reaching onMessageEvent, including while the
        // fragment has no view.
        EventBus.getDefault().unregister(this);
    }
}
