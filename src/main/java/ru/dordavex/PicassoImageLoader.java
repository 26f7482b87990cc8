/*
 * Image loader for the image picker: Picasso reads each path as a local file URI, scales it to a
 * 500 by 500 centre crop, and ignores the image type.
 */
package ru.dordavex;

import android.widget.ImageView;

import com.esafirm.imagepicker.features.imageloader.ImageLoader;
import com.esafirm.imagepicker.features.imageloader.ImageType;
import com.squareup.picasso.Picasso;

public class PicassoImageLoader implements ImageLoader {
    @Override
    public void loadImage(String path, ImageView imageView, ImageType type) {
        Picasso.get().load("file://" + path).resize(500, 500).centerCrop().into(imageView);
    }
}
