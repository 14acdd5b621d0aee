/*
 * Binds a list of FavoriteBean goods to item_favorite rows showing picture, name, category
 * description, a price or a delisted notice, and an optional check box for selection. Row taps and
 * check box taps go to OnFavoriteChangeListener, and the adapter never writes the beans. Whether
 * check boxes show is read from show_check_box at bind time, so callers set it and then rebind.
 */
package net.elnofen.communityclient.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.shop.Bean.FavoriteBean;
import net.elnofen.communityclient.utils.Urls;

public class FavoriteGoodsAdapter extends RecyclerView.Adapter<FavoriteGoodsAdapter.ViewHolder> {
    List<FavoriteBean> list;
    OnFavoriteChangeListener onFavoriteChangeListener;
    Context context;
    /**
     * Off by default and read only in onBindViewHolder.
     */
    private boolean show_check_box = false;

    public FavoriteGoodsAdapter(List<FavoriteBean> list, Context context, OnFavoriteChangeListener onFavoriteChangeListener) {
        this.list = list;
        this.context = context;
        this.onFavoriteChangeListener = onFavoriteChangeListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time, so it stays correct after items move. It
                // is NO_POSITION (-1) while the row is being removed.
                onFavoriteChangeListener.onFavoriteClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only an isOnSale of exactly 1 counts as on sale. Any other value, not just 0, shows the
        // delisted look.
        if (list.get(position).getIsOnSale() == 1) {
            holder.rl_view.setAlpha(1f);
            holder.tv_price.setText("￥" + list.get(position).getPrice());
            holder.tv_count.setText("");
        } else {
            holder.rl_view.setAlpha(0.5f);
            holder.tv_price.setText("暂不支持购买");
            holder.tv_count.setText("商品下架");
        }
        if (show_check_box) {
            holder.cb_good_check.setVisibility(View.VISIBLE);
        } else {
            holder.cb_good_check.setVisibility(View.GONE);
        }
        // The checked state always comes from the bean's choose flag, so a tap survives a rebind
        // only if the listener updates the bean.
        if (list.get(position).isChoose()) {
            holder.cb_good_check.setChecked(true);
        } else {
            holder.cb_good_check.setChecked(false);
        }
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + list.get(position).getPic()).into(holder.img_head);
        holder.tv_name.setText(list.get(position).getName());
        holder.tv_label.setText(list.get(position).getCategory().getDescript());
        // This is a click listener, not a checked-change listener, so the setChecked calls above
        // report nothing. When it runs, isChecked already holds the toggled value, and the
        // position is the one captured at this bind.
        holder.cb_good_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteChangeListener.onCheckChange(holder.cb_good_check.isChecked(), position);
            }
        });


    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();

    }

    /**
     * Does not notify the adapter, so the new value shows only on rows bound afterwards.
     */
    public void setShow_check_box(boolean show_check_box) {
        this.show_check_box = show_check_box;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox cb_good_check;
        ImageView img_head;
        TextView tv_name;
        TextView tv_label;
        TextView tv_price;
        RelativeLayout rl_view;
        TextView tv_count;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cb_good_check = itemView.findViewById(R.id.cb_good_check);
            img_head = itemView.findViewById(R.id.img_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_label = itemView.findViewById(R.id.tv_label);
            tv_price = itemView.findViewById(R.id.tv_price);
            rl_view = itemView.findViewById(R.id.rl_view);
            tv_count = itemView.findViewById(R.id.tv_count);


        }
    }
}
