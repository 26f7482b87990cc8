/*
 * Wraps the horizontal photo layout, whose root is a lone ImageView. bind just casts the given
 * view and stores it twice, as the root and as photoHorizontalItem.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.dordavex.R;

public final class PhotoForHorizontalBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  /**
   * Same object as rootView, because the image is the whole layout.
   */
  @NonNull
  public final ImageView photoHorizontalItem;

  private PhotoForHorizontalBinding(@NonNull ImageView rootView,
      @NonNull ImageView photoHorizontalItem) {
    this.rootView = rootView;
    this.photoHorizontalItem = photoHorizontalItem;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoForHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoForHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.photo_for_horizontal, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoForHorizontalBinding bind(@NonNull View rootView) {
    // Null is rejected with a plain message. A root that is not an ImageView then fails at the
    // cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView photoHorizontalItem = (ImageView) rootView;

    return new PhotoForHorizontalBinding((ImageView) rootView, photoHorizontalItem);
  }
}
