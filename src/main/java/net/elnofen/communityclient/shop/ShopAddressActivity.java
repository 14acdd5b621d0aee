/*
 * Lists the user's saved shop addresses from the server and reacts to a tapped row in one of two
 * modes taken from the intent. In choose mode the tapped address is returned to the caller and the
 * screen closes; in edit mode it is opened in NewShopAddressActivity. The list is fetched again
 * each time the screen restarts, so adds and edits made in that activity appear on return.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.shop.Bean.ShopAddressBean;
import net.elnofen.communityclient.shop.adapter.ShopAddressAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAddressActivity extends BaseActivity implements View.OnClickListener, OnOrderClickListener {

    /**
     * Mode values for the "type" extra; a caller that sends none gets TYPE_EDIT.
     */
    public static int TYPE_CHOOSE = 1;
    public static int TYPE_EDIT = 2;
    private ImageView img_back;
    private RelativeLayout rl_add;
    private Context context;
    private RecyclerView address_list;
    private ShopAddressAdapter shopAddressAdapter;
    private List<ShopAddressBean> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_address);
        context = this;
        init();
        initList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initList();
    }

    public void init(){
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        address_list =(RecyclerView) findViewById(R.id.address_list);
        address_list.setNestedScrollingEnabled(false);

        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        rl_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.img_back){
            finish();
        }else if(id==R.id.rl_add){
            startActivity(new Intent(context,NewShopAddressActivity.class));
        }
    }

    public void initList(){
        GetRequest request = OkGo.get(Urls.getInstance().ADDRESS_LIST).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("获取地址列表", jsonObject.toString());
                    if (jsonObject.getInt("status") == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        Gson gson = new Gson();
                        // Each reply replaces list and a new adapter is attached, so the rows
                        // always match the latest server data.
                        list = gson.fromJson(data.toString(), new TypeToken<List<ShopAddressBean>>(){}.getType());
                        shopAddressAdapter = new ShopAddressAdapter(list,context,ShopAddressActivity.this);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
                        address_list.setAdapter(shopAddressAdapter);
                        address_list.setLayoutManager(linearLayoutManager);
                    }else if(jsonObject.getInt("status")!=505){
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(View v) {
        // The tapped row's adapter position indexes list directly, since the adapter was built on
        // that same list.
        int adapterPosition = address_list.getChildAdapterPosition(v);
        int type = getIntent().getIntExtra("type",TYPE_EDIT);
        if(type==TYPE_CHOOSE){
            Intent intent = new Intent();
            intent.putExtra("address",list.get(adapterPosition));
            // Result code 1001 matches the request code SettlementActivity uses; the address goes
            // back as a Serializable extra.
            setResult(1001,intent);
            finish();
        }else if(type==TYPE_EDIT){
            Intent intent = new Intent(context,NewShopAddressActivity.class);
            intent.putExtra("address",list.get(adapterPosition));
            startActivity(intent);
        }

    }

    @Override
    public void onButtonClick(View v, int position) throws JSONException {

    }
}
