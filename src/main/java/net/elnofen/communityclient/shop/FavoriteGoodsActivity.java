/*
 * Lists the user's favourite goods, lets them tick entries and remove them from favourites, and
 * opens the detail screen for goods that are on sale. initList fetches the list once, parses it
 * with Gson into the list field and builds the adapter around that same list. Ticks made through
 * onCheckChange or the select-all box therefore change the objects the adapter draws. The manage
 * toggle shows the bar with the select-all box and the delete button. deleteFavorite sends one
 * unfavourite request per ticked entry, and each success removes that entry from the shared list
 * and redraws the view.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.shop.Bean.FavoriteBean;
import net.elnofen.communityclient.shop.adapter.FavoriteGoodsAdapter;
import net.elnofen.communityclient.shop.adapter.OnFavoriteChangeListener;
import net.elnofen.communityclient.shop.fragment.ShopDetailActivity;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteGoodsActivity extends BaseActivity implements View.OnClickListener, OnFavoriteChangeListener {
    private Context context;
    private ImageView img_back;
    private TextView tv_manage;
    private RecyclerView favorite_list;
    private RelativeLayout ll_manage;
    /**
     * Filled only when the list request succeeds, and shared with the adapter; it is null until
     * then, so the select-all box, the delete button and the adapter callbacks must not run before
     * the first load completes.
     */
    private List<FavoriteBean> list;
    /**
     * True while the manage bar is shown and the adapter draws check boxes; only the tv_manage
     * branch of onClick flips it.
     */
    private boolean in_manage = false;
    private CheckBox cb_all;
    private Button btn_delete;
    private FavoriteGoodsAdapter favoriteGoodsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_goods);
        context = this;
        init();
        initList();
    }

    public void init() {
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_manage = findViewById(R.id.tv_manage);
        tv_manage.setOnClickListener(this);
        ll_manage = findViewById(R.id.ll_manage);
        favorite_list = findViewById(R.id.favorite_list);
        cb_all = findViewById(R.id.cb_all);
        // Ticking or clearing the select-all box sets the choose flag of every entry to match,
        // then redraws all rows so their check boxes follow.
        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_all.isChecked()) {
                    for (FavoriteBean bean : list) {
                        bean.setChoose(true);
                    }
                } else {
                    for (FavoriteBean bean : list) {
                        bean.setChoose(false);
                    }
                }
                favoriteGoodsAdapter.notifyDataSetChanged();
            }
        });
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_manage:
                // in_manage, the bar visibility, the label text and the adapter's check-box flag
                // change together and must stay in step. Before the list has loaded there is
                // nothing to manage.
                if (favoriteGoodsAdapter == null) {
                    break;
                }
                if (in_manage) {
                    ll_manage.setVisibility(View.GONE);
                    tv_manage.setText("管理");
                    in_manage = false;
                    favoriteGoodsAdapter.setShow_check_box(false);
                } else {
                    ll_manage.setVisibility(View.VISIBLE);
                    tv_manage.setText("退出");
                    in_manage = true;
                    favoriteGoodsAdapter.setShow_check_box(true);
                }
                favoriteGoodsAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_delete:
                deleteFavorite();
                break;
        }
    }

    /**
     * Requests the favourites once; on status 200 the data array becomes the list, and a new
     * adapter and a vertical layout manager are attached. Status 505 is dropped silently, any
     * other status shows the server message, and a body that is not valid JSON is only logged.
     */
    public void initList() {
        OkGo.<String>get(Urls.getInstance().FAVORITE_LIST)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject jb = new JSONObject(result);
                            Log.d("收藏列表", jb.toString());
                            if (jb.getInt("status") == 200) {
                                JSONArray ja = jb.getJSONArray("data");
                                Gson gson = new Gson();
                                // The TypeToken carries the generic List<FavoriteBean> type, so
                                // Gson builds bean objects rather than plain maps.
                                list = gson.fromJson(ja.toString(), new TypeToken<List<FavoriteBean>>() {
                                }.getType());
                                // The activity is passed in as the listener, so row check boxes
                                // and row clicks call back into onCheckChange and onFavoriteClick.
                                favoriteGoodsAdapter = new FavoriteGoodsAdapter(list, context, FavoriteGoodsActivity.this);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                favorite_list.setAdapter(favoriteGoodsAdapter);
                                favorite_list.setLayoutManager(linearLayoutManager);
                            } else if (jb.getInt("status") != 505) {
                                Toast.makeText(context, jb.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Walks the list by index and starts one request per ticked entry. Removal waits for each
     * response, so every index is still valid when delete reads it. With entries A, B and C where
     * A and C are ticked, two requests go out, for A at index 0 and for C at index 2.
     */
    public void deleteFavorite() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChoose()) {
                delete(list.get(i).getId(), i);
            }
        }
    }

    //取消收藏
    public void delete(String id, final int position) {
        // keep the item itself, earlier removals shift the indices
        final FavoriteBean bean = list.get(position);
        OkGo.<String>get(Urls.getInstance().FAVORITE_DISLIKE + "/" + id)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject jb = new JSONObject(result);
                            Log.d("取消收藏", jb.toString());
                            if (jb.getInt("status") == 200) {
                                Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
                                list.remove(bean);
                                favoriteGoodsAdapter.notifyDataSetChanged();
                            } else if (jb.getInt("status") != 505) {
                                Toast.makeText(context, jb.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    public void onCheckChange(boolean isChecked, int position) {
        list.get(position).setChoose(isChecked);
        boolean all_checked = true;
        for (FavoriteBean bean : list) {
            if (!bean.isChoose()) {
                all_checked = false;
            }
        }
        cb_all.setChecked(all_checked);
    }

    @Override
    public void onFavoriteClick(View v, int position) {
        if (list.get(position).getIsOnSale() == 1) {
            int index = favorite_list.getChildAdapterPosition(v);
            Intent intent = new Intent(context, ShopDetailActivity.class);
            intent.putExtra("goods_id", list.get(index).getId());
            startActivity(intent);
        }
    }
}
