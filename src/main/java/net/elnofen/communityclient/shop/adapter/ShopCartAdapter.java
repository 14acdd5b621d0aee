/*
 * Builds the shopping cart screen with one row per store (CartBean): its image and name, a store
 * checkbox, a select-all checkbox, a subtotal, a settle button and a nested vertical list of that
 * store's goods run by CartListAdapter. The adapter hands itself to each nested adapter as the
 * goods listener. Goods check and count changes therefore arrive here with both the store and the
 * goods position, and are forwarded to OnCartListener. Checkbox states and the subtotal are read
 * from the beans at bind time. This class never writes to the beans; it only reports clicks and
 * redraws from whatever the beans hold when rebound.
 */
package net.elnofen.communityclient.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.shop.Bean.CartBean;
import net.elnofen.communityclient.utils.Urls;

public class ShopCartAdapter extends RecyclerView.Adapter<ShopCartAdapter.ViewHolder> implements OnGoodsCheckListener {

    private Context context;
    private OnCartListener onCartListener;
    /**
     * Null when built through the two shorter constructors, and getItemCount then shows an empty
     * cart.
     */
    private List<CartBean> list;

    public ShopCartAdapter(Context context) {
        this.context = context;
    }

    public ShopCartAdapter(Context context, OnCartListener onCartListener) {
        this.context = context;
        this.onCartListener = onCartListener;
    }

    public ShopCartAdapter(Context context, OnCartListener onCartListener, List<CartBean> list) {
        this.context = context;
        this.onCartListener = onCartListener;
        this.list = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_cart, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over the subtotal as displayed, which is the string getTotalPrice produced
                // at the last bind, not a fresh sum.
                onCartListener.onSettleButton(view, position, holder.tv_total_price.getText().toString());
            }
        });

        // The image path is the configured image base URL, a slash, and the store's image name.
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + list.get(position).getStoreImg()).into(holder.img_head);
        holder.tv_store_name.setText(list.get(position).getStoreName());
        // A new nested adapter is made on each bind so that a recycled row shows this store's
        // goods. The store position lets goods callbacks say which store they belong to.
        CartListAdapter adapter = new CartListAdapter(list.get(position).getCarts(), context, this, position);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.good_list.setAdapter(adapter);


        holder.good_list.setLayoutManager(manager);
        holder.cb_shop.setChecked(list.get(position).isStore_check());

        holder.cb_allin.setChecked(list.get(position).isAll_check());

        holder.cb_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox has already toggled when its click listener runs, so isChecked() is
                // the new state the user asked for.
                onCartListener.onStoreCheck(holder.cb_shop.isChecked(), position);
            }
        });
        holder.cb_allin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCartListener.onAllCheck(holder.cb_allin.isChecked(), position);
            }
        });

        holder.tv_total_price.setText(getTotalPrice(position));

    }


    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public void onCheckChange(boolean isChecked, int storePosition, int goodPosition) {
        // Called by the nested CartListAdapter and passed unchanged to the cart listener, with
        // both positions kept.
        onCartListener.onGoodCheckChange(isChecked, storePosition, goodPosition);
    }

    @Override
    public void onCountChange(String id, String count, int storePosition, int goodPosition) {
        onCartListener.onCountChange(id, count, storePosition, goodPosition);
    }

    // Sums price * count of the chosen goods of a store that are on sale
    public String getTotalPrice(int storePosition) {
        // Example: chosen goods at 12.50 x 2 and 3.10 x 1 give 25.00 + 3.10 = "28.10". An unchosen
        // item, or one whose goods isOnSale is not 1, adds nothing, and a store with no such items
        // returns "0".
        BigDecimal bigDecimal = new BigDecimal(0);
        for (CartBean.CartsDTO s : list.get(storePosition).getCarts()) {
            if (s.getChoose()) {
                if (s.getGoods().getIsOnSale() == 1) {
                    BigDecimal multiply = s.getPrice().multiply(BigDecimal.valueOf(s.getCount()));
                    bigDecimal = bigDecimal.add(multiply);
                }
            }


        }
        // Returned as BigDecimal.toString, so the text keeps whatever scale the sum ended up with
        // and is not rounded to a fixed number of decimals.
        return bigDecimal.toString();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        RecyclerView good_list;
        Button btn_confirm;
        ImageView img_head;
        TextView tv_store_name;
        TextView tv_total_price;
        CheckBox cb_shop;
        CheckBox cb_allin;


        public ViewHolder(@NonNull View view) {
            super(view);
            good_list = view.findViewById(R.id.good_list);
            btn_confirm = view.findViewById(R.id.btn_confirm);
            img_head = view.findViewById(R.id.img_head);
            tv_store_name = view.findViewById(R.id.tv_store_name);
            tv_total_price = view.findViewById(R.id.tv_total_price);
            cb_shop = view.findViewById(R.id.cb_shop);
            cb_allin = view.findViewById(R.id.cb_allin);
        }


    }
}
