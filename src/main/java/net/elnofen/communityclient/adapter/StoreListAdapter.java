/*
 * Binds a list of StoreBean to item_store rows: each row shows the store name, its total_star as
 * both a rating bar value and a "分" label, its monthly order count, its address and a Glide image
 * loaded from the server's image base URL. Clicks go to the OnItemClickListener given at
 * construction, which receives only the clicked row view.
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

import java.util.List;

import net.elnofen.communityclient.Bean.StoreBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.RatingBar;
import net.elnofen.communityclient.utils.Urls;

/**
 * Store search results. A row click hands the row view to the listener.
 */
public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.ViewHolder> {
    /**
     * Kept by reference as passed in; getItemCount treats a null list as empty, so a null list
     * shows no rows.
     */
    private List<StoreBean> list;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public StoreListAdapter(List<StoreBean> list, Context context, OnItemClickListener onItemClickListener) {
        this.list = list;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The click listener is set once when the holder is created, not on each bind, so it stays
        // attached as the holder is reused; it passes the view, with no position or bean.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StoreBean bean = list.get(position);
        holder.tv_store_name.setText(bean.getStore_name());
        // The same total_star feeds the bar and the label, e.g. 4 is passed to setSelectedNumber
        // and shown as "4分".
        holder.rb_score.setSelectedNumber(bean.getTotal_star());
        holder.tv_score.setText(bean.getTotal_star() + "分");
        // Monthly orders are appended to the prefix, e.g. 120 shows as "月售120".
        holder.tv_month_sell.setText("月售" + bean.getMon_order_num());
        holder.tv_address.setText(bean.getAddress());
        // The URL is IMG_URL with store_font_path appended as-is, with no separator added; the
        // placeholder shows while the image loads.
        Glide.with(context).load(Urls.getInstance().IMG_URL + bean.getStore_font_path())
                .placeholder(R.drawable.ic_default_image)
                .into(holder.img_head);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_head;
        RatingBar rb_score;
        TextView tv_store_name, tv_score, tv_month_sell, tv_address;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_head = (ImageView) itemView.findViewById(R.id.img_head);
            rb_score = (RatingBar) itemView.findViewById(R.id.rb_score);
            // Called once per holder at creation, so the setting carries over to every item this
            // holder is later bound to.
            rb_score.setUntouchable();
            tv_store_name = (TextView) itemView.findViewById(R.id.tv_store_name);
            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
            tv_month_sell = (TextView) itemView.findViewById(R.id.tv_month_sell);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }
}
