/*
 * Shows a list of image addresses as a vertical run of images, each loaded by Glide into its own
 * row. Each string is handed to Glide as it is, with no base URL added. When a host RecyclerView
 * is supplied, every finished image load asks it to lay out again, so rows can resize once their
 * image arrives. With the two-argument constructor no host is kept and nothing is re-laid out.
 */
package net.elnofen.communityclient.shop.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import net.elnofen.communityclient.R;

public class GoodDetailAdapter extends RecyclerView.Adapter<GoodDetailAdapter.ViewHolder>{
    Context context;
    List<String> list;
    /**
     * Host list to re-lay out after each image loads; stays null when the two-argument constructor
     * is used.
     */
    RecyclerView goods_detail;
    public GoodDetailAdapter(Context context,List<String> list){
        this.context = context;
        this.list = list;
    }

    /**
     * Pass the RecyclerView that hosts this adapter, so that onResourceReady can call
     * requestLayout on it.
     */
    public GoodDetailAdapter(Context context,List<String> list,RecyclerView goods_detail){
        this.context = context;
        this.list = list;
        this.goods_detail  = goods_detail;
    }
    @NonNull
    @Override
    public GoodDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GoodDetailAdapter.ViewHolder holder, int position) {
        // The string at this position is loaded directly, so it must already be a full address
        // that Glide can resolve.
        Glide.with(context).load(list.get(position)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its own failure handling, such as an error
                // drawable if one is set.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The null check covers adapters built without a host list.
                if (goods_detail != null) {
                    goods_detail.requestLayout();
                }
                // Returning false lets Glide still put the drawable into the ImageView itself; the
                // relayout only runs alongside that.
                return false;
            }
        }).into(holder.img_detail);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are created.
        return list == null?0:list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img_detail;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_detail = itemView.findViewById(R.id.img_detail);
        }
    }
}
