/*
 * Lists the goods of one after-sales group. Each row has a picture, name, quantity and an apply
 * button. The button shows only for items with no refund server number. A tap sends the item's id
 * and its position in this list to the listener.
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
import net.elnofen.communityclient.shop.Bean.AsBean;
import net.elnofen.communityclient.utils.Urls;

public class SeviceAfterGoodAdapter extends RecyclerView.Adapter<SeviceAfterGoodAdapter.ViewHolder> {
    Context context;
    OnApplyListener onApplyListener;
    List<AsBean.ItemsDTO> list;
    public SeviceAfterGoodAdapter(Context context,OnApplyListener onApplyListener,List<AsBean.ItemsDTO> list){
        this.context = context;
        this.onApplyListener = onApplyListener;
        this.list = list;
    }

    @NonNull
    @Override
    public SeviceAfterGoodAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good_service_apply, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeviceAfterGoodAdapter.ViewHolder holder, int position) {
        // The picture address is the image base URL, "/", and the good's pic name.
        Glide.with(context).load(Urls.getInstance().IMG_URL+"/"+list.get(position).getGoods().getPic()).into(holder.img_head);
        holder.tv_name.setText(list.get(position).getGoods().getName());
        // The quantity is shown after a fixed label. For example, a count of 3 gives "数量:3".
        holder.tv_count.setText("数量:"+list.get(position).getCount());
        // The button is visible only when getRefundServerNo is null, and hidden otherwise.
        if (list.get(position).getRefundServerNo() == null){
            holder.btn_apply.setVisibility(View.VISIBLE);
        }else {
            holder.btn_apply.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind. It reads the item again at click time, using the
        // bound position.
        holder.btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A hidden button cannot be tapped, so only items without a refund server number
                // send an apply request.
                onApplyListener.onGoodsApply(list.get(position).getId(),position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return list == null?0:list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        Button btn_apply;
        ImageView img_head;
        TextView tv_name;
        TextView tv_count;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_apply = itemView.findViewById(R.id.btn_apply);
            img_head = itemView.findViewById(R.id.img_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
        }
    }
}
