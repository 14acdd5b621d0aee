/*
 * Fills a fixed list of seven logistics rows that carry no data. The only thing that changes by
 * row is the point marker image. The context is used to look up the drawables.
 */
package net.elnofen.communityclient.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.elnofen.communityclient.R;

public class LogisticsAdapter extends RecyclerView.Adapter<LogisticsAdapter.ViewHolder>{
    Context context;
    RecyclerView recyclerView;
    public LogisticsAdapter(Context context,RecyclerView recyclerView){
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public LogisticsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistics, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LogisticsAdapter.ViewHolder holder, int position) {
        // The first row gets the logis_com marker, and the other rows the layout's image.
        if (position == 0){
            // Resources.getDrawable(int) is the older lookup that does not take a theme.
            holder.img_point.setImageDrawable(context.getResources().getDrawable(R.drawable.logis_com));
        }else {
            // Setting a drawable on every other row resets a recycled view that last showed the
            // first-row marker.
            holder.img_point.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_default_image));
        }
    }

    @Override
    public int getItemCount() {
        // The row count is a constant, so positions 0 to 6 are always bound, no matter what data
        // exists.
        return 7;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img_point;
        View  bottom;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_point = itemView.findViewById(R.id.img_point);
            bottom = itemView.findViewById(R.id.bottom);
        }
    }
}
