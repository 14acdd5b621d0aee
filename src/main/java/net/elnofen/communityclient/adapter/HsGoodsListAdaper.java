/*
 * Shows GoodsListBean entries in hs_goodlist_item rows with a name, remark, monthly sales and a
 * unit price. One click listener per row is set when the holder is created, and it reports taps to
 * OnGoodsClickListener. Binding only fills in the text and the head image. update replaces the
 * list and rebinds every row.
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

public class HsGoodsListAdaper extends RecyclerView.Adapter<HsGoodsListAdaper.ViewHolder> {

    private List<GoodsListBean> list;
    private Context context;

    private OnGoodsClickListener onGoodsClickListener;

    public HsGoodsListAdaper(List<GoodsListBean> list, Context context, OnGoodsClickListener onGoodsClickListener){
        this.list =list;
        this.context =context;
        this.onGoodsClickListener=onGoodsClickListener;
    }

    public void update(List<GoodsListBean> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_goodlist_item,parent,false);
        final  ViewHolder holder = new ViewHolder(view);
        // This listener is attached in onCreateViewHolder, so it asks the holder for the position
        // of the row it shows at tap time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the row's
                // adapter position is not known, for example while its item is being removed.
                onGoodsClickListener.onItemClick(v,holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).getGoodsBean().getName());
        holder.tv_detail.setText(list.get(position).getGoodsBean().getRemark());
        // For example, monthly sales of 30 read as 月售30单.
        holder.tv_month_sell.setText("月售"+list.get(position).getGoodsBean().getMonthly_sales()+"单");
        // The unit price and the unit are joined with a slash, so a unit price of 12.5 with unit
        // kg reads ￥12.5/kg.
        holder.tv_price.setText("￥"+list.get(position).getGoodsBean().getUnitPrice()+"/"+list.get(position).getGoodsBean().getUnit());
        // Only a non-null head image path starts a Glide load, with IMG_URL prepended.
        if(list.get(position).getGoodsBean().getHeadImage()!=null)
            Glide.with(context).load(Urls.getInstance().IMG_URL +list.get(position).getGoodsBean().getHeadImage()).into(holder.img_head);
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows, so no bind runs before data arrives.
        return list==null?0:list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_head;
        TextView tv_name,tv_detail,tv_month_sell, tv_price;
        RelativeLayout rl_item;

        public ViewHolder(View view) {
            super(view);
            img_head = view.findViewById(R.id.img_head);
            tv_name = view.findViewById(R.id.tv_name);
            tv_detail = view.findViewById(R.id.tv_detail);
            tv_month_sell = view.findViewById(R.id.tv_month_sell);
            tv_price = view.findViewById(R.id.tv_price);
            rl_item = view.findViewById(R.id.rl_item);
        }
    }
}
