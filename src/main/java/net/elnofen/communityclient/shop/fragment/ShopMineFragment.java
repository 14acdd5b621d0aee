/*
 * Shows the shop's personal menu: order-state entries, favorites, addresses, evaluations and
 * after-sales each open their own screen, and a login overlay covers the page when no elderly id
 * is stored. onCreateView inflates the layout, keeps the context and calls init, which looks up
 * each clickable view and registers this fragment as its listener. onClick then dispatches by view
 * id. The four order-state entries and the all-orders entry all open AllOrderActivity, and each
 * order-state entry passes a different integer "type" extra.
 */
package net.elnofen.communityclient.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.LoginActivity;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.fragment.BaseFragment;
import net.elnofen.communityclient.shop.AfterSalesActivity;
import net.elnofen.communityclient.shop.AllOrderActivity;
import net.elnofen.communityclient.shop.FavoriteGoodsActivity;
import net.elnofen.communityclient.shop.ShopAddressActivity;
import net.elnofen.communityclient.shop.ShopEvaluateActivity;

public class ShopMineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView before init runs and used by onClick to build intents, so it is null
     * until the view has been created.
     */
    private Context context;
    private LinearLayout ll_unpay, ll_unsend, ll_send, ll_complete, ll_all_order, shop_favorite, ll_shop_address, ll_evaluate, ll_after_sales;
    private RelativeLayout rl_unlogin;
    private Button btn_login;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_mine, container, false);
        context = getContext();
        init(view);

        return view;
    }

    /**
     * No messages are handled here; the override exists only to satisfy BaseFragment.
     */
    @Override
    public void handleCallBack(Message msg) {

    }

    /**
     * Must run on the inflated view, because every lookup is made inside it. If an id is absent
     * from the layout, findViewById returns null and the following setOnClickListener throws.
     */
    public void init(View view) {
        ll_unpay = view.findViewById(R.id.ll_unpay);
        ll_unpay.setOnClickListener(this);
        ll_unsend = view.findViewById(R.id.ll_unsend);
        ll_unsend.setOnClickListener(this);
        ll_send = view.findViewById(R.id.ll_send);
        ll_send.setOnClickListener(this);
        ll_complete = view.findViewById(R.id.ll_complete);
        ll_complete.setOnClickListener(this);
        ll_all_order = view.findViewById(R.id.ll_all_order);
        ll_all_order.setOnClickListener(this);
        shop_favorite = view.findViewById(R.id.shop_favorite);
        shop_favorite.setOnClickListener(this);
        ll_shop_address = view.findViewById(R.id.ll_shop_address);
        ll_shop_address.setOnClickListener(this);
        ll_evaluate = view.findViewById(R.id.ll_evaluate);
        ll_evaluate.setOnClickListener(this);
        ll_after_sales = view.findViewById(R.id.ll_after_sales);
        ll_after_sales.setOnClickListener(this);
        rl_unlogin = view.findViewById(R.id.rl_unlogin);
        btn_login = view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        // The login overlay is shown when the stored elderly id is null or empty, and hidden
        // otherwise. This check runs only when the view is created, so a login made later is not
        // reflected until the view is rebuilt.
        if (CommunityClientApplication.myInfo.getElderlyId() == null || CommunityClientApplication.myInfo.getElderlyId().equals("")) {
            rl_unlogin.setVisibility(View.VISIBLE);
        } else {
            rl_unlogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Any view id not listed here falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.ll_unpay:
                intent = new Intent(context, AllOrderActivity.class);
                // The order-state entries send 1 to 4 in order (unpay, unsend, send, complete);
                // for example, tapping ll_send sends type 3.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ll_unsend:
                intent = new Intent(context, AllOrderActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.ll_send:
                intent = new Intent(context, AllOrderActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.ll_complete:
                intent = new Intent(context, AllOrderActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            case R.id.ll_all_order:
                // No "type" extra is put here, so AllOrderActivity receives only its own default.
                startActivity(new Intent(context, AllOrderActivity.class));
                break;
            case R.id.shop_favorite:
                startActivity(new Intent(context, FavoriteGoodsActivity.class));
                break;
            case R.id.ll_shop_address:
                intent = new Intent(context, ShopAddressActivity.class);
                // This is the same "type" key as the order entries, but it goes to a different
                // activity and carries its own meaning there.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.ll_evaluate:
                startActivity(new Intent(context, ShopEvaluateActivity.class));
                break;
            case R.id.ll_after_sales:
                startActivity(new Intent(context, AfterSalesActivity.class));
                break;
            case R.id.btn_login:
                // Finishing the host activity removes it from the back stack, so pressing back
                // from the login screen does not return to this menu.
                startActivity(new Intent(getContext(), LoginActivity.class));
                getActivity().finish();
                break;
        }
    }
}
