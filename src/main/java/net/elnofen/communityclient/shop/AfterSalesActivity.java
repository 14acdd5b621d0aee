/*
 * Shows after-sales data in one RecyclerView under three tabs. Selecting a tab stores its index in
 * tab and reloads: tab 0 fetches REFUND_TODO into a ServiceApplyAdapter, tabs 1 and 2 fetch
 * REFUND_LIST with that index as its type into an ApplyingAdapter or an AfterSalesRecordAdapter.
 * Each response is dropped if tab has changed since the request was sent, so a slow reply cannot
 * replace the newer tab's list. Adapters call back into this activity: onGoodsApply opens
 * ApplyAfterSaleActivity, and onButtonClick shows a dialog with the progress timeline fetched from
 * REFUND_MORE.
 */
package net.elnofen.communityclient.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.shop.Bean.ApplyingBean;
import net.elnofen.communityclient.shop.Bean.AsBean;
import net.elnofen.communityclient.shop.adapter.AfterSalesAdapter;
import net.elnofen.communityclient.shop.adapter.AfterSalesRecordAdapter;
import net.elnofen.communityclient.shop.adapter.ApplyingAdapter;
import net.elnofen.communityclient.shop.adapter.OnApplyListener;
import net.elnofen.communityclient.shop.adapter.ServiceApplyAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 售后: tab 0 the goods that can be applied for, tab 1 the applications in progress, tab 2 all
 * applications (records). 查看进度 shows an application's timeline.
 */
public class AfterSalesActivity extends BaseActivity implements View.OnClickListener, OnApplyListener, OnOrderClickListener {
    private RelativeLayout rl_back;
    private TabLayout tabLayout;
    private RecyclerView after_list;
    /**
     * Index of the selected tab, 0 to 2; it picks the request in initList and is checked again in
     * each response to discard stale ones.
     */
    private int tab = 0;
    /**
     * Last list loaded for tab 1 or 2; onButtonClick looks up the clicked position in it, so it
     * has to match the list the current adapter shows.
     */
    private List<ApplyingBean> applyingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sales);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initList();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        after_list = (RecyclerView) findViewById(R.id.after_list);
        after_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("申请售后"));
        tabLayout.addTab(tabLayout.newTab().setText("处理中"));
        tabLayout.addTab(tabLayout.newTab().setText("申请记录"));
        // Added after the tabs; TabLayout selects the first added tab by itself, so start-up
        // triggers no load from here and onResume loads tab 0 instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab t) {
                tab = t.getPosition();
                initList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab t) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab t) {

            }
        });
    }

    public void initList() {
        // Clearing the adapter first empties the list while the new request runs, so the old tab's
        // rows are not left under the new tab.
        after_list.setAdapter(null);
        if (tab == 0) {
            getTodoList();
        } else {
            getRefundList(tab);
        }
    }

    public void getTodoList() {
        OkGo.<String>get(Urls.getInstance().REFUND_TODO).tag(this)
                .params("pageNum", 1)
                .params("pageSize", 50)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("待售后列表", jsonObject.toString());
                            // Checked before the status, so an error for a tab the user has left
                            // shows no toast either.
                            if (tab != 0) {
                                return;
                            }
                            if (jsonObject.getInt("status") == 200) {
                                List<AsBean> list = new Gson().fromJson(jsonObject.getJSONObject("data").getJSONArray("list").toString(), new TypeToken<List<AsBean>>() {
                                }.getType());
                                after_list.setAdapter(new ServiceApplyAdapter(context, AfterSalesActivity.this, list));
                            } else if (jsonObject.getInt("status") != 505) {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * type 1: applications in progress; type 2: every application.
     */
    public void getRefundList(final int type) {
        OkGo.<String>get(Urls.getInstance().REFUND_LIST).tag(this)
                .params("type", type)
                .params("pageNum", 1)
                .params("pageSize", 50)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("售后列表", jsonObject.toString());
                            // type equals the tab index that sent the request, e.g. a reply for
                            // type 1 that arrives after switching to tab 2 is ignored.
                            if (tab != type) {
                                return;
                            }
                            if (jsonObject.getInt("status") == 200) {
                                applyingList = new Gson().fromJson(jsonObject.getJSONObject("data").getJSONArray("list").toString(), new TypeToken<List<ApplyingBean>>() {
                                }.getType());
                                // Both tabs fill the shared applyingList; only the adapter
                                // differs.
                                if (type == 1) {
                                    after_list.setAdapter(new ApplyingAdapter(context, AfterSalesActivity.this, applyingList));
                                } else {
                                    after_list.setAdapter(new AfterSalesRecordAdapter(context, AfterSalesActivity.this, applyingList));
                                }
                            } else if (jsonObject.getInt("status") != 505) {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void showSchedule(String id) {
        // The application id is appended as a path segment after a slash, with no query
        // parameters.
        OkGo.<String>get(Urls.getInstance().REFUND_MORE + "/" + id).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("售后进度", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                // A new RecyclerView is built for each dialog and fed the raw data
                                // JSON array directly, without Gson.
                                RecyclerView schedule_list = new RecyclerView(context);
                                schedule_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                                schedule_list.setAdapter(new AfterSalesAdapter(context, jsonObject.getJSONArray("data")));
                                new AlertDialog.Builder(context)
                                        .setTitle("服务进度")
                                        .setView(schedule_list)
                                        .setPositiveButton("确定", null)
                                        .show();
                            } else if (jsonObject.getInt("status") != 505) {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    public void onGoodsApply(String id, int position) {
        // Only the item id is passed on; position is unused. The list refreshes through onResume
        // when the user returns.
        Intent intent = new Intent(context, ApplyAfterSaleActivity.class);
        intent.putExtra("item_id", id);
        startActivity(intent);
    }

    @Override
    public void onButtonClick(View view, int position) throws JSONException {
        // position indexes applyingList, the list loaded for the tab whose adapter was clicked.
        showSchedule(applyingList.get(position).getId());
    }

    @Override
    public void onItemClick(View view) {

    }
}
