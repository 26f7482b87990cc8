// Stand-in for the image picker's ImagePicker: the library is not served here.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.features.imageloader.ImageLoader;
import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts ImagePickerActivity for a result, from an activity or a fragment. getImages reads the
 * chosen files back from the result.
 */
public class ImagePicker {
    private final Activity mActivity;
    private final Fragment mFragment;
    private int mTheme;
    private String mTitle;
    private ImageLoader mImageLoader;
    private boolean mIncludeVideo;
    private int mLimit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(null, fragment);
    }

    public ImagePicker theme(int theme) {
        mTheme = theme;
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        mTitle = title;
        return this;
    }

    public ImagePicker imageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        mIncludeVideo = includeVideo;
        return this;
    }

    public ImagePicker limit(int limit) {
        mLimit = limit;
        return this;
    }

    public void start(int requestCode) {
        ImagePickerActivity.imageLoader = mImageLoader;
        Context context = mActivity != null ? mActivity : mFragment.requireContext();
        launch(mActivity, mFragment, new Intent(context, ImagePickerActivity.class)
                .putExtra(ImagePickerActivity.EXTRA_THEME, mTheme)
                .putExtra(ImagePickerActivity.EXTRA_TITLE, mTitle)
                .putExtra(ImagePickerActivity.EXTRA_VIDEO, mIncludeVideo)
                .putExtra(ImagePickerActivity.EXTRA_LIMIT, mLimit), requestCode);
    }

    public static CameraOnly cameraOnly() {
        return new CameraOnly();
    }

    /** The camera is a device: the picker answers with the newest image of the pictures folder. */
    public static class CameraOnly {
        public void start(Activity activity, int requestCode) {
            launch(activity, null, intent(activity), requestCode);
        }

        public void start(Fragment fragment, int requestCode) {
            launch(null, fragment, intent(fragment.requireContext()), requestCode);
        }

        private static Intent intent(Context context) {
            // Unlike the library, whose camera-only mode starts the device camera for a new photo,
            // this stub never opens a camera.
            return new Intent(context, ImagePickerActivity.class).putExtra(ImagePickerActivity.EXTRA_CAMERA, true);
        }
    }

    private static void launch(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /** The chosen images, or null when the result holds none. */
    public static List<Image> getImages(Intent intent) {
        ArrayList<String> paths = intent.getStringArrayListExtra(ImagePickerActivity.EXTRA_PATHS);
        if (paths == null) return null;
        List<Image> images = new ArrayList<>();
        for (String path : paths) {
            images.add(new Image(path));
        }
        return images;
    }
}
