/*
 * Binds a list of ApplyingBean records to item_after_sales_record rows showing order number,
 * status, goods picture, name, count and service progress. The schedule button is the only
 * interaction. Its clicks go to the OnOrderClickListener given by the creator, together with the
 * row position, and the listener looks up the record itself.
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
import net.elnofen.communityclient.shop.Bean.ApplyingBean;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;

public class AfterSalesRecordAdapter extends RecyclerView.Adapter<AfterSalesRecordAdapter.ViewHolder> {
    Context context;
    List<ApplyingBean> list;
    OnOrderClickListener onOrderClickListener;

    /**
     * Leaves list null, so getItemCount reports zero rows, and no setter here fills it later.
     */
    public AfterSalesRecordAdapter(Context context, OnOrderClickListener onOrderClickListener) {
        this.context = context;
        this.onOrderClickListener = onOrderClickListener;
    }

    public AfterSalesRecordAdapter(Context context, OnOrderClickListener onOrderClickListener, List<ApplyingBean> list) {
        this.context = context;
        this.onOrderClickListener = onOrderClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_after_sales_record, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_order_id.setText(list.get(position).getOrderSn());
        holder.tv_state.setText(list.get(position).getStatusName());
        // The picture URL joins the shared IMG_URL, a slash and the goods' pic path. Each step of
        // getOrderItem().getGoods() must be non-null, or the bind throws.
        Glide.with(context)
                .load(Urls.getInstance().IMG_URL + "/" + list.get(position).getOrderItem().getGoods().getPic())
                .into(holder.img_head);

        holder.tv_name.setText(list.get(position).getOrderItem().getGoods().getName());
        holder.tv_count.setText("数量: " + list.get(position).getOrderItem().getCount());
        // This line shows the same statusName as tv_state, behind a progress label.
        holder.tv_service_schedule.setText("服务进度:" + list.get(position).getStatusName());
        //跳转服务进度
        holder.btn_check_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reports the position captured at this bind. The listener's JSONException is
                    // rethrown as a RuntimeException because onClick cannot declare checked
                    // exceptions.
                    onOrderClickListener.onButtonClick(v, position);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero rows while list is null, as after the two-argument constructor.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button btn_check_schedule;
        TextView tv_order_id;
        TextView tv_state;
        ImageView img_head;
        TextView tv_name;
        TextView tv_count;
        TextView tv_service_schedule;

        /**
         * Looks up each child view once so later binds reuse these references.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_check_schedule = itemView.findViewById(R.id.btn_check_schedule);
            tv_order_id = itemView.findViewById(R.id.tv_order_id);
            tv_state = itemView.findViewById(R.id.tv_state);
            img_head = (ImageView) itemView.findViewById(R.id.img_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_service_schedule = itemView.findViewById(R.id.tv_service_schedule);
        }
    }
}
