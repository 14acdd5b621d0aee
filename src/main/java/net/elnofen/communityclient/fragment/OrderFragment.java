/*
 * Hosts the orders tab. Two child fragments, DsOrderFragment and HsOrderFragment, share one
 * container, and tapping tv_twitch or img_twitch hides the visible one and shows or adds the
 * other. init registers the fragment with EventBus and adds DsOrderFragment, and onDestroy
 * unregisters it. initData treats a non-empty stored secretKey as logged in and shows ll_unlogin
 * otherwise. It posts an EventBean when the user first becomes logged in.
 */
package net.elnofen.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.Bean.EventBean;
import net.elnofen.communityclient.Bean.OrderBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.LoginActivity;
import net.elnofen.communityclient.adapter.OrderListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView order_list;
    private OrderListAdapter orderListAdapter;
    private List<OrderBean> list = new ArrayList<>();
    private String type = "1";
    private int page = 1;
    private boolean hasNextPage;
    private LinearLayout ll_unlogin;
    private Button btn_login;
    private TextView tv_twitch;
    private ImageView img_twitch;
    /**
     * This is 1 while the delivery list is in front and 2 while the housekeeping list is. It
     * starts at 1 because init adds DsOrderFragment, and the next tap reads it to pick which
     * fragment to show.
     */
    private int category = 1;
    FragmentManager fm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order, container, false);
        init(v);
        initData(type, page);
        return v;
    }

    public void init(View v) {
        // Paired with the unregister in onDestroy; a recreated view does not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        order_list = (RecyclerView) v.findViewById(R.id.order_list);
        ll_unlogin = v.findViewById(R.id.ll_unlogin);
        btn_login = v.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
        tv_twitch = v.findViewById(R.id.tv_twitch);
        tv_twitch.setOnClickListener(this);
        img_twitch = v.findViewById(R.id.img_twitch);
        img_twitch.setOnClickListener(this);
        //开启碎片事务
        fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        //查找配送订单碎片
        dsOrderFragment = (DsOrderFragment) (fm.findFragmentByTag("dsOrder"));
        if (dsOrderFragment == null) {
            //未添加配送订单碎片,就创建
            dsOrderFragment = new DsOrderFragment();
            ft.add(R.id.fragment_view, dsOrderFragment, "dsOrder");
        }
        //提交事务
        ft.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBean event) {
        // This fragment also receives the EventBean it posts itself. initData hides ll_unlogin
        // before posting, so this nested call finds it GONE and does not post again.
        page = 1;
        initData(type, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView already ran initData, so the first display checks twice. Returning from
        // LoginActivity after a log in takes the hide-and-post path here.
        initData(type, page);
    }

    /**
     * Shows ll_unlogin while no one is logged in; after a log in it hides it and reloads the lists.
     */
    public void initData(String type, int page) {
        boolean logged = !getContext().getSharedPreferences("sp", Context.MODE_PRIVATE).getString("secretKey", "").equals("");
        if (!logged) {
            ll_unlogin.setVisibility(View.VISIBLE);
        } else if (ll_unlogin.getVisibility() == View.VISIBLE) {
            ll_unlogin.setVisibility(View.GONE);
            EventBus.getDefault().post(new EventBean());
        }
    }

    @Override
    public void handleCallBack(Message msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    DsOrderFragment dsOrderFragment;
    HsOrderFragment hsOrderFragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_twitch:
            case R.id.tv_twitch:
                if (category == 1) {
                    FragmentTransaction ft = getFragmentTransaction();
                    if (hsOrderFragment == null) {
                        // The new fragment is not stored in hsOrderFragment. The next
                        // getFragmentTransaction finds it by its "hsOrder" tag, and that lookup is
                        // what stops a second one being added.
                        ft.add(R.id.fragment_view, new HsOrderFragment(), "hsOrder");
                    } else {
                        ft.show(hsOrderFragment);
                    }
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                    category = 2;
                    // The label names the list now shown: "家政订单" (housekeeping orders) here,
                    // "配送订单" (delivery orders) in the other branch.
                    tv_twitch.setText("家政订单");
                } else {
                    FragmentTransaction ft = getFragmentTransaction();
                    if (dsOrderFragment == null) {
                        ft.add(R.id.fragment_view, new DsOrderFragment(), "dsOrder");
                    } else {
                        ft.show(dsOrderFragment);
                    }
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                    category = 1;
                    tv_twitch.setText("配送订单");
                }
                break;
        }
    }

    /**
     * Refreshes both fields by tag, hides whichever fragments exist, and returns the transaction
     * uncommitted. The caller adds or shows one fragment and then commits.
     */
    protected FragmentTransaction getFragmentTransaction() {
        //开启事务
        FragmentManager fm = this.getChildFragmentManager();
        hsOrderFragment = (HsOrderFragment) (fm.findFragmentByTag("hsOrder"));
        dsOrderFragment = (DsOrderFragment) (fm.findFragmentByTag("dsOrder"));
        FragmentTransaction ft = fm.beginTransaction();
        //隐藏其它碎片
        if (hsOrderFragment != null) {
            ft.hide(hsOrderFragment);
        }
        if (dsOrderFragment != null) {
            ft.hide(dsOrderFragment);
        }
        return ft;
    }
}
