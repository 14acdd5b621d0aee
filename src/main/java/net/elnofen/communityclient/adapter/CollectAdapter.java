/*
 * Binds each CollectBean to an item_collect row and records checked rows in a SparseBooleanArray
 * keyed by adapter position. Each check change is stored there and reported to
 * OnCollectListener.onCancelChecked with its position. setType changes the mode and, for type 0,
 * wipes all checks. It does not notify, so rows already on screen keep their old look until they
 * are bound again.
 */
package net.elnofen.communityclient.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.Bean.CollectBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

/**
 * Collected stores. Type 0 shows the plain rows; type 1 (editing) adds a check box to each row.
 * Row clicks are left to the SwipeRecyclerView that hosts it.
 */
public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.ViewHolder> {
    private List<CollectBean> list;
    private Context context;
    private OnCollectListener onCollectListener;
    private int type;
    /**
     * Keys are positions, not store ids, so marks stay on their positions if rows are removed or
     * reordered; a missing key reads as false.
     */
    private SparseBooleanArray checked = new SparseBooleanArray();

    public CollectAdapter(List<CollectBean> list, Context context, OnCollectListener onCollectListener, int type) {
        this.list = list;
        this.context = context;
        this.onCollectListener = onCollectListener;
        this.type = type;
    }

    public void setType(int type) {
        this.type = type;
        if (type == 0) {
            checked.clear();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        CollectBean bean = list.get(position);
        holder.tv_store_name.setText(bean.getStoreName());
        // Example: a total star of 4.8 shows as "4.8分", and monthly sales of 35 show as "月售35".
        holder.tv_score.setText(bean.getTotalStar() + "分");
        holder.tv_month_sell.setText("月售" + bean.getMonOrderNum());
        holder.tv_address.setText(bean.getAddress());
        // The stored path is appended to IMG_URL, and the default image shows until loading
        // completes.
        Glide.with(context).load(Urls.getInstance().IMG_URL + bean.getRegist_path())
                .placeholder(R.drawable.ic_default_image)
                .into(holder.img_head);
        // The old listener is removed before setChecked; otherwise restoring a recycled row's
        // state would fire the listener of the row it last showed, overwrite that row's entry and
        // report a change nobody made.
        holder.cb_cancel.setOnCheckedChangeListener(null);
        holder.cb_cancel.setChecked(checked.get(position));
        // In type 0 the box is hidden but its mark is still restored, which is why setType(0)
        // clears the marks so they do not return in edit mode.
        holder.cb_cancel.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        holder.cb_cancel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the position when the check changes, not the one captured at bind time,
                // because rows may have shifted since then.
                int pos = holder.getAdapterPosition();
                checked.put(pos, isChecked);
                onCollectListener.onCancelChecked(buttonView, pos, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_cancel;
        ImageView img_head;
        TextView tv_store_name, tv_score, tv_month_sell, tv_address;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cb_cancel = (CheckBox) itemView.findViewById(R.id.cb_cancel);
            img_head = (ImageView) itemView.findViewById(R.id.img_head);
            tv_store_name = (TextView) itemView.findViewById(R.id.tv_store_name);
            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
            tv_month_sell = (TextView) itemView.findViewById(R.id.tv_month_sell);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }
}
