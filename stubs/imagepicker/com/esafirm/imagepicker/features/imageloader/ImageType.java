// Stand-in for the image picker's ImageType: the library is not served here.
package com.esafirm.imagepicker.features.imageloader;

/** What an image is loaded for; the stand-in's picker loads only list thumbnails. */
public enum ImageType {
    THUMBNAIL
}
