// Stand-in for OpenImage (com.flyjingfish.openimagelib.OpenImage): opens one image full screen in
// OpenImageActivity. The transition settings (clicked view, its scale type) are accepted and not animated.
package com.flyjingfish.openimagelib;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.flyjingfish.openimagelib.enums.MediaType;

public class OpenImage {
    private final Activity activity;
    private String imageUrl;

    private OpenImage(Activity activity) {
        this.activity = activity;
    }

    public static OpenImage with(Activity activity) {
        return new OpenImage(activity);
    }

    public OpenImage setClickImageView(ImageView imageView) {
        return this;
    }

    public OpenImage setSrcImageViewScaleType(ImageView.ScaleType scaleType, boolean autoSetScaleType) {
        return this;
    }

    public OpenImage setImageUrl(String imageUrl, MediaType mediaType) {
        this.imageUrl = imageUrl;
        return this;
    }

    public void show() {
        Intent intent = new Intent(activity, OpenImageActivity.class);
        intent.putExtra(OpenImageActivity.EXTRA_URL, imageUrl);
        activity.startActivity(intent);
    }
}
