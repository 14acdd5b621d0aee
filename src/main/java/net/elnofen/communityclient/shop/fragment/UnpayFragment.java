/*
 * Fetches the orders of one status from ORDER_LIST page by page into list, rebuilds the adapter
 * after each response, and routes each row's buttons to cancel, refund, confirm receipt, logistics
 * or payment. onCreateView reads the status argument before init and initRefreshLayout, so the
 * first fetch from onResume already uses it. page and hasNextPage drive paging in the same way for
 * pull-to-refresh (back to page 1) and load-more (next page only while the server reports one).
 * Cancelling removes the row locally, while confirming receipt reloads from page 1.
 */
package net.elnofen.communityclient.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.fragment.BaseFragment;
import net.elnofen.communityclient.shop.Bean.OrderBean;
import net.elnofen.communityclient.shop.LogisticsActivity;
import net.elnofen.communityclient.shop.PrePayActivity;
import net.elnofen.communityclient.shop.ShopOrderDetailActivity;
import net.elnofen.communityclient.shop.adapter.OnShopOrderCheckListener;
import net.elnofen.communityclient.shop.adapter.ShopOrderAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists orders with status 1 (or the "status" argument: 3, 4, or 0 for all), 15 per page. A row's
 * buttons act by its own status: cancel or pay (1), cancel with refund or logistics (2), confirm
 * receipt (3).
 */
public class UnpayFragment extends BaseFragment implements OnShopOrderCheckListener {
    private RecyclerView order_list;
    private Context context;
    /**
     * This is the 1-based page number sent as pageNum.
     */
    private int page = 1;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Comes from the last successful response. It is false before any response, so load-more does
     * nothing until a page has loaded.
     */
    private boolean hasNextPage;
    /**
     * This is the status filter sent with every list request. It stays 1 when there are no
     * arguments or no "status" key.
     */
    private int status = 1;
    private ShopOrderAdapter shopOrderAdapter;
    /**
     * The list is shared by reference with the adapter and indexed by every row callback. It is
     * null until the first successful response.
     */
    List<OrderBean> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpay, container, false);
        context = getActivity().getBaseContext();
        // Arguments are optional, so a fragment built without a Bundle keeps the default filter.
        if (getArguments() != null) {
            status = getArguments().getInt("status", 1);
        }
        init(view);
        initRefreshLayout(view);
        return view;

    }

    @Override
    public void handleCallBack(Message msg) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again from the first page on every resume, including on return
        // from the detail and payment screens, so pages loaded before are not appended twice.
        page = 1;
        initList();
    }

    public void init(View view) {
        order_list = view.findViewById(R.id.order_list);
    }

    /**
     * Sends an asynchronous GET for the current page and filter. The adapter and layout manager
     * are created again in onSuccess on every response.
     */
    public void initList() {
        OkGo.<String>get(Urls.getInstance().ORDER_LIST).tag(this)
                .params("pageNum", page)
                .params("pageSize", 15)
                .params("status", status)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String dataStr = response.body();
                            JSONObject serverData = new JSONObject(dataStr);
                            Log.d("查询未支付订单", serverData.toString());
                            // This reads the "status" field in the body. 200 updates the list, 505
                            // is silent, and any other value shows the server's message. Malformed
                            // JSON is printed and leaves list unchanged.
                            int serverStatus = serverData.getInt("status");
                            if (serverStatus == 200) {
                                hasNextPage = serverData.getJSONObject("data").getBoolean("hasNextPage");
                                JSONArray serviceArray = serverData.getJSONObject("data").getJSONArray("list");
                                List list1 = new Gson().fromJson(serviceArray.toString(), new TypeToken<List<OrderBean>>() {
                                }.getType());
                                // Pages after the first are appended, for example 15 + 15 = 30
                                // rows after one load-more. Page 1 replaces the whole list.
                                if (page > 1) {
                                    list.addAll(list1);
                                } else {
                                    list = list1;
                                }
                                // Passing this same list lets orderCancel's remove plus
                                // notifyDataSetChanged update the visible rows.
                                shopOrderAdapter = new ShopOrderAdapter(context, list, UnpayFragment.this);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                order_list.setAdapter(shopOrderAdapter);
                                order_list.setLayoutManager(layoutManager);
                            } else if (serverStatus != 505) {
                                Toast.makeText(context, serverData.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(new LoadingView(getContext()));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Waits 1000 ms and closes the refresh indicator before requesting page 1, so the
                // indicator goes away before the data arrives.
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
                        // The load-more indicator closes in every case, and a fetch happens only
                        // when the previous response reported another page.
                        refreshLayout.finishLoadmore();
                        if (hasNextPage) {
                            page++;
                            initList();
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
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(context, ShopOrderDetailActivity.class);
        intent.putExtra("order_id", list.get(position).getId());
        startActivity(intent);
    }


    @Override
    public void onLeftButton(int position) {
        // The left button cancels the order; orderCancel picks the endpoint by its status.
        orderCancel(list.get(position).getId(), position);
    }

    @Override
    public void onRightButton(int position) {
        // The checks run in order on the row's own status: 2 opens logistics with no extras, 3
        // confirms receipt, and any other value falls through to the payment screen.
        if (list.get(position).getStatus() == 2) {
            startActivity(new Intent(context, LogisticsActivity.class));
            return;
        }
        if (list.get(position).getStatus() == 3) {
            orderConfirm(list.get(position).getId());
            return;
        }
        // The payment screen receives the id, amount and order number. The amount is sent as a
        // string, so getTradeAmount must not return null or toString throws.
        Intent intent = new Intent(context, PrePayActivity.class);
        intent.putExtra("id", list.get(position).getId());
        intent.putExtra("tradeAmount", list.get(position).getTradeAmount().toString());
        intent.putExtra("order_sn", list.get(position).getOrderSn());
        startActivity(intent);
    }


    public void orderCancel(String order_id, int position) {
        // The order id is appended as a path segment to ORDER_CANCEL, or ORDER_REFUND for a paid order.
        String url = list.get(position).getStatus() == 2 ? Urls.getInstance().ORDER_REFUND : Urls.getInstance().ORDER_CANCEL;
        // The request is asynchronous, so the response is matched to the row by the position
        // captured when the button was tapped.
        OkGo.<String>post(url + "/" + order_id).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String dataStr = response.body();
                            JSONObject serverData = new JSONObject(dataStr);
                            Log.d("取消订单", serverData.toString());
                            int serverStatus = serverData.getInt("status");
                            if (serverStatus == 200) {
                                Toast.makeText(context, "订单已取消", Toast.LENGTH_SHORT).show();
                                // This removes by int index. It is correct only if list has not
                                // been replaced by a refresh since the tap.
                                list.remove(position);
                                shopOrderAdapter.notifyDataSetChanged();
                            } else if (serverStatus != 505) {
                                Toast.makeText(context, serverData.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts to ORDER_CONFIRM with the order id as a path segment. Unlike cancel, success reloads
     * the list instead of removing one row.
     */
    public void orderConfirm(String order_id) {
        OkGo.<String>post(Urls.getInstance().ORDER_CONFIRM + "/" + order_id).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject serverData = new JSONObject(response.body());
                            Log.d("确认收货", serverData.toString());
                            int serverStatus = serverData.getInt("status");
                            if (serverStatus == 200) {
                                Toast.makeText(context, "已确认收货", Toast.LENGTH_SHORT).show();
                                // Going back to page 1 refetches under the current status filter,
                                // so the confirmed order's row is shown as the server now reports
                                // it, and any pages loaded beyond the first are dropped.
                                page = 1;
                                initList();
                            } else if (serverStatus != 505) {
                                Toast.makeText(context, serverData.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
