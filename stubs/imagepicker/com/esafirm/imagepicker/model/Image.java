// Stand-in for the image picker's Image: the library is not served here.
package com.esafirm.imagepicker.model;

/** A chosen image file. */
public class Image {
    private final String mPath;

    public Image(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
