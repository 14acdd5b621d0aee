/*
 * Adapts the image picker's ImageLoader to Glide. Each call loads a path into an ImageView using
 * the view's own context, center-cropped, with a default drawable shown while the load runs.
 */
package net.elnofen.communityclient.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lcw.library.imagepicker.utils.ImageLoader;

import net.elnofen.communityclient.R;

/**
 * Image loader for the image picker, on Glide.
 */
public class GlideLoader implements ImageLoader {
    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext())
                .load(imagePath)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_default_image))
                .into(imageView);
    }
}
