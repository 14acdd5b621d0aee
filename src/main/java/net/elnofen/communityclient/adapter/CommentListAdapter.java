/*
 * Binds a list of CommentListBean records to commentlist_item rows in a RecyclerView.
 * onCreateViewHolder inflates a row, and its ViewHolder looks up every child view once.
 * onBindViewHolder then fills the order label, star count, comment text, avatar, pictures and time
 * for the given position. The list is shared with whoever passes it in, and update swaps it for a
 * new one and redraws every row. Each image path from a bean is appended to Urls' IMG_URL before
 * Glide loads it, so the beans are expected to hold paths relative to that base.
 */
package net.elnofen.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.Bean.CommentListBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.ViewHolder> {


    /**
     * Read on every bind. Only getItemCount checks it for null; it then reports no rows, so no
     * bind runs.
     */
    private List<CommentListBean> list;
    /**
     * The Glide scope for every image load made by this adapter.
     */
    private Context context;

    public CommentListAdapter(List<CommentListBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the whole list rather than merging into it, and notifyDataSetChanged makes every
     * visible row rebind from the new data.
     */
    public void update(List<CommentListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.commentlist_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The label shows the order number when the bean has one and otherwise falls back to the
        // work order number.
        if(list.get(position).getOrderNo()!=null)
            holder.tv_name.setText("订单编号"+list.get(position).getOrderNo());
        else
            holder.tv_name.setText("订单编号"+list.get(position).getWorkOrderNo());
        // The total star value decides how many of the five star icons are visible; see setScore.
        holder.setScore(list.get(position).getCustomTotalStar());
        holder.tv_comment.setText(list.get(position).getContent());
        // The avatar URL is IMG_URL followed by the bean's elderly image path, joined as plain
        // strings.
        Glide.with(context).load(Urls.getInstance().IMG_URL+list.get(position).getElderlyImgPath()).into(holder.img_head);
        // A single image goes into img_main. Two or more images hide img_main and fill the
        // img0..img2 strip instead. img2 shows only when a third path exists. With no first image,
        // rl_img is hidden, so a reused row keeps no pictures of another comment.
        if(list.get(position).getImage1Path() != null){
            holder.rl_img.setVisibility(View.VISIBLE);
            if(list.get(position).getImage2Path()!=null){
                holder.img_main.setVisibility(View.GONE);
                holder.ll_images.setVisibility(View.VISIBLE);
                Glide.with(context).load(Urls.getInstance().IMG_URL+list.get(position).getImage1Path()).into(holder.img0);
                Glide.with(context).load(Urls.getInstance().IMG_URL+list.get(position).getImage2Path()).into(holder.img1);
                if(list.get(position).getImage3Path()!=null) {
                    holder.img2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(Urls.getInstance().IMG_URL+list.get(position).getImage3Path()).into(holder.img2);
                }else
                    holder.img2.setVisibility(View.GONE);
            }else {
                holder.img_main.setVisibility(View.VISIBLE);
                holder.ll_images.setVisibility(View.GONE);
                Glide.with(context).load(Urls.getInstance().IMG_URL+list.get(position).getImage1Path()).into(holder.img_main);
            }
        }else
            holder.rl_img.setVisibility(View.GONE);
        // The feed time is shown exactly as the bean returns it, with no formatting here.
        holder.tv_time.setText(list.get(position).getFeedTime());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before data arrives.
        return list==null?0:list.size();
    }

    /**
     * Holds the row's views so each bind reuses them instead of searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_head, img_star0, img_star1, img_star2, img_star3, img_star4, img0, img1, img2,img_main;
        TextView tv_name, tv_comment,tv_time;

        RelativeLayout rl_img;
        LinearLayout ll_images;

        public ViewHolder(View view) {
            super(view);
            img_head = view.findViewById(R.id.img_head);
            img_star0 = view.findViewById(R.id.img_star0);
            img_star1 = view.findViewById(R.id.img_star1);
            img_star2 = view.findViewById(R.id.img_star2);
            img_star3 = view.findViewById(R.id.img_star3);
            img_star4 = view.findViewById(R.id.img_star4);

            // The order label is the view with id tv_orderId and the comment text is tv_detail, so
            // the field names differ from the ids.
            tv_name =  view.findViewById(R.id.tv_orderId);
            tv_comment =  view.findViewById(R.id.tv_detail);

            img0 = view.findViewById(R.id.img0);
            img1 =  view.findViewById(R.id.img1);
            img2 =  view.findViewById(R.id.img2);
            rl_img =  view.findViewById(R.id.rl_img);
            img_main =  view.findViewById(R.id.img_main);
            ll_images =  view.findViewById(R.id.ll_images);
            tv_time =  view.findViewById(R.id.tv_time);
        }

        /**
         * Each star appears once the score reaches its number minus 0.5, which rounds half up. For
         * example, 3.5 shows four stars, 3.4 shows three, and 4.5 or more shows all five. The
         * other stars are hidden, so below 0.5 none shows.
         */
        public void setScore(float score){
            if(score>=0.5)
                img_star0.setVisibility(View.VISIBLE);
            else
                img_star0.setVisibility(View.GONE);
            if(score>=1.5)
                img_star1.setVisibility(View.VISIBLE);
            else
                img_star1.setVisibility(View.GONE);
            if(score>=2.5)
                img_star2.setVisibility(View.VISIBLE);
            else
                img_star2.setVisibility(View.GONE);
            if(score>=3.5)
                img_star3.setVisibility(View.VISIBLE);
            else
                img_star3.setVisibility(View.GONE);
            if(score>=4.5)
                img_star4.setVisibility(View.VISIBLE);
            else
                img_star4.setVisibility(View.GONE);
        }
    }
}
