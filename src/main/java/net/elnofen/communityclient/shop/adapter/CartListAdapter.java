/*
 * Binds one list of CartBean.CartsDTO entries to item_cart_list rows with a check box, title,
 * picture, price, and a count with plus and minus buttons. Every change goes to
 * OnGoodsCheckListener with two indexes: the position given to the constructor and the row
 * position. That lets the listener tell which list the row belongs to. Goods whose isOnSale is 0
 * are drawn dimmed, with no price or count controls. The adapter changes only the shown count text
 * and leaves updating the entries to the listener.
 */
package net.elnofen.communityclient.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.shop.Bean.CartBean;
import net.elnofen.communityclient.utils.Urls;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.ViewHolder> {
    private Context context;
    private List<CartBean.CartsDTO> list;
    private OnGoodsCheckListener onGoodsCheckListener;
    /**
     * Supplied by the creator and passed unchanged as the first index of every callback. The bind
     * parameter of the same name shadows it, which is why callbacks use
     * CartListAdapter.this.position.
     */
    private int position;

    public CartListAdapter(List<CartBean.CartsDTO> list, Context context, OnGoodsCheckListener onGoodsCheckListener, int position) {
        this.list = list;
        this.context = context;
        this.onGoodsCheckListener = onGoodsCheckListener;
        this.position = position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_list, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).getTitle());
        // The picture URL joins IMG_URL, a slash and the goods' pic path.
        Glide.with(context).load(Urls.getInstance().IMG_URL + "/" + list.get(position).getGoods().getPic()).into(holder.img_head);
        // The previous row's listener is removed before the checked state is applied, so setting it
        // is reported through no listener.
        holder.cb_good_check.setOnCheckedChangeListener(null);
        // The box reflects the entry's choose flag. The adapter never writes that flag, so a
        // toggle lasts across rebinds only if the listener updates it.
        holder.cb_good_check.setChecked(list.get(position).getChoose());
        holder.cb_good_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the row position captured at this bind.
                onGoodsCheckListener.onCheckChange(isChecked, CartListAdapter.this.position, position);
            }
        });
        if (list.get(position).getGoods().getIsOnSale() == 0) {
            holder.rl_goods.setAlpha(0.5f);
            // Delisted price text is sized from the x12 dimension in pixels, whereas the on-sale
            // branch below uses 15 in the default sp unit.
            holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.x12));
            holder.tv_price.setTextColor(context.getResources().getColor(R.color.gray_5));
            holder.tv_price.setText("暂不支持购买");
            holder.tv_count.setText("商品下架");
            // The buttons are hidden rather than unbound. Listeners from an earlier on-sale bind
            // stay attached, but an invisible view receives no taps.
            holder.img_plus.setVisibility(View.INVISIBLE);
            holder.img_minus.setVisibility(View.INVISIBLE);
            holder.tv_label.setText("");
        } else {
            // A recycled row of delisted goods gets the layout's look and buttons back.
            holder.rl_goods.setAlpha(1f);
            holder.tv_price.setTextSize(15);
            holder.tv_price.setTextColor(context.getResources().getColor(R.color.red));
            holder.img_plus.setVisibility(View.VISIBLE);
            holder.img_minus.setVisibility(View.VISIBLE);
            // The label shows the goods' description and is blanked for delisted goods.
            holder.tv_label.setText(list.get(position).getGoods().getDescript());
            holder.tv_price.setText("￥" + list.get(position).getPrice());
            holder.tv_count.setText(String.valueOf(list.get(position).getCount()));
            holder.img_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new count comes from the shown text, not from the entry. For example "3"
                    // becomes 4, is written back, and the string "4" is reported with the entry's
                    // id.
                    Integer integer = Integer.parseInt(holder.tv_count.getText().toString());
                    integer++;
                    holder.tv_count.setText(String.valueOf(integer));
                    onGoodsCheckListener.onCountChange(list.get(position).getId(), holder.tv_count.getText().toString(), CartListAdapter.this.position, position);
                }
            });
            holder.img_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer integer = Integer.parseInt(holder.tv_count.getText().toString());
                    // The count stops at 1. At "1" the text stays "1", but onCountChange is still
                    // called with "1".
                    if (integer > 1) {
                        integer--;
                        holder.tv_count.setText(String.valueOf(integer));
                    }
                    onGoodsCheckListener.onCountChange(list.get(position).getId(), holder.tv_count.getText().toString(), CartListAdapter.this.position, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox cb_good_check;
        TextView tv_name;
        ImageView img_head;
        TextView tv_label;
        TextView tv_price;
        TextView tv_count;
        ImageView img_minus;
        ImageView img_plus;
        RelativeLayout rl_goods;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cb_good_check = itemView.findViewById(R.id.cb_good_check);
            tv_name = itemView.findViewById(R.id.tv_name);
            img_head = itemView.findViewById(R.id.img_head);
            tv_label = itemView.findViewById(R.id.tv_label);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_count = itemView.findViewById(R.id.tv_count);
            img_minus = itemView.findViewById(R.id.img_minus);
            img_plus = itemView.findViewById(R.id.img_plus);
            rl_goods = itemView.findViewById(R.id.rl_goods);

        }
    }
}
