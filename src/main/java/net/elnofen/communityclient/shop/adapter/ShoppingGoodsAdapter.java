/*
 * Lists goods for sale, one row per ShoppingGoodsBean, with a Glide-loaded picture, the name, the
 * description and the price. Views are found once in ViewHolder and refilled on each bind. A tap
 * on any row is sent to the OnOrderClickListener as the row view alone, without a position.
 */
package net.elnofen.communityclient.shop.adapter;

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
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.utils.Urls;

public class ShoppingGoodsAdapter extends RecyclerView.Adapter<ShoppingGoodsAdapter.ViewHolder> {



    /**
     * Held by reference; null gives zero rows.
     */
    List<ShoppingGoodsBean> list;
    Context context;
    OnOrderClickListener onOrderClickListener;


    public ShoppingGoodsAdapter(List<ShoppingGoodsBean> list, Context context, OnOrderClickListener onOrderClickListener) {
        this.list = list;
        this.context = context;
        this.onOrderClickListener = onOrderClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_goods, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Attached once when the view is created, so it stays with the view across rebinds and
        // needs no position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOrderClickListener.onItemClick(view);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Falls back to photo_default if the picture cannot be loaded.
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + list.get(position).getPic()).error(R.mipmap.photo_default).into(holder.img_content);

        holder.tv_name.setText(list.get(position).getName());
        holder.tv_content.setText(list.get(position).getDescript());

        // A missing price shows "暂无" (none yet). Otherwise the price gets a ￥ prefix, so 9.9 reads
        // "￥9.9". Setting the text in both branches keeps a recycled row from showing the previous
        // item's price.
        if (list.get(position).getPrice()!=null){
            holder.tv_price.setText("￥"+list.get(position).getPrice());
        }else {
            holder.tv_price.setText("暂无");
        }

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
        ImageView img_content;
        TextView tv_name;
        TextView tv_content;
        TextView tv_price;


        public ViewHolder(@NonNull View view) {
            super(view);
            img_content=view.findViewById(R.id.img_content);
            tv_name=view.findViewById(R.id.tv_name);
            tv_content=view.findViewById(R.id.tv_content);
            tv_price=view.findViewById(R.id.tv_price);
        }
    }
}
