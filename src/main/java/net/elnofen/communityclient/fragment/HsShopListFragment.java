/*
 * Loads the goods of the store whose id is saved under "storeID" and lists them in a vertical
 * RecyclerView. onCreateView finds goods_list first and only then starts the request, because the
 * asynchronous callback sets the layout manager and adapter on that view. Each good is wrapped
 * with a starting count of 0 in the shared list field, which the adapter and onItemClick both read
 * by index. Tapping an item opens HsGoodDetailActivity with that good's fields passed as intent
 * extras.
 */
package net.elnofen.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elnofen.communityclient.Bean.GoodsBean;
import net.elnofen.communityclient.Bean.GoodsListBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.HsGoodDetailActivity;
import net.elnofen.communityclient.activity.StoreActivity;
import net.elnofen.communityclient.adapter.HsGoodsListAdaper;
import net.elnofen.communityclient.adapter.OnGoodsClickListener;
import net.elnofen.communityclient.utils.Urls;
import net.elnofen.communityclient.view.MyPopupWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HsShopListFragment extends BaseFragment implements OnGoodsClickListener, View.OnClickListener, StoreActivity.MyOnTouchListener {
    private List<GoodsListBean> list = new ArrayList<>();
    private RecyclerView goods_list;
    private RecyclerView bottom_list;
    private HsGoodsListAdaper hsGoodsListAdaper;
    private MyPopupWindow popuPhoneW;
    private View popview;
    private float total_price = 0;

    private Map<GoodsBean, Integer> map = new HashMap<>();
    private int show = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_housekeep_list, container, false);
        // Sets the soft input mode on the host activity's window, so it also affects any other
        // content sharing that window, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init(v);
        initData();
        return v;
    }

    public void init(View v) {
        goods_list = (RecyclerView) v.findViewById(R.id.goods_list);
    }

    public void initData() {
        // With no saved store id, the default empty string is sent as StoreId and the server's
        // reply decides what happens.
        SharedPreferences sp = getContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
        String id = sp.getString("storeID", "");
        OkGo.<String>get(Urls.getInstance().PROVIDERCOMM)
                .tag(this)
                .params("StoreId", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject json = new JSONObject(result);
                            Log.d("商家列表信息",json.toString());
                            // Any other status shows the server's message as a toast. A body that
                            // is not JSON, or that lacks status, data or message, lands in the
                            // catch block and nothing changes on screen.
                            if (json.getInt("status") == 200) {
                                JSONArray array = json.getJSONArray("data");
                                // A data array holding a single null, serialized as "[null]",
                                // counts as no goods: no adapter is built and the list keeps
                                // whatever it already held. An empty array "[]" still passes and
                                // builds an adapter over an empty list.
                                if (!array.toString().equals("[null]")) {
                                    Gson gson = new Gson();
                                    List<GoodsBean> list2 = gson.fromJson(array.toString(), new TypeToken<List<GoodsBean>>() {
                                    }.getType());
                                    // Every good starts with a count of 0. The field list is
                                    // emptied first, so a second call does not add to the items
                                    // already loaded.
                                    list.clear();
                                    for (GoodsBean goodsBean : list2) {
                                        list.add(new GoodsListBean(goodsBean, 0));
                                    }

                                    // A new adapter and layout manager are created on every
                                    // successful load, and the adapter gets this fragment as its
                                    // OnGoodsClickListener.
                                    hsGoodsListAdaper = new HsGoodsListAdaper(list, getContext(), HsShopListFragment.this);
                                    LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                                    goods_list.setLayoutManager(llm);
                                    goods_list.setAdapter(hsGoodsListAdaper);

                                }
                            } else {
                                Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void handleCallBack(Message msg) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // The index comes from the clicked view's layout position in goods_list, not from the
        // position argument. It is used both to read from list and as the "position" extra.
        int i = goods_list.getChildLayoutPosition(view);
        Intent intent = new Intent(getContext(), HsGoodDetailActivity.class);
        intent.putExtra("key", list.get(i).getGoodsBean().getCommodityId());
        intent.putExtra("position", i);
        // total_price is sent as the field currently holds it. These keys, including the
        // "montyhsale" spelling, are the names HsGoodDetailActivity has to read them by.
        intent.putExtra("total_price", total_price);
        intent.putExtra("name", list.get(i).getGoodsBean().getName());
        intent.putExtra("remark", list.get(i).getGoodsBean().getRemark());
        intent.putExtra("montyhsale",list.get(i).getGoodsBean().getMonthly_sales());
        intent.putExtra("price", list.get(i).getGoodsBean().getUnitPrice());
        intent.putExtra("unit", list.get(i).getGoodsBean().getUnit());
        intent.putExtra("img_head", list.get(i).getGoodsBean().getHeadImage());
        startActivity(intent);


    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPlus(View view, int position, TextView total_count, ImageView plus) {

    }

    @Override
    public void onMinus(View v, int position, TextView total_count, ImageView plus) {

    }

    @Override
    public boolean onTouch(MotionEvent ev) {
        return false;
    }
}
