// Stand-in for the image picker's ImageLoader: the library is not served here.
package com.esafirm.imagepicker.features.imageloader;

import android.widget.ImageView;

/** Loads an image file into a view of the picker. */
public interface ImageLoader {
    void loadImage(String path, ImageView imageView, ImageType type);
}
