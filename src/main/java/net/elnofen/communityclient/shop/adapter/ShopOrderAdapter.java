/*
 * Shows a list of orders, one row per OrderBean. Each row has the order number, the status name,
 * the order's goods in a nested SimpleOrderAdapter list, and the trade amount. Two action buttons
 * are shown and labelled according to the order status. Their clicks, and taps on the order area,
 * go to the OnShopOrderCheckListener with the row position. The listener receives only the
 * position and which button or area was pressed, not the label that was shown.
 */
package net.elnofen.communityclient.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.shop.Bean.OrderBean;

public class ShopOrderAdapter extends RecyclerView.Adapter<ShopOrderAdapter.ViewHolder> {

    Context context;

    /**
     * Held by reference; getItemCount treats null as no orders.
     */
    List<OrderBean> list;

    OnShopOrderCheckListener onShopOrderCheckListener;

    public ShopOrderAdapter(Context context, List<OrderBean> list, OnShopOrderCheckListener onShopOrderCheckListener) {
        this.context = context;
        this.list = list;
        this.onShopOrderCheckListener = onShopOrderCheckListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_order_id.setText(list.get(position).getOrderSn());
        holder.tv_state.setText(list.get(position).getStatusName());
        // A new nested adapter and layout manager are made on each bind, so a recycled row never
        // shows the goods of the order it held before.
        SimpleOrderAdapter adapter = new SimpleOrderAdapter(list.get(position).getItems(), context);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.good_list.setAdapter(adapter);
        holder.good_list.setLayoutManager(manager);
        // The amount follows the label "合计:" (total) directly, so an amount of 58.00 reads
        // "合计:58.00".
        holder.tv_total.setText("合计:" + list.get(position).getTradeAmount());
        // Button visibility follows the status: 1 shows cancel and pay, 2 cancel and logistics, 3
        // only the right, labelled to confirm receipt; 4 and any other status show neither.
        holder.btn_left.setVisibility(View.GONE);
        // Resetting both buttons before the branches keeps a recycled row from showing buttons
        // left over from the order it held before.
        holder.btn_right.setVisibility(View.GONE);
        if (list.get(position).getStatus() == 1) {
            holder.btn_left.setVisibility(View.VISIBLE);
            holder.btn_right.setVisibility(View.VISIBLE);
            holder.btn_left.setText("取消订单");
            holder.btn_right.setText("去支付");
        } else if (list.get(position).getStatus() == 2) {
            holder.btn_left.setVisibility(View.VISIBLE);
            holder.btn_right.setVisibility(View.VISIBLE);
            holder.btn_left.setText("取消订单");
            holder.btn_right.setText("查看物流");
        } else if (list.get(position).getStatus() == 3) {
            holder.btn_left.setVisibility(View.GONE);
            holder.btn_right.setVisibility(View.VISIBLE);
            holder.btn_left.setText("查看物流");
            holder.btn_right.setText("确认收货");
        } else if (list.get(position).getStatus() == 4) {
            // btn_left is not touched here, so it stays hidden from the reset above.
            holder.btn_right.setVisibility(View.GONE);
            holder.btn_right.setText("查看物流");
        }

        // Set on every bind so that the buttons of a recycled row report the position of the order
        // now shown.
        holder.btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShopOrderCheckListener.onLeftButton(position);
            }
        });
        holder.btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShopOrderCheckListener.onRightButton(position);
            }
        });
        // Tapping the order area passes the view as well as the position, unlike the two buttons.
        holder.rl_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShopOrderCheckListener.onItemClick(view,position);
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
        RecyclerView good_list;
        TextView tv_order_id;
        TextView tv_state;
        TextView tv_total;
        Button btn_left;
        Button btn_right;
        RelativeLayout rl_order;

        public ViewHolder(@NonNull View view) {
            super(view);
            good_list = view.findViewById(R.id.good_list);
            tv_order_id = view.findViewById(R.id.tv_order_id);
            tv_state = view.findViewById(R.id.tv_state);
            tv_total = view.findViewById(R.id.tv_total);
            btn_left = view.findViewById(R.id.btn_left);
            btn_right = view.findViewById(R.id.btn_right);
            rl_order=view.findViewById(R.id.rl_order);

        }
    }
}
