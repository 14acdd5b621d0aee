/*
 * Shows the elements of a JSONArray in a RecyclerView, one item_schedule row per element with its
 * creation time, result text and status name. The array is held by reference and read again on
 * each bind, so changes to it appear once the adapter is notified.
 */
package net.elnofen.communityclient.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.elnofen.communityclient.R;

import org.json.JSONArray;
import org.json.JSONException;

public class AfterSalesAdapter extends RecyclerView.Adapter<AfterSalesAdapter.ViewHolder> {
    JSONArray jsonArray;
    Context context;

    public AfterSalesAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {

            // Each bind reads the element at its position under three string keys. A missing key
            // throws JSONException, which is rethrown unchecked and ends the bind.
            holder.tv_time.setText(jsonArray.getJSONObject(position).getString("createTime"));
            holder.tv_content.setText(jsonArray.getJSONObject(position).getString("results"));
            holder.tv_state.setText(jsonArray.getJSONObject(position).getString("statusName"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list rather than an error.
        return jsonArray == null ? 0 : jsonArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_state;
        TextView tv_time;
        TextView tv_content;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
