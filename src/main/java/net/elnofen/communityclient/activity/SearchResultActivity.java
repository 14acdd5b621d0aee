/*
 * Lists stores that match a keyword and category passed in the intent. init picks an enabled
 * location provider. search asks the store-list endpoint for the first page and shows the results,
 * or an empty view when none come back. A tap clears the cart and opens StoreActivity for category
 * 1, or HsStoreActivity otherwise. It also saves the chosen store's id and name in the "sp"
 * preferences, which PreOrderActivity later reads as its defaults.
 */
package net.elnofen.communityclient.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.Bean.CartDao;
import net.elnofen.communityclient.Bean.StoreBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OnItemClickListener;
import net.elnofen.communityclient.adapter.StoreListAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener,OnItemClickListener {


    private RelativeLayout rl_back;
    private RelativeLayout rl_empty;
    private RecyclerView store_list;

    /**
     * Holds the stores received so far; onItemClick maps a tapped row's position to its entry.
     */
    List<StoreBean> list = new ArrayList<>();
    private StoreListAdapter storeListAdapter;

    private LocationManager locationManager;
    String locationProvider;
    /**
     * Read from the intent in search, then used in onItemClick to choose the store screen.
     */
    private int category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        init();
        search();

    }

    public void init() {
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        rl_empty = findViewById(R.id.rl_empty);
        store_list = findViewById(R.id.store_list);

        //获取地理位置管理器
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Stays null when neither GPS nor network is enabled, and search then skips the location
        // request.
        locationProvider = null;
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        // GPS is preferred; network is used only when GPS is not among the enabled providers.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
        }
    }

    public void search(){
        // A missing extra gives category 0, which leads to HsStoreActivity on a tap.
        category = getIntent().getIntExtra("category",0);
        //获取Location
        // Asked only with an enabled provider and the location permission, else it throws.
        if (locationProvider != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.getLastKnownLocation(locationProvider);
        // The query sends the keyword, the category and coordinates from the intent extras, with
        // 0.0 when they are absent. It asks only for page 1 with 10 items.
        OkGo.<String>get(Urls.getInstance().HOMESTORELIST)
                .params("category",category)
                .params("content",getIntent().getStringExtra("keywords"))
                .params("pageNum",1)
                .params("pageSize",10)
                .params("lon",getIntent().getDoubleExtra("lon",0.0))
                .params("lat",getIntent().getDoubleExtra("lat",0.0))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            if (jsonObject.getInt("status") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("list");
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<StoreBean>>() {
                                }.getType();
                                List<StoreBean> list1 = gson.fromJson(jsonArray.toString(), type);
                                // Results are appended to list, and a new adapter is set on each
                                // response.
                                list.addAll(list1);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SearchResultActivity.this, RecyclerView.VERTICAL, false);
                                store_list.setLayoutManager(linearLayoutManager);
                                storeListAdapter = new StoreListAdapter(list, SearchResultActivity.this, SearchResultActivity.this);
                                store_list.setAdapter(storeListAdapter);
                                // The empty view shows only when no store came back.
                                rl_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                Toast.makeText(SearchResultActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View v) {
        // Clearing the cart first means the next store starts with an empty cart.
        CartDao.deleteAll();
        // The row's adapter position indexes into list.
        final int index = store_list.getChildLayoutPosition(v);
        Intent intent;
        // Only category 1 opens StoreActivity; every other value opens HsStoreActivity.
        if(category == 1){
            intent = new Intent(SearchResultActivity.this, StoreActivity.class);
        }else {
            intent = new Intent(SearchResultActivity.this, HsStoreActivity.class);
        }
        intent.putExtra("total_star",list.get(index).getTotal_star());
        intent.putExtra("mon_order_num",list.get(index).getMon_order_num());
        startActivity(intent);
        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The store id and name stored here are the defaults that PreOrderActivity reads when no
        // intent extra overrides them.
        editor.putString("storeID", list.get(index).getId());
        editor.putString("storeName", list.get(index).getStore_name());
        editor.apply();
    }
}
