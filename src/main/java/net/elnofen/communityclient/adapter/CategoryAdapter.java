/*
 * Shows each Category's name in an item_category row, and update swaps in a new list and redraws
 * every row. The click listener is attached once per holder when it is created, and it reads the
 * position at tap time, so it stays correct after rows are recycled.
 */
package net.elnofen.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.elnofen.communityclient.Bean.Category;
import net.elnofen.communityclient.R;

/**
 * Category names; a tap reports the row and its position.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private List<Category> list;
    private Context context;
    private OnCategoryClickListener onCategoryClickListener;

    public CategoryAdapter(List<Category> list, Context context, OnCategoryClickListener onCategoryClickListener) {
        this.list = list;
        this.context = context;
        this.onCategoryClickListener = onCategoryClickListener;
    }

    /**
     * Stores the reference without copying it, so later changes to the passed list appear only
     * after another notify call.
     */
    public void update(List<Category> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) while an update is pending, and that
                // value is passed to the listener unchanged.
                onCategoryClickListener.onclick(v, viewHolder.getAdapterPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so constructing or updating with null shows no rows.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
