/*
 * Binds the info_window_cleaning_layout layout. inflate builds it, and bind finds four text views
 * by id, takes the RelativeLayout root as infowinbox, and builds the binding or throws naming the
 * first missing id. The layout's root and infowinbox are the same object.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

/**
 * Only bind creates instances, so every field is non-null.
 */
public final class InfoWindowCleaningLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dataTV;

  @NonNull
  public final TextView descrTV;

  /**
   * The same object as rootView, not a separate child.
   */
  @NonNull
  public final RelativeLayout infowinbox;

  @NonNull
  public final TextView siteTV;

  @NonNull
  public final TextView titleTV;

  private InfoWindowCleaningLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dataTV, @NonNull TextView descrTV, @NonNull RelativeLayout infowinbox,
      @NonNull TextView siteTV, @NonNull TextView titleTV) {
    this.rootView = rootView;
    this.dataTV = dataTV;
    this.descrTV = descrTV;
    this.infowinbox = infowinbox;
    this.siteTV = siteTV;
    this.titleTV = titleTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attaching; the caller places the returned root.
   */
  @NonNull
  public static InfoWindowCleaningLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowCleaningLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the return value is the inflated root, and the parent only shapes
    // its layout params. A true flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.info_window_cleaning_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowCleaningLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id, so a missing view can be reported by resource name.
    int id;
    // Lookups follow field order and stop at the first null. For example, with descrTV and titleTV
    // both absent, the message names descrTV.
    missingId: {
      id = R.id.dataTV;
      TextView dataTV = ViewBindings.findChildViewById(rootView, id);
      if (dataTV == null) {
        break missingId;
      }

      id = R.id.descrTV;
      TextView descrTV = ViewBindings.findChildViewById(rootView, id);
      if (descrTV == null) {
        break missingId;
      }

      // The cast comes after dataTV and descrTV are found, so a root of another type throws
      // ClassCastException here, ahead of the siteTV and titleTV checks.
      RelativeLayout infowinbox = (RelativeLayout) rootView;

      id = R.id.siteTV;
      TextView siteTV = ViewBindings.findChildViewById(rootView, id);
      if (siteTV == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      return new InfoWindowCleaningLayoutBinding((RelativeLayout) rootView, dataTV, descrTV,
          infowinbox, siteTV, titleTV);
    }
    // getResourceName converts the failing id into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
