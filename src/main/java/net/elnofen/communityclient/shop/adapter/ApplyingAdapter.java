/*
 * Binds ApplyingBean records to item_applying rows showing order number, status, goods picture and
 * name, count, service type, progress and a horizontal strip of the record's refund images.
 * Schedule-button clicks go to the creator's OnOrderClickListener with the row position. The
 * adapter also implements OnOrderClickListener itself and hands itself to each nested ImageAdapter
 * as that adapter's listener.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.shop.Bean.ApplyingBean;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;

public class ApplyingAdapter extends RecyclerView.Adapter<ApplyingAdapter.ViewHolder> implements OnOrderClickListener {
    private Context context;
    List<ApplyingBean> list;
    OnOrderClickListener onOrderClickListener;

    /**
     * Stores the caller's list by reference and reads it on every bind, so the caller must notify
     * the adapter after changing it.
     */
    public ApplyingAdapter(Context context, OnOrderClickListener onOrderClickListener, List<ApplyingBean> list) {
        this.context = context;
        this.onOrderClickListener = onOrderClickListener;
        this.list = list;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_applying, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_order_id.setText(list.get(position).getOrderSn());
        holder.tv_state.setText(list.get(position).getStatusName());
        Glide.with(context)
                .load(Urls.getInstance().IMG_URL + "/" + list.get(position).getOrderItem().getGoods().getPic())
                .into(holder.img_head);
        holder.tv_name.setText(list.get(position).getOrderItem().getGoods().getName());
        holder.tv_count.setText("数量: " + list.get(position).getOrderItem().getCount());
        holder.tv_service_type.setText("服务类别: " + list.get(position).getRefundTypeName());
        //跳转服务进度
        holder.btn_check_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reports this bind's position. A JSONException from the listener is rethrown
                    // unchecked because onClick cannot declare it.
                    onOrderClickListener.onButtonClick(v, position);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // refundImg holds comma-separated image paths. When it is null, the nested image list is
        // emptied, so a recycled row shows no other application's images.
        if (list.get(position).getRefundImg() != null) {
            // For example "a.jpg,b.jpg" yields two paths and a string with no comma yields one.
            // The list from Arrays.asList is fixed-size and backed by this array.
            String[] strings = list.get(position).getRefundImg().split(",");
            List<String> imglist = Arrays.asList(strings);
            // A new image adapter and a new horizontal layout manager are built on every bind,
            // passing this class as the image click listener.
            ImageAdapter imageAdapter = new ImageAdapter(context, imglist, this);
            @SuppressLint("WrongConstant") LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            holder.img_list.setAdapter(imageAdapter);
            holder.img_list.setLayoutManager(layoutManager);

        } else {
            holder.img_list.setAdapter(null);
        }
        // Progress reuses statusName, the same value tv_state shows, behind a label.
        holder.tv_service_schedule.setText("服务进度:" + list.get(position).getStatusName());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * The body is empty, so any click the nested ImageAdapter reports through this listener is
     * ignored.
     */
    @Override
    public void onButtonClick(View view, int position) throws JSONException {

    }

    /**
     * Also empty, so item clicks routed here have no effect.
     */
    @Override
    public void onItemClick(View view) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button btn_check_schedule;
        TextView tv_order_id;
        TextView tv_state;
        ImageView img_head;
        TextView tv_name;
        TextView tv_count;
        TextView tv_service_type;
        RecyclerView img_list;
        TextView tv_service_schedule;

        /**
         * Resolves each child view once, including the nested img_list RecyclerView that every
         * bind refills or clears.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_check_schedule = itemView.findViewById(R.id.btn_check_schedule);
            tv_order_id = itemView.findViewById(R.id.tv_order_id);
            tv_state = itemView.findViewById(R.id.tv_state);
            img_head = (ImageView) itemView.findViewById(R.id.img_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_service_type = itemView.findViewById(R.id.tv_service_type);
            img_list = itemView.findViewById(R.id.img_list);
            tv_service_schedule = itemView.findViewById(R.id.tv_service_schedule);

        }
    }
}
