/*
 * Lists comments from CommentBean objects. Each row shows an order number, a star score, text,
 * time, up to three images, a store card and an optional reply. The avatar is the same on every
 * row, taken from CommunityClientApplication.myInfo rather than from the bean. Tapping a row calls
 * onItemClick with the view. Tapping the store card calls onButtonClick with the position, and a
 * JSONException from it is printed. update replaces the list and redraws all rows.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.Bean.CommentBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;

public class MyCommentListAdapter extends RecyclerView.Adapter<MyCommentListAdapter.ViewHolder> {
    /**
     * May be null, which gives zero rows. Every bind reads it by position.
     */
    private List<CommentBean> list;
    private Context context;
    private OnOrderClickListener onItemClickListener;
    public MyCommentListAdapter(List<CommentBean> list,Context context,OnOrderClickListener onItemClickListener){
        this.list=list;
        this.context=context;
        this.onItemClickListener=onItemClickListener;
    }
    /**
     * Replaces the list reference without comparing it to the old one, so every visible row is
     * rebound.
     */
    public void update(List<CommentBean> list){
        this.list=list;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public MyCommentListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.commentlist_item,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        // Set once per created holder, so the callback receives only the view, not the position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyCommentListAdapter.ViewHolder holder, final int position) {
        holder.tv_name.setText("订单编号"+list.get(position).getWorkOrderNo());
        // The user star value goes to setScore, which sets all five star images on every bind.
        holder.setScore(list.get(position).getUserStar());
        holder.tv_comment.setText(list.get(position).getContent());
        // The image is loaded only when a path exists. The URL is IMG_URL with the path appended
        // and no separator.
        if(CommunityClientApplication.myInfo.getHeadImgPath()!=null)
            Glide.with(context).load(Urls.getInstance().IMG_URL+CommunityClientApplication.myInfo.getHeadImgPath()).into(holder.img_head);
        // No first image: the image block is hidden. First and second images: img0 and img1 in
        // the grid, plus img2 only when a third exists. First image only: shown alone in
        // img_main.
        if(list.get(position).getImage1_path()!=null){
            holder.rl_img.setVisibility(View.VISIBLE);
            if(list.get(position).getImage2_path()!=null) {//多张
               // Each branch sets both img_main and ll_images, so a reused row never shows the
               // single-image view and the grid together.
               holder.img_main.setVisibility(View.GONE);
               holder.ll_images.setVisibility(View.VISIBLE);
                Glide.with(context).load(Urls.getInstance().IMG_URL+list.get(position).getImage1_path()).into(holder.img0);
                Glide.with(context).load(Urls.getInstance().IMG_URL+list.get(position).getImage2_path()).into(holder.img1);
                if(list.get(position).getImage3_path()!=null) {
                    // Made visible explicitly because this row may earlier have shown a two-image
                    // comment that hid img2.
                    holder.img2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(Urls.getInstance().IMG_URL+list.get(position).getImage3_path()).into(holder.img2);
                }else
                    holder.img2.setVisibility(View.GONE);
            }else {
                holder.img_main.setVisibility(View.VISIBLE);
                holder.ll_images.setVisibility(View.GONE);
                Glide.with(context).load(Urls.getInstance().IMG_URL+list.get(position).getImage1_path()).into(holder.img_main);
            }
        }else
            holder.rl_img.setVisibility(View.GONE);
        holder.tv_time.setText(list.get(position).getFeed_time());
        // Shown on every bind, whatever visibility the row had before.
        holder.rl_store.setVisibility(View.VISIBLE);
        // Replaced on every bind so the callback gets this row's position. Since
        // View.OnClickListener cannot declare JSONException, it is caught inside.
        holder.rl_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onItemClickListener.onButtonClick(v,position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Store avatar URL is IMG_URL followed directly by regist_path.
        Glide.with(context).load(Urls.getInstance().IMG_URL+list.get(position).getRegist_path()).into(holder.store_head);
        holder.tv_store_name.setText(list.get(position).getStore_name());
        // Concatenating with an empty string turns the store score into text before setText.
        holder.tv_store_score.setText(list.get(position).getStoreStar()+"");
        // Label then the monthly order count, for example 12 appended after the label.
        holder.tv_monthy_sale.setText("月售"+list.get(position).getMon_order_num());
        // Only null hides the reply. An empty string still leaves the view visible but blank.
        if(list.get(position).getReply()!=null){
            holder.tv_reply.setVisibility(View.VISIBLE);
            holder.tv_reply.setText(list.get(position).getReply());
        }else
            holder.tv_reply.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }
    /**
     * Finds every view of a row once at inflation so that binding only assigns values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * img_star0 to img_star4 are the five images that setScore shows or hides.
         */
        ImageView img_head,store_head,img_star0,img_star1,img_star2,img_star3,img_star4;
        TextView tv_name,tv_comment,tv_time,tv_store_name,tv_store_score,tv_monthy_sale,tv_reply;
        ImageView img0,img1,img2;
        RelativeLayout rl_img,rl_store;
        ImageView  img_main;
        LinearLayout ll_images;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_head=itemView.findViewById(R.id.img_head);
            tv_comment=itemView.findViewById(R.id.tv_comment);
            img_star0=itemView.findViewById(R.id.img_star0);
            img_star1=itemView.findViewById(R.id.img_star1);
            img_star2=itemView.findViewById(R.id.img_star2);
            img_star3=itemView.findViewById(R.id.img_star3);
            img_star4=itemView.findViewById(R.id.img_star4);
            tv_name=itemView.findViewById(R.id.tv_orderId);
            tv_comment=itemView.findViewById(R.id.tv_detail);
            img0=itemView.findViewById(R.id.img0);
            img1=itemView.findViewById(R.id.img1);
            img2=itemView.findViewById(R.id.img2);
            rl_img=itemView.findViewById(R.id.rl_img);
            img_main=itemView.findViewById(R.id.img_main);
            ll_images=itemView.findViewById(R.id.ll_images);
            tv_time=itemView.findViewById(R.id.tv_time);
            rl_store=itemView.findViewById(R.id.rl_store);
            store_head=itemView.findViewById(R.id.store_head);
            tv_store_name=itemView.findViewById(R.id.tv_store_name);
            tv_store_score=itemView.findViewById(R.id.tv_store_score);
            tv_monthy_sale=itemView.findViewById(R.id.tv_monthy_sale);
            tv_reply=itemView.findViewById(R.id.tv_reply);
        }
        /**
         * Rounds to the nearest whole star with thresholds at n+0.5. For example, 3.6 lights stars
         * 0 to 3 (four stars), 4.4 also lights four, and 0.4 lights none. Every star it skips is
         * hidden, so a reused row shows no stars of the comment it held before.
         */
        public void setScore(float score){
            if(score>=0.5){
                img_star0.setVisibility(View.VISIBLE);
            }else{
                img_star0.setVisibility(View.GONE);
            }
            if(score>=1.5){
                img_star1.setVisibility(View.VISIBLE);
            }else{
                img_star1.setVisibility(View.GONE);
            }
            if(score>=2.5){
                img_star2.setVisibility(View.VISIBLE);
            }else{
                img_star2.setVisibility(View.GONE);
            }
            if(score>=3.5){
                img_star3.setVisibility(View.VISIBLE);
            }else{
                img_star3.setVisibility(View.GONE);
            }
            if(score>=4.5){
                img_star4.setVisibility(View.VISIBLE);
            }else{
                img_star4.setVisibility(View.GONE);
            }
        }
    }
}
