/*
 * Shows after-sales candidates grouped by store. Each row has the store image and name and a
 * nested vertical list of that store's items, drawn by SeviceAfterGoodAdapter. The adapter passes
 * itself to each nested list as its listener. It forwards apply requests unchanged to the outer
 * listener, so the outer listener gets the good's id and its index within its store, not the store
 * index. Taps on a whole store row go to the outer listener's onItemClick.
 */
package net.elnofen.communityclient.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.shop.Bean.AsBean;
import net.elnofen.communityclient.utils.Urls;

public class ServiceApplyAdapter extends RecyclerView.Adapter<ServiceApplyAdapter.ViewHolder> implements OnApplyListener {
    Context context;
    OnApplyListener onApplyListener;
    List<AsBean> list;
    public ServiceApplyAdapter(Context context,OnApplyListener onApplyListener,List<AsBean> list){
        this.context = context;
        this.onApplyListener = onApplyListener;
        this.list = list;
    }

    @NonNull
    @Override
    public ServiceApplyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_apply, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The row click listener is set once, when the view is created, and passes only the view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onApplyListener.onItemClick(view);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceApplyAdapter.ViewHolder holder, int position) {
        // The store image address is the image base URL, "/", and the store's image name.
        Glide.with(context).load(Urls.getInstance().IMG_URL+"/"+list.get(position).getStore().getStoreImg()).into(holder.img_head);
        holder.tv_store_name.setText(list.get(position).getStore().getStoreName());
        List<AsBean.ItemsDTO> itemsDTOS = list.get(position).getItems();
        // A new nested adapter and layout manager are made on every bind, each holding this
        // store's own item list.
        SeviceAfterGoodAdapter adapter = new SeviceAfterGoodAdapter(context,this,itemsDTOS);
        LinearLayoutManager manager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        holder.good_list.setAdapter(adapter);
        holder.good_list.setLayoutManager(manager);
    }

    @Override
    public int getItemCount() {
        return list == null?0:list.size();
    }

    @Override
    public void onItemClick(View view) {

    }

    @Override
    public void onGoodsApply(String id,int position) {
        // The position is the good's index inside its store's list. The id is what identifies the
        // good across stores.
        onApplyListener.onGoodsApply(id,position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        RecyclerView good_list;
        ImageView img_head;
        TextView tv_store_name;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            good_list = itemView.findViewById(R.id.good_list);
            img_head = itemView.findViewById(R.id.img_head);
            tv_store_name = itemView.findViewById(R.id.tv_store_name);
        }
    }
}
