/*
 * Loads the cart from the server as a list of stores, each holding cart items, and lets the user
 * tick items, change counts, delete ticked items and go to settlement for one store. onCreateView
 * registers the fragment with EventBus and loads the list. Any CartRefresh event reloads it on the
 * main thread, and onDestroy unregisters the fragment. Each load replaces the shared `list` and
 * builds a new ShopCartAdapter. The adapter reports taps through the OnCartListener methods, which
 * edit the check flags in that list and redraw. Replies are JSON with a `status` field: 200 is
 * success, and other codes either show the login panel (505 on load) or show the server's
 * `message`.
 */
package net.elnofen.communityclient.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.LoginActivity;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.fragment.BaseFragment;
import net.elnofen.communityclient.shop.Bean.CartBean;
import net.elnofen.communityclient.shop.Bean.CartRefresh;
import net.elnofen.communityclient.shop.SettlementActivity;
import net.elnofen.communityclient.shop.adapter.OnCartListener;
import net.elnofen.communityclient.shop.adapter.ShopCartAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartFragment extends BaseFragment implements View.OnClickListener, OnCartListener {
    private RecyclerView cart_list;
    private Context context;
    private ShopCartAdapter shopCartAdapter;
    /**
     * Indexed by the adapter callbacks as list[position] for a store and getCarts()[option] for an
     * item in it. It is replaced on each successful load, so positions are only valid for the
     * latest load.
     */
    private List<CartBean> list = new ArrayList<>();
    private ImageView img_back;
    private TextView tv_delete;
    private RelativeLayout rl_empty;
    private RelativeLayout rl_unlogin;
    private Button btn_login;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_cart, container, false);
        // This context is used for the adapter, the layout manager and the toasts.
        context=getActivity().getBaseContext();
        EventBus.getDefault().register(this);
        createProgressBar(context,getActivity());
        init(view);

        // A null or empty elderly id shows the login panel instead of the list and empty view. The
        // list request below still runs, and a 200 reply then sets the list or empty view without
        // hiding this panel.
        if (CommunityClientApplication.myInfo.getElderlyId() == null ||
                CommunityClientApplication.myInfo.getElderlyId().equals("")) {
            rl_unlogin.setVisibility(View.VISIBLE);
            cart_list.setVisibility(View.GONE);
            rl_empty.setVisibility(View.GONE);
        }

        initList();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CartRefresh refresh) {
        initList();
    }


    /**
     * Must run before initList and the login check, because both read these view fields.
     */
    public void init(View view){
        cart_list=view.findViewById(R.id.cart_list);
        img_back=view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_delete=view.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        rl_empty=view.findViewById(R.id.rl_empty);
        btn_login=view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        rl_unlogin=view.findViewById(R.id.rl_unlogin);

    }


    //页面效果控制
    public void onClick(View v) {
        // Back closes the host activity. Delete sends every ticked item in all stores. Login opens
        // LoginActivity and closes the host activity.
        switch (v.getId()){
            case R.id.img_back:
                getActivity().finish();
                break;
            case R.id.tv_delete:
                deleteCart();
                break;
            case R.id.btn_login:
                Intent registeredIntent = new Intent(getContext(), LoginActivity.class);
                startActivity(registeredIntent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void handleCallBack(Message message) {

    }

    @Override
    public void onItemClick(View view) {

    }


    //查询购物车列表
    public void initList(){
        // Plain GET with no parameters, tagged with this fragment. Views are updated only from
        // onSuccess, and a network error has no handler here, so the previous list stays on
        // screen.
        OkGo.<String>get(Urls.getInstance().CART_LIST)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("查询购物车列表", jsonObject.toString());
                            if(jsonObject.getInt("status")==200){
                                JSONArray data=jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                // Gson maps the `data` array onto CartBean objects. The adapter
                                // and layout manager are then rebuilt from scratch, so any local
                                // check state from before is dropped.
                                list = gson.fromJson(data.toString(), new TypeToken<List<CartBean>>() {
                                }.getType());
                                // A 200 reply with an empty array shows the empty view and hides
                                // the list.
                                if (list.size() > 0) {
                                    rl_empty.setVisibility(View.GONE);
                                    cart_list.setVisibility(View.VISIBLE);
                                } else {
                                    rl_empty.setVisibility(View.VISIBLE);
                                    cart_list.setVisibility(View.GONE);
                                }
                                shopCartAdapter=new ShopCartAdapter(context,ShopCartFragment.this,list);
                                LinearLayoutManager lm=new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
                                cart_list.setAdapter(shopCartAdapter);
                                cart_list.setLayoutManager(lm);
                            }else if(jsonObject.getInt("status")==505){
                                rl_unlogin.setVisibility(View.VISIBLE);
                                cart_list.setVisibility(View.GONE);
                                rl_empty.setVisibility(View.GONE);
                            }else{
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onStoreCheck(boolean isCheck, int position) {
        // Ticking a store copies its state to every item of that store. The all-check flag is left
        // untouched, and the whole adapter is redrawn.
        list.get(position).setStore_check(isCheck);
        if(isCheck){
            for(CartBean.CartsDTO dto : list.get(position).getCarts())
                dto.setChoose(true);
        }else {
            for(CartBean.CartsDTO dto : list.get(position).getCarts())
                dto.setChoose(false);
        }
        shopCartAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAllCheck(boolean isCheck, int position) {
        // This works like onStoreCheck but sets the all-check flag, leaving the store flag as it
        // was. Every item of the store at `position` gets the same chosen state.
        list.get(position).setAll_check(isCheck);
        if(isCheck){
            for(CartBean.CartsDTO dto : list.get(position).getCarts())
                dto.setChoose(true);
        }else {
            for(CartBean.CartsDTO dto : list.get(position).getCarts())
                dto.setChoose(false);
        }
        shopCartAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSettleButton(View view, int position, String total_goods) {
        // Builds a JSON-style id array for one store, using only items that are both on sale
        // (isOnSale == 1) and chosen. For example, chosen items 12 (on sale), 15 (not on sale) and
        // 20 (on sale) give "[12,20," before trimming.
        StringBuilder id_list=new StringBuilder();
        id_list.append("[");
        for(CartBean.CartsDTO dto:list.get(position).getCarts()){
            if(dto.getGoods().getIsOnSale()==1&&dto.getChoose())
                id_list.append(dto.getId()+",");
        }
        // A length under 2 means only "[" was written, so no item qualified. The user gets a toast
        // and no screen opens.
        if(id_list.length()<2) {
            Toast.makeText(context, "请选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        // Removes the trailing comma, giving "[12,20" and then "[12,20]" after the bracket.
        id_list.deleteCharAt(id_list.lastIndexOf(","));
        id_list.append("]");
        Log.d("prepare: ",id_list.toString());
        Intent intent = new Intent(context, SettlementActivity.class);
        intent.putExtra("id_list",id_list.toString());
        // The store id comes from the cart data and total_goods is passed through unchanged from
        // the adapter, so this fragment does no price calculation.
        intent.putExtra("storeId",list.get(position).getStoreId());
        intent.putExtra("total_goods",total_goods);
        startActivity(intent);
    }

    @Override
    public void onGoodCheckChange(boolean isCheck, int position, int option) {
        list.get(position).getCarts().get(option).setChoose(isCheck);
        //同步按钮状态
        boolean all_check=true;
        boolean store_check=false;
        for(CartBean.CartsDTO dto:list.get(position).getCarts()){
            if(dto.getChoose())
                store_check=true;
            else
                all_check=false;
        }
        if(all_check)
            list.get(position).setAll_check(all_check);
        else
            list.get(position).setAll_check(false);
        if(store_check)
            list.get(position).setStore_check(store_check);
        else
            list.get(position).setStore_check(false);
        // The redraw is posted rather than called directly, so it runs after the current callback.
        // RecyclerView rejects adapter notifications made while it is computing a layout.
        cart_list.post(new Runnable() {
            @Override
            public void run() {
                shopCartAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCountChange(String id, String count, int position, int option) {
        // The progress bar is stopped in both onSuccess and onError.
        showProgressBar();
        final CartBean.CartsDTO cart = list.get(position).getCarts().get(option);
        // The id and new count go in the path. For example, id "7" and count "3" call CART_UPDATE
        // + "/7/3". The local count changes only after a 200 reply.
        OkGo.<String>put(Urls.getInstance().CART_UPDATE+"/"+id+"/"+count)
                .tag(ShopCartFragment.this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        stopProgressBar();
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("修改数量", jsonObject.toString());
                            if(jsonObject.getInt("status")==200){
                                // The item itself was kept, since a reload meanwhile replaces the
                                // list and its indexes.
                                cart.setCount(Integer.parseInt(count));
                                shopCartAdapter.notifyDataSetChanged();
                            }else if(jsonObject.getInt("status")==505){

                            }else{
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On a network failure the displayed count is not changed back here. The
                        // item keeps whatever the adapter shows, while the stored count keeps its
                        // old value.
                        Toast.makeText(context, "网络不给力啊", Toast.LENGTH_LONG).show();
                        stopProgressBar();
                    }
                });
    }


    //从购物车列表中删除
    public void deleteCart(){
        // Unlike settlement, this collects chosen items from every store whether or not they are
        // on sale. It uses the same "[id,id]" format and the same empty-selection toast.
        StringBuilder id_list=new StringBuilder();
        id_list.append("[");
        for(CartBean sto:list) {
            for (CartBean.CartsDTO dto : sto.getCarts()) {
                if (dto.getChoose()) {
                    id_list.append(dto.getId() + ",");
                }
            }
        }
        if(id_list.length()<2) {
            Toast.makeText(context, "请选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        id_list.deleteCharAt(id_list.lastIndexOf(","));
        id_list.append("]");
        Log.d("deleteCart: ", id_list.toString());
        // Sends the id array as the JSON body of a DELETE request.
        OkGo.<String>delete(Urls.getInstance().CART_DELETE)
                .tag(ShopCartFragment.this)
                .upJson(id_list.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("从购物车列表中删除", jsonObject.toString());
                            if(jsonObject.getInt("status")==200){
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                // On success the cart is fetched again, so the remaining items and
                                // flags come from the server.
                                initList();
                            }else if(jsonObject.getInt("status")==505){

                            }else{
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so refresh events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
