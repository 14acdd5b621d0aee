// Stand-in for ImagePicker 2.x by lcw (com.lcw.library.imagepicker.utils.ImageLoader): loads the picker's
// thumbnails.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);
}
