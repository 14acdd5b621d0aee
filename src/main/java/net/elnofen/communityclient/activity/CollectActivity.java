/*
 * Shows the user's collected stores in a swipeable list and lets them remove entries, either one
 * at a time with a swipe delete button or in bulk through an edit mode. initData fetches the list
 * and rebuilds the adapter; setCollect posts an un-collect request and, on success, calls initData
 * again, so every removal ends in a full reload. A 505 status from the list request starts
 * quickLogin, which logs in again from stored credentials and then retries initData. The fields
 * list, type and checkedIds are shared by the network callbacks, the adapter callbacks and the
 * click handlers.
 */
package net.elnofen.communityclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.Bean.CollectBean;
import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.CollectAdapter;
import net.elnofen.communityclient.adapter.OnCollectListener;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends BaseActivity implements OnCollectListener, View.OnClickListener {

    /**
     * Gets its layout manager and swipe menu in initSlide; its adapter is replaced on every
     * successful load.
     */
    private SwipeRecyclerView colletc_list;
    private Button btn_cancel;
    /**
     * Replaced wholesale by each successful load and handed to the new adapter, so positions
     * reported by the adapter and the swipe menu index into this field.
     */
    private List<CollectBean> list=new ArrayList<>();
    /** Store ids ticked while editing; btn_cancel removes them from the collection. */
    private List<String> checkedIds=new ArrayList<>();
    private CollectAdapter collectAdapter;
    private TextView tv_done;
    /**
     * Display mode: 0 is normal, 1 is edit mode with btn_cancel visible and tv_done reading 完成. It
     * is passed to every new adapter, so a reload keeps the current mode.
     */
    private int type=0;
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // init must run first because initSlide configures colletc_list, which init looks up; the
        // list itself only appears once initData's response arrives.
        init();
        initSlide();
        initData();
    }

    public void init(){
        colletc_list=findViewById(R.id.colletc_list);
        btn_cancel=findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        tv_done=findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to edit until the first list has arrived.
                if (collectAdapter==null) return;
                // Toggles between the two modes and redraws every row in the new mode. Leaving
                // edit mode hides btn_cancel but leaves checkedIds as it is.
                if (type==0){
                    collectAdapter.setType(1);
                    collectAdapter.notifyDataSetChanged();
                    tv_done.setText("完成");
                    btn_cancel.setVisibility(View.VISIBLE);
                    type=1;
                }else {
                    collectAdapter.setType(0);
                    collectAdapter.notifyDataSetChanged();
                    tv_done.setText("编辑");
                    btn_cancel.setVisibility(View.GONE);
                    type=0;
                }

            }
        });
        rl_back=findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initData(){
        // Sends no appToken parameter, unlike setCollect; the tag ties the request to this
        // activity so OkGo can cancel it by tag.
        OkGo.<String>get(Urls.getInstance().COLLECTIONSTORE)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject jsonObject=new JSONObject(result);
                            Log.d("收藏列表",jsonObject.toString());
                            // Only status 200 changes the screen and 505 starts quickLogin; any
                            // other status is dropped without a message.
                            if (jsonObject.getInt("status")==200){
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                Gson gson=new Gson();
                                // An empty data array gives an empty list and an empty screen; a
                                // missing data key throws JSONException, which is only printed.
                                list=gson.fromJson(jsonArray.toString(), new TypeToken<List<CollectBean>>(){}.getType());
                                // A fresh adapter is built on every load, in the mode tv_done
                                // currently shows.
                                collectAdapter=new CollectAdapter(list,CollectActivity.this,CollectActivity.this,type);
                                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(CollectActivity.this,LinearLayoutManager.VERTICAL,false);
                                colletc_list.setLayoutManager(linearLayoutManager);
                                colletc_list.setAdapter(collectAdapter);

                            }else if (jsonObject.getInt("status")==505){
                                quickLogin();
                            }
                        } catch (JSONException e) {
                            // On malformed JSON the previous list and adapter stay in place.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View v) {

    }

    /**
     * Ticks are recorded by store id rather than position, so they still name the right stores
     * after a reload replaces list. Unticking removes one matching occurrence of the id.
     */
    @Override
    public void onCancelChecked(View v, int pos, boolean isChecked) {
        if (isChecked) {
            checkedIds.add(list.get(pos).getStoreId());
        } else {
            checkedIds.remove(list.get(pos).getStoreId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Each ticked store is removed through setCollect, which reloads the list.
                for (String storeId : checkedIds) {
                    setCollect(storeId);
                }
                // Cleared as soon as the requests are sent, before any response arrives, so a
                // second press does not resend them; removals that fail are not ticked again.
                checkedIds.clear();
                break;
        }
    }

    /**
     * Installs the swipe menu and row clicks; the layout manager set here is later replaced by an
     * equivalent one in initData.
     */
    private void initSlide() {

        colletc_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        // 设置菜单创建器。
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
               SwipeMenuItem deleteItem=new SwipeMenuItem(CollectActivity.this);
               // Each row gets a single right-hand delete item whose height fills the row; the
               // width 200 is passed straight to the library.
               deleteItem.setText("删除")
                        .setBackgroundColor(getResources().getColor(R.color.red))
                        .setTextColor(Color.WHITE)
                        .setTextSize(15)
                        .setWidth(200)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        };

        // 设置菜单Item点击监听。
        OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                menuBridge.closeMenu();
                menuBridge.getDirection(); // 左侧还是右侧菜单。
                int position = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
               // Index 0 is the only menu item, the delete button, and adapterPosition picks the
               // row in list. The 以删除 toast shows at once, before the server answers; setCollect
               // shows its own toast later.
               if (position==0){
                   String storeId =list.get(adapterPosition).getStoreId();
                   setCollect(storeId);
                   Toast.makeText(CollectActivity.this, "以删除", Toast.LENGTH_SHORT).show();
               }
            }
        };

        // 菜单点击监听。
        colletc_list.setOnItemMenuClickListener(mMenuItemClickListener);
        colletc_list.setSwipeMenuCreator(swipeMenuCreator);
        colletc_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=null;
                // Only server_type_id 2 opens HsStoreActivity; 1 and every other value open
                // StoreActivity.
                if (list.get(position).getServer_type_id()==1) {
                    intent=new Intent(CollectActivity.this, StoreActivity.class);
                }else if(list.get(position).getServer_type_id()==2) {
                    intent=new Intent(CollectActivity.this, HsStoreActivity.class);
                }else {
                    intent=new Intent(CollectActivity.this, StoreActivity.class);
                }
                startActivity(intent);
                // The store id goes to the "sp" preferences under storeID instead of into the
                // intent. It is written after startActivity, and apply updates the in-memory
                // preferences at once.
                SharedPreferences preferences = getSharedPreferences("sp", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("storeID", list.get(position).getStoreId());
                editor.apply();
            }
        });
    }

    /**
     * Asks the server to un-collect one store, with isCollection false and the app token in the
     * query string. On ResultCode 200 it shows a toast and reloads through initData; otherwise it
     * shows ResultValue. Bulk removal fires several of these at once, and each success triggers
     * its own reload.
     */
    public void setCollect(String storeId){
        OkGo.<String>post(Urls.getInstance().COLLECTIONSTORE+"?appToken="+ CommunityClientApplication.token)
                .params("storeId",storeId)
                .params("isCollection",false)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            // The body arrives as a quoted JSON string with escaped quotes. The
                            // outer quotes are cut and every backslash is then removed, including
                            // any inside values. For example "{\"ResultCode\":200}" becomes
                            // {\"ResultCode\":200} and then {"ResultCode":200}.
                            result = result.substring(1, result.length() - 1);
                            result = result.replaceAll("\\\\", "");
                            JSONObject jsonObject = new JSONObject(result);
                            Log.d("商家信息", jsonObject.toString());
                            if (jsonObject.getInt("ResultCode") == 200) {
                                Toast.makeText(CollectActivity.this, "已取消收藏",Toast.LENGTH_LONG).show();
                                initData();
                            } else {
                                Toast.makeText(CollectActivity.this, jsonObject.getString("ResultValue"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Acts only when a secretKey is stored; otherwise it does nothing and the screen stays as it
     * was. It posts the saved telephone, the secretKey and the JPush registration id. On 200 it
     * stores the returned profile in CommunityClientApplication.myInfo and retries initData; on
     * any other status it shows the server's message.
     */
    @Override
    public void quickLogin() {
        SharedPreferences preferences=getSharedPreferences("sp",MODE_PRIVATE);
        if (!preferences.getString("secretKey","").equals("")){
            OkGo.<String>post(Urls.getInstance().QUICKLOGIN)
                    .params("telephone",preferences.getString("telephone",""))
                    .params("secretKey",preferences.getString("secretKey",""))
                    .params("deviceToken", JPushInterface.getRegistrationID(CollectActivity.this))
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
                                    Toast.makeText(CollectActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
