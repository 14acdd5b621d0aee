/*
 * Read-only list of CartBean lines for checkout. It keeps the list given to the constructor and
 * has no update method or click handling, so the rows change only when the caller changes that
 * list and notifies the adapter.
 */
package net.elnofen.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

import net.elnofen.communityclient.Bean.CartBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

/**
 * Checkout rows: image, name, "x"+count and the line total.
 */
public class PreOrderAdapter extends RecyclerView.Adapter<PreOrderAdapter.ViewHolder> {
    private Context context;
    private List<CartBean> list;

    public PreOrderAdapter(Context context, List<CartBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pre_order_good, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CartBean cartBean = list.get(position);
        holder.tv_name.setText(cartBean.getName());
        holder.tv_count.setText("x" + cartBean.getCount());
        // The line total is unit price times count, formatted with two decimals before the yen
        // sign is added; price 4 and count 3 give ￥12.00, and a count of 0 gives ￥0.00.
        holder.tv_price.setText("￥" + new DecimalFormat("0.00").format(cartBean.getPrice() * cartBean.getCount()));
        // Uses the default_goods drawable while loading, unlike the store and order rows, which
        // use ic_default_image.
        Glide.with(context).load(Urls.getInstance().IMG_URL + cartBean.getHeadImage())
                .placeholder(R.drawable.default_goods)
                .into(holder.img_head);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_head;
        TextView tv_name, tv_count, tv_price;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_head = (ImageView) itemView.findViewById(R.id.img_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }
}
