/*
 * Binds a JSONArray of evaluation objects to rows showing the ordered item's title, creation time,
 * text, optional store reply, optional follow-up, attached images and star score. Each object must
 * have "orderItem.title", "createTime", "feedbackImg" and "star". A missing key throws, and the
 * adapter turns that into a RuntimeException. Row taps go to the listener given to the
 * constructor. The adapter passes itself as the listener to each nested image list, and its own
 * callbacks are empty, so taps on images lead to no action.
 */
package net.elnofen.communityclient.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.utils.RatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsEvaluateAdapter extends RecyclerView.Adapter<GoodsEvaluateAdapter.ViewHolder> implements OnOrderClickListener {
    Context context;
    JSONArray jsonArray;
    OnOrderClickListener onOrderClickListener;
    public GoodsEvaluateAdapter(Context context,JSONArray jsonArray,OnOrderClickListener onOrderClickListener){
        this.context = context;
        this.jsonArray = jsonArray;
        this.onOrderClickListener = onOrderClickListener;
    }

    @NonNull
    @Override
    public GoodsEvaluateAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good_evaluate, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The click listener is attached once, when the row view is created, and it passes only
        // the tapped view with no position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOrderClickListener.onItemClick(view);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsEvaluateAdapter.ViewHolder holder, int position) {
        try {
            // Position indexes the JSONArray directly, so each row is one array element.
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            holder.tv_name.setText(jsonObject.getJSONObject("orderItem").getString("title"));
            holder.tv_time.setText(jsonObject.getString("createTime"));
            // isNull is true both for a missing key and for a JSON null, and either case shows the
            // fixed default text.
            if (jsonObject.isNull("content")){
                holder.tv_content.setText("系统默认评价");
            }else {
                holder.tv_content.setText(jsonObject.getString("content"));
            }
            // The reply and follow-up views are set to VISIBLE or GONE on every bind, so a
            // recycled row never keeps a previous row's text.
            if (jsonObject.isNull("replyContent")){
                holder.tv_store_reply.setVisibility(View.GONE);
            }else {
                holder.tv_store_reply.setVisibility(View.VISIBLE);
                holder.tv_store_reply.setText("商家回复:"+jsonObject.getString("replyContent"));
            }
            if (jsonObject.isNull("addContent")){
                holder.tv_extra.setVisibility(View.GONE);
            }else {
                holder.tv_extra.setVisibility(View.VISIBLE);
                holder.tv_extra.setText("用户追评:"+jsonObject.getString("addContent"));
            }
            // getString turns a JSON null into the text "null", which is the case tested next. A
            // missing key throws instead.
            String feedback_img = jsonObject.getString("feedbackImg");
            if (!feedback_img.equals("null")){
                // The field holds comma-separated image names, for example "a.jpg,b.jpg", which
                // gives two images. Each name becomes a path under the image base URL in
                // ImageAdapter.
                List<String> list = Arrays.asList(feedback_img.split(","));
                // A new nested adapter and layout manager are created on every bind. Passing this
                // sends image taps to the empty onButtonClick below.
                ImageAdapter adapter = new ImageAdapter(context,list,this);
                LinearLayoutManager manager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                holder.img_list.setAdapter(adapter);
                holder.img_list.setLayoutManager(manager);
                holder.img_list.setVisibility(View.VISIBLE);
            }else {
                holder.img_list.setVisibility(View.GONE);
            }
            holder.rb_score.setSelectedNumber(jsonObject.getDouble("star"));
            // Rounds the score to one decimal. For example, 4.25 × 10 = 42.5 rounds to 43, and 43
            // / 10 gives "4.3". A whole score of 5 shows as "5.0".
            holder.tv_score.setText((double) Math.round(jsonObject.getDouble("star") * 10) / 10+"");
        } catch (JSONException e) {
            // A JSON error in one element is rethrown unchecked, so it stops binding instead of
            // leaving a half-filled row.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getItemCount() {
        // A null array gives zero rows.
        return jsonArray == null?0:jsonArray.length();
    }

    @Override
    public void onItemClick(View view) {

    }

    /**
     * Receives taps from the nested image lists, with the image position, and does nothing with
     * them.
     */
    @Override
    public void onButtonClick(View view, int position) throws JSONException {

    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img_head;
        TextView  tv_name;
        TextView  tv_time;
        TextView  tv_content;
        TextView  tv_store_reply;
        TextView  tv_extra;
        RecyclerView img_list;
        RatingBar rb_score;
        TextView tv_score;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_head = itemView.findViewById(R.id.img_head);
            tv_name = itemView.findViewById(R.id.tv_name);
           tv_time = itemView.findViewById(R.id.tv_time);
           tv_content = itemView.findViewById(R.id.tv_content);
           tv_store_reply = itemView.findViewById(R.id.tv_store_reply);
           tv_extra = itemView.findViewById(R.id.tv_extra);
           img_list = itemView.findViewById(R.id.img_list);
           rb_score = itemView.findViewById(R.id.rb_score);
           tv_score = itemView.findViewById(R.id.tv_score);
        }
    }
}
