/*
 * Shows a read-only list of goods from SettleMentBean entries, inflated from item_simple_good.
 * Each row holds the goods picture, its name, its unit price and the quantity. No click listeners
 * are set; the adapter only displays what the list holds, and each bind overwrites all three text
 * views and the image of a recycled row.
 */
package net.elnofen.communityclient.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.shop.Bean.SettleMentBean;
import net.elnofen.communityclient.utils.Urls;

public class SimpleGoodsAdapter extends RecyclerView.Adapter<SimpleGoodsAdapter.ViewHolder> {

    /**
     * Held by reference; null gives an empty list.
     */
    List<SettleMentBean> list;

    Context context;

    public SimpleGoodsAdapter(List<SettleMentBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_good, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // No error drawable is given here, so a failed load has no fallback picture.
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + list.get(position).getGoods().getPic()).into(holder.img_head);
        holder.tv_name.setText(list.get(position).getGoods().getName());
        // The goods' own price is shown as plain text without a currency sign, so 12.50 reads
        // "12.50".
        holder.tv_price.setText(list.get(position).getGoods().getPrice().toString());
        // The quantity gets an "x" prefix, so a count of 3 reads "x3".
        holder.tv_count.setText("x" + list.get(position).getCount());
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_head;
        TextView tv_name;
        TextView tv_price;
        TextView tv_count;

        public ViewHolder(@NonNull View view) {
            super(view);
            img_head = view.findViewById(R.id.img_head);
            tv_name = view.findViewById(R.id.tv_name);
            tv_price = view.findViewById(R.id.tv_price);
            tv_count = view.findViewById(R.id.tv_count);

        }
    }
}
