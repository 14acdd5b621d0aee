/*
 * Generic RecyclerView holder that finds child views by id on demand and caches them. It offers
 * chainable setters for text, image resource, visibility and images loaded through a
 * caller-supplied HolderImageLoader. Every setter goes through getView, so the first use of an id
 * searches the row and later uses hit the cache.
 */
package net.elnofen.communityclient.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder{
    /**
     * View cache keyed by view id, filled lazily by getView.
     */
    private SparseArray<View> mView=new SparseArray<View>();
    public CommonViewHolder(View itemView){
        super(itemView);
    }
    /**
     * 通过设置Id取得View
     */
    public <T extends View> T getView(int viewId){
        // A missing entry triggers findViewById. If that also finds nothing, null is stored and
        // the lookup repeats on the next call.
        View view=mView.get(viewId);
        if(view==null){
            view=itemView.findViewById(viewId);
            mView.put(viewId,view);
        }
        // The cast is unchecked, so a mismatched target type fails with ClassCastException where
        // the result is assigned.
        return (T)view;
    }
    /**
     * 通过id设置字符串
     */
    public CommonViewHolder setText(int viewId, CharSequence text){
        TextView tv=getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 设置图片
     */
    public CommonViewHolder setImageResoucrce(int viewId,int resouceId){
        ImageView imageView=getView(viewId);
        imageView.setImageResource(resouceId);
        return this;
    }

    /**
     * 设置显示与否
     */
    public CommonViewHolder setVisibility(int viewId, int visible){
        // The view for viewId must be a TextView here, because getView's result is assigned to
        // one.
        TextView tv=getView(viewId);
        tv.setVisibility(visible);
        return this;
    }

    /**
     * 设置图片
     */
    public CommonViewHolder setImagePath(int viewId,HolderImageLoader loader){
        ImageView imageView = getView(viewId);
        // The loader receives its own stored path, so the subclass decides how that path becomes
        // an image.
        loader.loadImage(imageView,loader.getPath());
        return this;
    }

    /**
     * Subclasses implement loadImage. The path set in the constructor or by setPath is the one
     * setImagePath hands to it.
     */
    abstract static class HolderImageLoader{
        private String path;

        public HolderImageLoader(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        abstract void loadImage(ImageView imageView, String path);
    }
}
