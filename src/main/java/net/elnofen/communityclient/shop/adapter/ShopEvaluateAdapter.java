/*
 * Lists goods that are waiting for a review, one row per EvaluateBean. Each row shows the store
 * image and name and the image and name of the ordered goods. Images are loaded with Glide from
 * the image base URL and fall back to default drawables when loading fails. The review button of
 * each row reports its adapter position to the OnOrderClickListener.
 */
package net.elnofen.communityclient.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.shop.Bean.EvaluateBean;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;

public class ShopEvaluateAdapter extends RecyclerView.Adapter<ShopEvaluateAdapter.ViewHolder> {

    /**
     * Held by reference; null means no rows.
     */
    List<EvaluateBean> list;
    private Context context;
    private OnOrderClickListener onOrderClickListener;

    public ShopEvaluateAdapter(Context context, OnOrderClickListener onOrderClickListener, List<EvaluateBean> list) {
        this.context = context;
        this.onOrderClickListener = onOrderClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluate_goods, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The error() drawable is shown when the load fails, so a missing store image leaves a
        // placeholder instead of an empty view; the goods image below does the same with its own
        // default.
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + list.get(position).getShopStore().getStoreImg()).error(R.drawable.ic_default_image).into(holder.img_head);
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + list.get(position).getOrderItem().getGoods().getPic()).error(R.drawable.default_goods).into(holder.img_good_head);

        holder.tv_store_name.setText(list.get(position).getShopStore().getStoreName());
        holder.tv_good_name.setText(list.get(position).getOrderItem().getGoods().getName());

        // Set on every bind so that a recycled row's button reports the position it currently
        // shows.
        holder.btn_eva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onOrderClickListener.onButtonClick(view, position);
                } catch (JSONException e) {
                    // onButtonClick may throw the checked JSONException, which onClick cannot
                    // declare, so it is wrapped in a RuntimeException and propagates out of the
                    // click handler.
                    throw new RuntimeException(e);
                }
            }
        });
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
        Button btn_eva;
        ImageView img_head;
        TextView tv_store_name;
        ImageView img_good_head;
        TextView tv_good_name;

        public ViewHolder(@NonNull View view) {
            super(view);
            btn_eva = view.findViewById(R.id.btn_eva);
            img_head = view.findViewById(R.id.img_head);
            tv_store_name = view.findViewById(R.id.tv_store_name);
            img_good_head = view.findViewById(R.id.img_good_head);
            tv_good_name = view.findViewById(R.id.tv_good_name);
        }
    }
}
