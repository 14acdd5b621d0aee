/*
 * Shows orders from a JSONArray, one row per object, reading store_name, state, start_time,
 * unit_price, unit and regist_path from each object. The state code chooses the status label and
 * either the action button's text or hides the button. Tapping a row calls the listener's
 * onItemClick with only the view. Tapping the button calls onButtonClick with the row position; a
 * JSONException it throws is printed, not passed on. update swaps the whole array and redraws
 * every row.
 */
package net.elnofen.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;

public class HsOrderListAdapter extends RecyclerView.Adapter<HsOrderListAdapter.ViewHolder> {
    /**
     * Read by binding and counting alike. It may be null, which counts as zero rows. update
     * replaces it as a whole.
     */
    private JSONArray jsonArray;
    private Context context;
    private OnOrderClickListener onOrderClickListener;
    public HsOrderListAdapter(JSONArray jsonArray,Context context,OnOrderClickListener onOrderClickListener){
        this.jsonArray=jsonArray;
        this.context=context;
        this.onOrderClickListener=onOrderClickListener;
    }
    @NonNull
    @Override
    public HsOrderListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.orderlist_item,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        // Attached once per created holder, not on each bind, so the callback gets only the tapped
        // view and must find the row itself.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderClickListener.onItemClick(v);
            }
        });
        return viewHolder;
    }
    /**
     * Keeps no part of the old array and computes no diff, so every visible row is rebound.
     * Passing null empties the list.
     */
    public void update(JSONArray jsonArray){
        this.jsonArray=jsonArray;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(@NonNull HsOrderListAdapter.ViewHolder holder, final int position) {
        try {
            // Each field calls getJSONObject(position) again. A missing key throws JSONException,
            // which skips the rest of this bind, so later views keep what they showed for an
            // earlier row.
            holder.tv_store_name.setText(jsonArray.getJSONObject(position).getString("store_name"));
            // recycled rows may have had the button hidden
            holder.btn_submit.setVisibility(View.VISIBLE);
            // States 1 to 3 give the button the same text. State 4 uses one text for both label
            // and button. States 5, 8, 9 and 10 use INVISIBLE, which keeps the button's space so
            // the row does not shift. 9 falls through to 10's label.
            switch (jsonArray.getJSONObject(position).getInt("state")){
                case 1:
                    holder.tv_state.setText("已预约");
                    holder.btn_submit.setText("取消订单");
                    break;
                case 2:
                    holder.tv_state.setText("商家已确认");
                    holder.btn_submit.setText("取消订单");
                    break;
                case 3:
                    holder.tv_state.setText("已派工");
                    holder.btn_submit.setText("取消订单");
                    break;
                case 4:
                    holder.tv_state.setText("确认定价");
                    holder.btn_submit.setText("确认定价");
                    break;
                case 5:
                    holder.tv_state.setText("服务中");
                    holder.btn_submit.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    holder.tv_state.setText("待付款");
                    holder.btn_submit.setText("去付款");
                    break;
                case 7:
                    holder.tv_state.setText("待评价");
                    holder.btn_submit.setText("去评价");
                    break;
                case 8:
                    holder.tv_state.setText("已完成");
                    holder.btn_submit.setVisibility(View.INVISIBLE);
                    break;
                case 9:
                case 10:
                    holder.tv_state.setText("取消订单");
                    holder.btn_submit.setVisibility(View.INVISIBLE);
                    break;
            }
            // Replaced on every bind, so the callback receives the position this holder was last
            // bound to.
            holder.btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The handler may throw JSONException, but View.OnClickListener cannot
                        // declare it, so it is caught here.
                        onOrderClickListener.onButtonClick(v,position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.tv_time.setText("下单时间:"+jsonArray.getJSONObject(position).getString("start_time"));
            // Joined as label, unit_price, "/" and unit; for example unit_price 30 with unit "h"
            // gives the label followed by 30/h.
            holder.tv_price.setText("单位价格"+jsonArray.getJSONObject(position).getString("unit_price")+"/"+jsonArray.getJSONObject(position).getString("unit"));
            // The URL is IMG_URL immediately followed by regist_path, with no separator added.
            Glide.with(context).load(Urls.getInstance().IMG_URL+jsonArray.getJSONObject(position).getString("regist_path")).into(holder.img_head);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray==null?0:jsonArray.length();
    }
    /**
     * Finds the six views once per inflated row so that binding never searches the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_store_name;
        TextView tv_state;
        TextView tv_time;
        TextView tv_price;
        ImageView img_head;
        Button btn_submit;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_store_name=itemView.findViewById(R.id.tv_store_name);
            tv_state=itemView.findViewById(R.id.tv_state);
            tv_time=itemView.findViewById(R.id.tv_time);
            tv_price=itemView.findViewById(R.id.tv_price);
            img_head=itemView.findViewById(R.id.img_head);
            btn_submit=itemView.findViewById(R.id.btn_submit);
        }
    }
}
