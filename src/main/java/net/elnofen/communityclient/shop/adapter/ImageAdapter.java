/*
 * Shows a list of image names as images, each loaded by Glide from the shared image base URL plus
 * "/" plus the name. Tapping an image reports the tapped view and its position to the optional
 * listener through onButtonClick. It is used for the horizontal picture strip inside evaluation
 * rows.
 */
package net.elnofen.communityclient.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private Context context;
    private OnOrderClickListener onOrderClickListener;
    private List<String> list;
    /**
     * Built this way, the listener stays null, so taps are ignored.
     */
    public ImageAdapter(Context context, List<String> list){
        this.context = context;
        this.list = list;
    }
    /**
     * The listener is told about image taps through onButtonClick. Without one, taps do nothing.
     */
    public ImageAdapter(Context context, List<String> list,OnOrderClickListener onOrderClickListener){
        this.context = context;
        this.list = list;
        this.onOrderClickListener = onOrderClickListener;
    }

    @NonNull
    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluate_img, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageAdapter.ViewHolder holder,final int position) {
        // For a name "a.jpg" the address is IMG_URL + "/a.jpg". Names are not trimmed, so spaces
        // left after a comma split stay in the path.
        Glide.with(context).load(Urls.getInstance().IMG_URL+"/"+list.get(position)).into(holder.img_content);
        // The click listener is replaced on every bind, so a recycled view reports the position it
        // was last bound to.
        holder.img_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (onOrderClickListener != null) {
                        onOrderClickListener.onButtonClick(view,position);
                    }
                } catch (JSONException e) {
                    // The listener interface declares JSONException, and it is rethrown unchecked
                    // here because onClick cannot throw it.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero images.
        return list == null?0:list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img_content;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_content = itemView.findViewById(R.id.img_content);
        }
    }
}
