/*
 * Binds a list of EvaluateBean reviews to item_evaluate_ex rows showing the store image and name,
 * the goods picture and name, and the star score both as a rating bar and as text. Two actions
 * reach the OnOrderClickListener. A tap anywhere on the row calls onItemClick with the view alone.
 * The btn_eva button, shown only while the review has no added content, calls onButtonClick with
 * the row position.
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
import net.elnofen.communityclient.utils.RatingBar;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;

public class ExEvaluateAdapter extends RecyclerView.Adapter<ExEvaluateAdapter.ViewHolder> {
    private Context context;
    private List<EvaluateBean> list;
    private OnOrderClickListener onOrderClickListener;

    public ExEvaluateAdapter(Context context, OnOrderClickListener onOrderClickListener, List<EvaluateBean> list) {
        this.context = context;
        this.onOrderClickListener = onOrderClickListener;
        this.list = list;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluate_ex, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Set once per created view rather than per bind, so no position is passed and the
        // listener must derive one from the view if it needs it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderClickListener.onItemClick(v);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Failed loads fall back to a default store image and a default goods image respectively.
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + list.get(position).getShopStore().getStoreImg()).error(R.drawable.ic_default_image).into(holder.img_head);
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + list.get(position).getOrderItem().getGoods().getPic()).error(R.drawable.default_goods).into(holder.img_good_head);
        holder.tv_store_name.setText(list.get(position).getShopStore().getStoreName());
        holder.tv_good_name.setText(list.get(position).getOrderItem().getGoods().getName());

        // The same star value drives both views: 4 selects 4 on the bar and shows "4星".
        holder.rb_score.setSelectedNumber(list.get(position).getStar());
        holder.tv_star.setText(list.get(position).getStar() + "星");
        // A null addContent shows the button. Any non-null value, even an empty one, hides it.
        // Both branches set visibility, so recycled rows come out right.
        if (list.get(position).getAddContent() == null) {
            holder.btn_eva.setVisibility(View.VISIBLE);
        } else {
            holder.btn_eva.setVisibility(View.GONE);
        }

        holder.btn_eva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reports this bind's position. A JSONException is rethrown unchecked because
                    // onClick cannot declare it.
                    onOrderClickListener.onButtonClick(v, position);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero rows for a null list.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button btn_eva;
        ImageView img_head;
        TextView tv_store_name;
        ImageView img_good_head;
        TextView tv_good_name;
        RatingBar rb_score;
        TextView tv_star;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_eva = itemView.findViewById(R.id.btn_eva);
            img_head = (ImageView) itemView.findViewById(R.id.img_head);
            tv_store_name = itemView.findViewById(R.id.tv_store_name);
            img_good_head = (ImageView) itemView.findViewById(R.id.img_good_head);
            tv_good_name = itemView.findViewById(R.id.tv_good_name);
            rb_score = itemView.findViewById(R.id.rb_score);
            tv_star = itemView.findViewById(R.id.tv_star);
        }
    }
}
