/*
 * Lets the image picker library draw images through Glide, loading them from local file paths.
 */
package net.elnofen.communityclient.view;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * <p>描述：自定义Glide图片加载器</p>
 */
public class GlideImageLoader implements ImageLoader {

    /**
     * The path is wrapped as a file Uri, so it must name a local file. The width and height
     * arguments are ignored, and Glide sizes the image itself.
     */
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)                             //配置上下文
                .load(Uri.fromFile(new File(path)))      //设置图片路径
                .into(imageView);
    }



    @Override
    public void clearMemoryCache() {

    }
}
