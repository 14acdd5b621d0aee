/*
 * Shows the lines of an order from a JSONArray, each row built from an object's imageUrl, name,
 * number and price. The row total is price times number, formatted with two decimals. Rows have no
 * click handling, and the array is fixed at construction. A null array gives zero rows.
 */
package net.elnofen.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> {
    private Context context;
    private JSONArray list;
    public OrderDetailAdapter(Context context,JSONArray list){
        this.context=context;
        this.list=list;
    }
    @NonNull
    @Override
    public OrderDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pre_order_item,parent,false);
         ViewHolder holder=new ViewHolder(view);
         return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull OrderDetailAdapter.ViewHolder holder, int position) {
        try {
            // Each field fetches its object again. A missing key throws JSONException and skips
            // the rest of the bind. The image is requested first, so it may already be loading
            // while the text views keep an earlier row's values.
            Glide.with(context).load(Urls.getInstance().IMG_URL+list.getJSONObject(position).getString("imageUrl")).into(holder.img_head);
            holder.tv_name.setText(list.getJSONObject(position).getString("name"));
            // Quantity shown as "x" plus the number, for example x3.
            holder.tv_count.setText("x"+list.getJSONObject(position).getInt("number"));
            // The ".00" pattern always prints two decimals and needs no integer digit, so 37.5
            // prints 37.50 and 0.5 prints .50.
            DecimalFormat format=new DecimalFormat(".00");
            // Line total, for example price 12.5 and number 3 give 37.5.
            Double price=list.getJSONObject(position).getDouble("price")*list.getJSONObject(position).getInt("number");
            holder.tv_price.setText("￥"+format.format(price));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Null array means zero rows.
        return list==null?0:list.length();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
         TextView tv_name,tv_count,tv_price;
         ImageView img_head;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name=itemView.findViewById(R.id.tv_name);
            img_head=itemView.findViewById(R.id.img_head);
            tv_count=itemView.findViewById(R.id.tv_count);
            tv_price=itemView.findViewById(R.id.tv_price);
        }
    }
}
