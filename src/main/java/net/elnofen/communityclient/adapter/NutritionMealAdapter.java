/*
 * Shows MealBean items as rows of name, image, remark, monthly sales and price. The list is set in
 * the constructor and no method replaces it. A null list gives zero rows. Tapping a row calls the
 * listener's onItemClick with only the row view. This adapter never calls onButtonClick.
 */
package net.elnofen.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.Bean.MealBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

public class NutritionMealAdapter extends RecyclerView.Adapter<NutritionMealAdapter.ViewHolder> {
    private List<MealBean> list;
    private Context context;
    /**
     * Only its onItemClick is used here.
     */
    private OnOrderClickListener onOrderClickListener;
    public NutritionMealAdapter(List<MealBean> list, Context context,OnOrderClickListener onOrderClickListener){
        this.list=list;
        this.context=context;
        this.onOrderClickListener=onOrderClickListener;
    }
    @NonNull
    @Override
    public NutritionMealAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nutrition_meal_item,parent,false);
        ViewHolder holder=new ViewHolder(view);
        // The inflated view is the holder's itemView, so the listener is attached once per created
        // row and not on each bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderClickListener.onItemClick(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).getProductName());
        // Unlike the other adapters here, this one inserts "/" between IMG_URL and the image path,
        // so "a.png" becomes IMG_URL + "/a.png".
        Glide.with(context).load(Urls.getInstance().IMG_URL+"/"+list.get(position).getProductImg()).into(holder.img_head);
        holder.tv_detail.setText(list.get(position).getRemark());
        // Label then the monthly sales value as returned by the bean.
        holder.tv_month_sell.setText("月售"+list.get(position).getMonthlySales());
        // Yen sign then the price exactly as the bean returns it, with no rounding or fixed
        // decimals.
        holder.tv_price.setText("¥"+list.get(position).getProductPrice());
    }

    @Override
    public int getItemCount() {
        // Null list means an empty list rather than a crash.
        return list==null?0:list.size();
    }
    /**
     * Looks the views up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name,tv_detail,tv_month_sell,tv_price;
        RelativeLayout rl_item;
        ImageView img_head;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name=itemView.findViewById(R.id.tv_name);
            tv_detail=itemView.findViewById(R.id.tv_detail);
            tv_month_sell=itemView.findViewById(R.id.tv_month_sell);
            tv_price=itemView.findViewById(R.id.tv_price);
            rl_item=itemView.findViewById(R.id.rl_item);
            img_head=itemView.findViewById(R.id.img_head);
        }
    }
}
