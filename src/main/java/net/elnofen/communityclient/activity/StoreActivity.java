/*
 * Shows one store. init reads the store id and any score passed by the launching intent, then
 * initData fetches STOREINFO. On status 200 it keeps the data object, sets the title and the
 * collect label, and then builds the tabs. Fragments reach that object through getStore. A tap on
 * the collect label sends the opposite of the current state to COLLECTIONSTORE, and the flag and
 * label change only after that endpoint answers ResultCode 200.
 */
package net.elnofen.communityclient.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.StoreContent;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.fragment.CommentFragment;
import net.elnofen.communityclient.fragment.ShopFragment;
import net.elnofen.communityclient.fragment.ShopListFragment;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One delivery store: its goods, reviews and details in tabs, and the collect toggle. The store id
 * is sp `storeID`; the tabs are built once STOREINFO has answered, because the fragments read
 * getStore() when their views are created.
 */
public class StoreActivity extends BaseActivity implements StoreContent, View.OnClickListener {

    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    private RelativeLayout rl_back;
    private TextView tv_title;
    private TextView tv_collect;
    private TextView tv_score;
    private TabLayout tab_layout;
    private ViewPager2 view_pager;
    private String storeId;
    /**
     * Starts as an empty object rather than null, so getStore never returns null, even before
     * STOREINFO answers or when it fails.
     */
    private JSONObject store = new JSONObject();
    /**
     * Mirrors the server's isCollection value; onClick sends its negation, and it changes only
     * after a confirmed answer.
     */
    private boolean collected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        init();
        initData();
    }

    public void init() {
        // Falls back to an empty id when nothing was stored, and the requests still send that
        // value.
        storeId = getSharedPreferences("sp", Context.MODE_PRIVATE).getString("storeID", "");
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_collect.setOnClickListener(this);
        tv_score = (TextView) findViewById(R.id.tv_score);
        // Score and monthly sales come only from the intent; without total_star the line keeps the
        // visibility set in the layout. Example: total_star 4.5f and mon_order_num 120 give "评分
        // 4.5    月售 120", and a missing mon_order_num shows 0.
        if (getIntent().hasExtra("total_star")) {
            tv_score.setText("评分 " + getIntent().getFloatExtra("total_star", 0)
                    + "    月售 " + getIntent().getIntExtra("mon_order_num", 0));
            tv_score.setVisibility(View.VISIBLE);
        }
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        view_pager = (ViewPager2) findViewById(R.id.view_pager);
    }

    public void initData() {
        OkGo.<String>get(Urls.getInstance().STOREINFO)
                .tag(this)
                .params("storeId", storeId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("商家信息", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                // getJSONObject throws when data is missing or not an object, and
                                // that skips the title and the tabs; optString and optBoolean fall
                                // back to empty text and false instead.
                                store = jsonObject.getJSONObject("data");
                                tv_title.setText(store.optString("store_name"));
                                collected = store.optBoolean("isCollection", false);
                                showCollect();
                                // Runs only on a successful answer, and initData is called only
                                // from onCreate, so the adapter is set at most once per activity
                                // instance.
                                initTabs();
                            } else {
                                Toast.makeText(StoreActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Protected, like createTab. The array length sets both the page count and the offscreen
     * limit, and each title labels the tab at the same index.
     */
    protected String[] tabTitles() {
        return new String[]{"商品", "评价", "商家"};
    }

    /**
     * Every position past 1 falls to default, so this must stay in step with tabTitles; with three
     * titles, position 2 gives a ShopFragment.
     */
    protected Fragment createTab(int position) {
        switch (position) {
            case 0:
                return new ShopListFragment();
            case 1:
                return new CommentFragment();
            default:
                return new ShopFragment();
        }
    }

    private void initTabs() {
        final String[] titles = tabTitles();
        // A limit of length minus one keeps all pages alive; with three titles the limit is 2, so
        // all three fragments are created and kept. ViewPager2 accepts only positive limits or its
        // default of -1, so tabTitles needs at least two entries.
        view_pager.setOffscreenPageLimit(titles.length - 1);
        // Passing the activity ties the fragments' lifecycle to it; createFragment is called on
        // demand for each position and delegates to createTab.
        view_pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return createTab(position);
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });
        // attach must follow setAdapter, because the mediator reads the adapter when attaching and
        // then creates one tab for each item, titled by position.
        new TabLayoutMediator(tab_layout, view_pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(titles[position]);
            }
        }).attach();
    }

    private void showCollect() {
        tv_collect.setText(collected ? "已收藏" : "收藏");
    }

    public void setCollect(final boolean isCollection) {
        // The token goes in the query string, while storeId and isCollection are sent as form
        // parameters.
        OkGo.<String>post(Urls.getInstance().COLLECTIONSTORE + "?appToken=" + CommunityClientApplication.token)
                .params("storeId", storeId)
                .params("isCollection", isCollection)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            // The body is a JSON text wrapped in quotes, with escaped characters.
                            // Dropping the first and last character removes the quotes, and
                            // replaceAll deletes every backslash, including any inside values.
                            // Example: "{\"ResultCode\":200}" becomes {"ResultCode":200}. A body
                            // shorter than two characters throws StringIndexOutOfBoundsException,
                            // which is not a JSONException.
                            result = result.substring(1, result.length() - 1);
                            result = result.replaceAll("\\\\", "");
                            JSONObject jsonObject = new JSONObject(result);
                            Log.d("收藏商家", jsonObject.toString());
                            // This endpoint answers with ResultCode and ResultValue, not the
                            // status and message keys that STOREINFO uses.
                            if (jsonObject.getInt("ResultCode") == 200) {
                                // Stores the requested value, because the answer is read only for
                                // its code, not for a new state.
                                collected = isCollection;
                                showCollect();
                                Toast.makeText(StoreActivity.this, isCollection ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(StoreActivity.this, jsonObject.getString("ResultValue"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the field itself, not a copy, so a fragment's changes to it are visible here; before
     * STOREINFO succeeds it is the empty initial object.
     */
    @Override
    public JSONObject getStore() {
        return store;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_collect:
                // Sends the negation of the current state; several taps before an answer all send
                // the same value, because collected has not changed yet.
                setCollect(!collected);
                break;
        }
    }
}
