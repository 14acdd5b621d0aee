/*
 * Shows GoodsListBean entries in goodslist_item rows with a name, remark, monthly sales, price, a
 * chosen count and plus and minus buttons. Taps on the row, plus and minus are all forwarded to
 * OnGoodsClickListener with the position, and the adapter itself never changes a count. Plus and
 * minus also receive the row's count text and minus button so the listener can update them
 * directly, and the next bind redraws them from getCount. update replaces the list and rebinds
 * every row.
 */
package net.elnofen.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.Bean.GoodsListBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.ViewHolder> {

    private List<GoodsListBean> list;
    private Context context;
    private OnGoodsClickListener onGoodsClickListener;



    public GoodsListAdapter(List<GoodsListBean> list, Context context, OnGoodsClickListener onGoodsClickListener){
        this.list =list;
        this.context =context;
        this.onGoodsClickListener=onGoodsClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goodslist_item,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void update(List<GoodsListBean> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder, final int position) {
        // The listeners are set on each bind, which replaces those from the holder's previous row.
        // Each one captures the position it was bound with.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoodsClickListener.onItemClick(v,position);
            }
        });
        holder.img_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing tv_count and img_minus lets the listener show a new count at once,
                // without waiting for a rebind.
                onGoodsClickListener.onPlus(v,position,holder.tv_count,holder.img_minus);
            }
        });
        holder.img_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoodsClickListener.onMinus(v,position,holder.tv_count,holder.img_minus);
            }
        });
        if(list.get(position).getGoodsBean().getName()!=null)
            holder.tv_name.setText(list.get(position).getGoodsBean().getName());
        holder.tv_detail.setText(list.get(position).getGoodsBean().getRemark());
        // For example, monthly sales of 30 show as 月售30单.
        holder.tv_month_sell.setText("月售"+list.get(position).getGoodsBean().getMonthlySales()+"单");
        // The price follows the yuan sign as the bean's value turns into text, so 12.5 shows as
        // ￥12.5.
        holder.tv_price.setText("￥"+list.get(position).getGoodsBean().getPrice());
        holder.tv_count.setText(list.get(position).getCount()+"");
        // A count of zero hides the count and the minus button with INVISIBLE, so they keep their
        // space and the plus button does not shift. Any other count shows both.
        if(list.get(position).getCount()!=0){
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.img_minus.setVisibility(View.VISIBLE);
        }else {
            holder.tv_count.setVisibility(View.INVISIBLE);
            holder.img_minus.setVisibility(View.INVISIBLE);
        }
        // Only a non-null head image path starts a Glide load, with IMG_URL prepended.
        if(list.get(position).getGoodsBean().getHeadImage()!=null)
            Glide.with(context).load(Urls.getInstance().IMG_URL +list.get(position).getGoodsBean().getHeadImage()).into(holder.img_head);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return list==null?0:list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_head,img_minus,img_plus;
        TextView tv_name,tv_detail,tv_month_sell, tv_price, tv_count;
        RelativeLayout rl_item;

        public ViewHolder(View view) {
            super(view);
            img_head = view.findViewById(R.id.img_head);
            img_minus = view.findViewById(R.id.img_minus);
            img_plus = view.findViewById(R.id.img_plus);
            tv_count = view.findViewById(R.id.tv_count);

            tv_name = view.findViewById(R.id.tv_name);
            tv_detail = view.findViewById(R.id.tv_detail);
            tv_month_sell = view.findViewById(R.id.tv_month_sell);
            tv_price = view.findViewById(R.id.tv_price);
            rl_item = view.findViewById(R.id.rl_item);
        }
    }
}
