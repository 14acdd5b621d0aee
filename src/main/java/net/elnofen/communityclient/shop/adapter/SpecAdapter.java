/*
 * Shows the SKU tree as a vertical list of spec rows, each with its own three-column grid of
 * values. The outer adapter owns the chosen array, one chosen value index per row. Every inner
 * ValueAdapter reads and writes the slot of the row it is bound to, so the highlight survives view
 * recycling. A tap stores the index, redraws the grid and then calls the listener. Plain flags
 * change only through setPlain, and the change shows on the next bind.
 */
package net.elnofen.communityclient.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.shop.Bean.ShopGoodsDetailBean;

/**
 * One row per spec dimension: its name and its values. A value that is not plain cannot be
 * chosen with the other choices made, so it is greyed out and ignores taps; a tap on any other
 * value marks it chosen in its row and reports (row, value) to the listener.
 */
public class SpecAdapter extends RecyclerView.Adapter<SpecAdapter.ViewHolder> {
    private List<ShopGoodsDetailBean.SkuDTO.TreeDTO> tree;
    private Context context;
    private OnSkuChooseListener onSkuChooseListener;
    /**
     * Index of the chosen value for each row, -1 for none. It is sized once from the tree given to
     * the constructor, so the tree must keep that row count.
     */
    private int[] chosen;

    public SpecAdapter(List<ShopGoodsDetailBean.SkuDTO.TreeDTO> tree, Context context, OnSkuChooseListener onSkuChooseListener) {
        this.tree = tree;
        this.context = context;
        this.onSkuChooseListener = onSkuChooseListener;
        // A null tree gives an empty array, matching the 0 that getItemCount returns.
        chosen = new int[tree == null ? 0 : tree.size()];
        Arrays.fill(chosen, -1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spec, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShopGoodsDetailBean.SkuDTO.TreeDTO treeDTO = tree.get(position);
        holder.tv_name.setText(treeDTO.getK());
        // Holders are recycled across rows, so bind points the inner adapter at this row's index
        // and values each time.
        holder.valueAdapter.bind(position, treeDTO.getV());
    }

    @Override
    public int getItemCount() {
        return tree == null ? 0 : tree.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        RecyclerView value_list;
        ValueAdapter valueAdapter = new ValueAdapter();

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            value_list = (RecyclerView) itemView.findViewById(R.id.value_list);
            value_list.setLayoutManager(new GridLayoutManager(context, 3));
            // The outer list does the scrolling; the grid only lays out the values.
            value_list.setNestedScrollingEnabled(false);
            value_list.setAdapter(valueAdapter);
        }
    }

    class ValueAdapter extends RecyclerView.Adapter<ValueAdapter.ValueHolder> {
        private int treeIndex;
        private List<ShopGoodsDetailBean.SkuDTO.TreeDTO.VDTO> values;

        void bind(int treeIndex, List<ShopGoodsDetailBean.SkuDTO.TreeDTO.VDTO> values) {
            this.treeIndex = treeIndex;
            this.values = values;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ValueHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spec_value, parent, false);
            final ValueHolder valueHolder = new ValueHolder(view);
            valueHolder.tv_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time because the holder is reused for other
                    // positions. NO_POSITION covers a tap during a pending layout, and a non-plain
                    // value is ignored here as well.
                    int valueIndex = valueHolder.getAdapterPosition();
                    if (valueIndex == RecyclerView.NO_POSITION || !values.get(valueIndex).isPlain()) {
                        return;
                    }
                    // treeIndex is also read at tap time, giving the row this adapter was last
                    // bound to. Example: tapping the third value of row 1 stores chosen[1] = 2 and
                    // reports (1, 2).
                    int row = treeIndex;
                    chosen[row] = valueIndex;
                    // Redraws every value, so the previous choice loses its highlight.
                    notifyDataSetChanged();
                    onSkuChooseListener.onSkuChosse(row, valueIndex);
                }
            });
            return valueHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ValueHolder holder, int position) {
            ShopGoodsDetailBean.SkuDTO.TreeDTO.VDTO value = values.get(position);
            holder.tv_value.setText(value.getName());
            // Corner radius of 4 dp converted to pixels, e.g. 8 px at density 2. A fresh drawable
            // per bind keeps holders from sharing one background.
            float density = context.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(4 * density);
            // Chosen wins over plain: a value chosen earlier stays highlighted even if
            // setPlain(false) is applied later, though the setEnabled call below then disables it.
            if (chosen[treeIndex] == position) {
                background.setColor(Color.parseColor("#E53935"));
                holder.tv_value.setTextColor(Color.WHITE);
            } else if (value.isPlain()) {
                background.setColor(Color.parseColor("#F2F2F2"));
                holder.tv_value.setTextColor(Color.parseColor("#333333"));
            } else {
                background.setColor(Color.parseColor("#F2F2F2"));
                holder.tv_value.setTextColor(Color.parseColor("#BBBBBB"));
            }
            holder.tv_value.setBackground(background);
            holder.tv_value.setEnabled(value.isPlain());
        }

        @Override
        public int getItemCount() {
            return values == null ? 0 : values.size();
        }

        class ValueHolder extends RecyclerView.ViewHolder {
            TextView tv_value;

            ValueHolder(@NonNull View itemView) {
                super(itemView);
                tv_value = (TextView) itemView.findViewById(R.id.tv_value);
            }
        }
    }
}
