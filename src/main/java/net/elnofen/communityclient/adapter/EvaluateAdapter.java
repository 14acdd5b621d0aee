/*
 * Lists items from a JSONArray in goods_evaluate_item rows, each with a name, an image and a pair
 * of good and bad icons. Each row starts as good. A tap on either icon reports the choice to
 * OnchooseListener, records it in the bad set and repaints that row's icons. Binding reads the bad
 * set, so the icons match the stored choice when rows scroll back into view.
 */
package net.elnofen.communityclient.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;

public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.ViewHolder> {

    /**
     * Each element is read as a JSON object with "name" and "imageUrl" keys.
     */
    private JSONArray list;
    private Context context;
    private OnchooseListener onchooseListener;
    /** Positions the user marked bad; every other row is good, as the screen starts them. */
    private SparseBooleanArray bad = new SparseBooleanArray();




    public EvaluateAdapter(JSONArray list, Context context,OnchooseListener onchooseListener){
        this.list =list;
        this.context =context;
        this.onchooseListener=onchooseListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_evaluate_item,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder, final int position) {
        // If an element lacks a key or is not an object, the JSONException is printed and the bind
        // carries on, so the icons and listeners are still set.
        try {
            holder.tv_name.setText(list.getJSONObject(position).getString("name"));
            Glide.with(context).load(Urls.getInstance().IMG_URL +list.getJSONObject(position).getString("imageUrl")).into(holder.img_head);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The icons show this row's own choice, so a reused holder keeps none of another row's.
        holder.img_good.setImageResource(bad.get(position)?R.mipmap.good:R.mipmap.good_select);
        holder.img_bad.setImageResource(bad.get(position)?R.mipmap.bad_select:R.mipmap.bad);
        holder.img_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the choice before the local set and icons change; true means
                // good.
                onchooseListener.onChoose(position,true);
                // Deleting an absent key does nothing, so repeated good taps leave the set
                // unchanged.
                bad.delete(position);
                holder.img_good.setImageResource(R.mipmap.good_select);
                holder.img_bad.setImageResource(R.mipmap.bad);
            }
        });
        holder.img_bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onchooseListener.onChoose(position,false);
                // Marks the position captured at bind time as bad. A second bad tap just rewrites
                // the same entry.
                bad.put(position,true);
                holder.img_good.setImageResource(R.mipmap.good);
                holder.img_bad.setImageResource(R.mipmap.bad_select);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Uses JSONArray.length, and a null array gives zero rows.
        return list==null?0:list.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_head,img_good,img_bad;
        TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            img_head = view.findViewById(R.id.img_head);
            img_good = view.findViewById(R.id.img_good);
            img_bad = view.findViewById(R.id.img_bad);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }
}
