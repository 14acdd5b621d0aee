/*
 * Shows cart entries in a RecyclerView, with one bottom_item row per CartBean giving its name,
 * quantity and line total. The adapter keeps the list reference it is given, so later changes to
 * that list appear only after the adapter is notified.
 */
package net.elnofen.communityclient.Bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

import net.elnofen.communityclient.R;

public class BottomAdapter extends RecyclerView.Adapter<BottomAdapter.ViewHolder> {
    List<CartBean> list;
    Context context;

    public BottomAdapter(List<CartBean> cartBeanList, Context context) {
        this.list = cartBeanList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_item,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;


    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).getName());
        holder.tv_count.setText("x"+list.get(position).getCount());
        // The line total is unit price times count in float, e.g. 12.5 × 3 = 37.5. The 0.00
        // pattern turns that into "37.50", which is shown as ￥37.50.
        float price = (list.get(position).getPrice()*list.get(position).getCount());
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String pricee = decimalFormat.format(price);
        holder.tv_price.setText("￥"+pricee);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called for it.
        return list == null ? 0:list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_count,tv_price;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }
}
