/*
 * Shows each OrderBean in an orderlist_item row: the store name and image, a state label from
 * stateText, the order time and the paid price with two decimals. Both listeners are attached once
 * per holder when it is created. A row tap passes only the view, while the button passes the view
 * and the holder's current adapter position. A JSONException thrown by onButtonClick is caught
 * here and only printed.
 */
package net.elnofen.communityclient.adapter;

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

import java.text.DecimalFormat;
import java.util.List;

import net.elnofen.communityclient.Bean.OrderBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;

/**
 * Delivery orders. The row button reads 付款 for unpaid orders (state 1) and 评价 for orders
 * waiting for a review (state 6); other rows hide it.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {
    private List<OrderBean> list;
    private Context context;
    private OnOrderClickListener onOrderClickListener;

    public OrderListAdapter(List<OrderBean> list, Context context, OnOrderClickListener onOrderClickListener) {
        this.list = list;
        this.context = context;
        this.onOrderClickListener = onOrderClickListener;
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows nothing.
     */
    public void update(List<OrderBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orderlist_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets no position here, only the tapped row view.
                onOrderClickListener.onItemClick(v);
            }
        });
        viewHolder.btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The position can be NO_POSITION (-1) during a pending update, and it is
                    // passed on unchecked.
                    onOrderClickListener.onButtonClick(v, viewHolder.getAdapterPosition());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderBean bean = list.get(position);
        holder.tv_store_name.setText(bean.getStore_name());
        holder.tv_state.setText(stateText(bean.getState()));
        holder.tv_time.setText("下单时间:" + bean.getCreate_time());
        // The 0.00 pattern always gives two decimals, so 12.5 shows as ￥12.50 and 3 as ￥3.00;
        // rounding follows DecimalFormat's default HALF_EVEN mode.
        holder.tv_price.setText("￥" + new DecimalFormat("0.00").format(bean.getActual_pay_price()));
        Glide.with(context).load(Urls.getInstance().IMG_URL + bean.getStore_font_path())
                .placeholder(R.drawable.ic_default_image)
                .into(holder.img_head);
        // Every branch sets the button's visibility, so a recycled row never keeps the button of a
        // previous order.
        if (bean.getState() == 1) {
            holder.btn_submit.setText("付款");
            holder.btn_submit.setVisibility(View.VISIBLE);
        } else if (bean.getState() == 6) {
            holder.btn_submit.setText("评价");
            holder.btn_submit.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the button's space, so rows without it keep the same
            // layout.
            holder.btn_submit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static, so it needs no adapter instance; case order does not matter to a switch, so the 11
     * case between 5 and 6 changes nothing. Any state without a case, such as 0 or 12, gives an
     * empty label.
     */
    public static String stateText(int state) {
        switch (state) {
            case 1:
                return "待付款";
            case 2:
                return "待接单";
            case 3:
                return "已接单";
            case 4:
                return "待配送";
            case 5:
                return "配送中";
            case 11:
                return "待自取";
            case 6:
                return "待评价";
            case 7:
                return "已完成";
            case 8:
                return "退款中";
            case 9:
                return "已退款";
            case 10:
                return "已取消";
            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_store_name, tv_state, tv_time, tv_price;
        ImageView img_head;
        Button btn_submit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_store_name = (TextView) itemView.findViewById(R.id.tv_store_name);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            img_head = (ImageView) itemView.findViewById(R.id.img_head);
            btn_submit = (Button) itemView.findViewById(R.id.btn_submit);
        }
    }
}
