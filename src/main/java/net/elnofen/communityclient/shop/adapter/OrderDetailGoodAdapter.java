/*
 * Binds an order's items to rows with a picture, title, total price, count and an after-sales
 * button. Whether the button shows depends on the apply flag, on the item's refund type name and
 * on the order state set on the adapter. A tap on the button sends the view and the row position
 * to the listener's onButtonClick. setApply and setState only change fields read during binding,
 * so the caller must refresh rows that are already shown.
 */
package net.elnofen.communityclient.shop.adapter;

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
import net.elnofen.communityclient.shop.Bean.OrderBean;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;

public class OrderDetailGoodAdapter extends RecyclerView.Adapter<OrderDetailGoodAdapter.ViewHolder> {
    Context context;
    OnOrderClickListener onOrderClickListener;
    List<OrderBean.ItemsDTO> list;
    /**
     * Starts true, so the button may show until setApply(false) is called.
     */
    boolean apply = true;
    /**
     * Order state. The values 2, 3, 6 and 7 hide the button for every row, and 0, the default,
     * hides nothing by itself.
     */
    int state = 0;
    public OrderDetailGoodAdapter(Context context, OnOrderClickListener onOrderClickListener, List<OrderBean.ItemsDTO> list){
        this.context = context;
        this.onOrderClickListener = onOrderClickListener;
        this.list = list;
    }


    @NonNull
    @Override
    public OrderDetailGoodAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_good, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderDetailGoodAdapter.ViewHolder holder, int position) {
        // The button shows unless applying is off or the item already has a refund type name.
        // getRefundTypeName must not return null here.
        holder.btn_after_sales.setVisibility(View.VISIBLE);
        if (!apply || !list.get(position).getRefundTypeName().isEmpty()){
            holder.btn_after_sales.setVisibility(View.GONE);
        }

        // The state checks run after the apply check and can only hide the button. With state 6,
        // apply true and an empty refund name, the button is still hidden.
        if (state == 2){
            holder.btn_after_sales.setVisibility(View.GONE);
        }

        if (state == 3){
            holder.btn_after_sales.setVisibility(View.GONE);
        }

        if (state == 6 || state == 7){
            holder.btn_after_sales.setVisibility(View.GONE);
        }

        // The position captured here is the one at bind time, and it is passed to the listener as
        // the item index.
        holder.btn_after_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onOrderClickListener.onButtonClick(view,position);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The picture address is the image base URL, "/", and the good's pic name.
        Glide.with(context).load(Urls.getInstance().IMG_URL+"/"+list.get(position).getGoods().getPic()).into(holder.img_head);
        holder.tv_name.setText(list.get(position).getTitle());
        // The total price is shown after a yuan sign. For example, 12.5 gives "￥12.5".
        holder.tv_price.setText("￥"+list.get(position).getTotalPrice());
        // The count is shown with an "x" prefix. For example, 2 gives "x2".
        holder.tv_count.setText("x"+list.get(position).getCount());
    }

    @Override
    public int getItemCount() {
        return list == null?0:list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        Button btn_after_sales;
        ImageView img_head;
        TextView tv_name;
        TextView tv_price;
        TextView tv_count;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_after_sales = itemView.findViewById(R.id.btn_after_sales);
            img_head = itemView.findViewById(R.id.img_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_count = itemView.findViewById(R.id.tv_count);
        }
    }

    /**
     * Takes effect only when rows are bound again.
     */
    public void setApply(boolean apply){
        this.apply = apply;
    }

    /**
     * Read only in onBindViewHolder, so the rows already on screen keep their buttons until they
     * are rebound.
     */
    public void setState(int state){
        this.state = state;
    }
}
