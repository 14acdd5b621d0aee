/*
 * Lists housekeeping orders fetched from HS_ORDERLIST and opens HsOrderDetailActivity for the one
 * tapped. The list is fetched again on every onResume, so returning from a detail screen shows
 * fresh states. The latest response array is kept in jsonArray and shared by the adapter and both
 * click handlers. A click becomes an array index, either from the row's layout position or from
 * the position the adapter passes, and that element is sent on as a JSON string.
 */
package net.elnofen.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.HsOrderListAdapter;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的服务: every housekeeping order of the user; a row or its button opens the order's detail,
 * where its actions are.
 */
public class MyServiceActivity extends BaseActivity implements View.OnClickListener, OnOrderClickListener {
    private RelativeLayout rl_back;
    private RecyclerView service_list;
    /**
     * Starts as an empty array rather than null and is replaced, not merged, by each successful
     * load; positions always index into the latest array.
     */
    private JSONArray jsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list on the first start and each
        // time the screen comes back into view.
        initData();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        service_list = (RecyclerView) findViewById(R.id.service_list);
        service_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    public void initData() {
        // Only the first page, holding up to 100 orders, is requested, so any orders beyond that
        // are not listed.
        OkGo.<String>get(Urls.getInstance().HS_ORDERLIST)
                .params("pageNum", 1)
                .params("pageSize", 100)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("我的服务", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                // Assigned before the adapter is built, so rows and click
                                // positions refer to the same array.
                                jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                service_list.setAdapter(new HsOrderListAdapter(jsonArray, MyServiceActivity.this, MyServiceActivity.this));
                            } else {
                                Toast.makeText(MyServiceActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void openDetail(int pos) throws JSONException {
        Intent intent = new Intent(this, HsOrderDetailActivity.class);
        // The element goes as a string because an Intent extra cannot carry a JSONObject.
        intent.putExtra("Object", jsonArray.getJSONObject(pos).toString());
        startActivity(intent);
    }

    @Override
    public void onItemClick(View v) {
        try {
            // The row's layout position indexes jsonArray; for example, the third row gives 2. A
            // view outside the list gives -1, and getJSONObject then throws, which is caught
            // below.
            openDetail(service_list.getChildLayoutPosition(v));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onButtonClick(View v, int position) throws JSONException {
        // A JSONException from a bad position propagates to the caller here, unlike in
        // onItemClick, which catches it.
        openDetail(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
