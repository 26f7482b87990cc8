/*
 * Inflates or wraps the info_window_excavator_layout view tree and keeps typed references to its
 * views, so callers read fields instead of calling findViewById. Both inflate overloads end in
 * bind. bind looks up each child by id and calls the private constructor only when every lookup
 * has succeeded, so all public fields are non-null on a built instance. The root must be a
 * RelativeLayout, and infowinbox and getRoot refer to that same root object.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.dordavex.R;

public final class InfoWindowExcavatorLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView accidentPhoto;

  @NonNull
  public final TextView addressTV;

  @NonNull
  public final MaterialButton complainBtn;

  @NonNull
  public final TextView datesAlert;

  @NonNull
  public final TextView datesTV;

  @NonNull
  public final TextView descrTV;

  @NonNull
  public final TextView firmTV;

  /**
   * Not a separate child: bind fills this from the cast root, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout infowinbox;

  private InfoWindowExcavatorLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView accidentPhoto, @NonNull TextView addressTV,
      @NonNull MaterialButton complainBtn, @NonNull TextView datesAlert, @NonNull TextView datesTV,
      @NonNull TextView descrTV, @NonNull TextView firmTV, @NonNull RelativeLayout infowinbox) {
    this.rootView = rootView;
    this.accidentPhoto = accidentPhoto;
    this.addressTV = addressTV;
    this.complainBtn = complainBtn;
    this.datesAlert = datesAlert;
    this.datesTV = datesTV;
    this.descrTV = descrTV;
    this.firmTV = firmTV;
    this.infowinbox = infowinbox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowExcavatorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowExcavatorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // parent. Passing parent only lets the inflater build matching layout params, and attaching is
    // done by hand below. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.info_window_excavator_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowExcavatorLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so a break leaves it naming the view that was not
    // found. Lookups run in declaration order, so when several views are missing, the earliest one
    // (accidentPhoto before addressTV, and so on) is the one reported.
    int id;
    missingId: {
      id = R.id.accidentPhoto;
      ImageView accidentPhoto = ViewBindings.findChildViewById(rootView, id);
      if (accidentPhoto == null) {
        break missingId;
      }

      id = R.id.addressTV;
      TextView addressTV = ViewBindings.findChildViewById(rootView, id);
      if (addressTV == null) {
        break missingId;
      }

      id = R.id.complainBtn;
      MaterialButton complainBtn = ViewBindings.findChildViewById(rootView, id);
      if (complainBtn == null) {
        break missingId;
      }

      id = R.id.datesAlert;
      TextView datesAlert = ViewBindings.findChildViewById(rootView, id);
      if (datesAlert == null) {
        break missingId;
      }

      id = R.id.datesTV;
      TextView datesTV = ViewBindings.findChildViewById(rootView, id);
      if (datesTV == null) {
        break missingId;
      }

      id = R.id.descrTV;
      TextView descrTV = ViewBindings.findChildViewById(rootView, id);
      if (descrTV == null) {
        break missingId;
      }

      id = R.id.firmTV;
      TextView firmTV = ViewBindings.findChildViewById(rootView, id);
      if (firmTV == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root that is not a RelativeLayout throws
      // ClassCastException here instead of the missing-view error.
      RelativeLayout infowinbox = (RelativeLayout) rootView;

      return new InfoWindowExcavatorLayoutBinding((RelativeLayout) rootView, accidentPhoto,
          addressTV, complainBtn, datesAlert, datesTV, descrTV, firmTV, infowinbox);
    }
    // Reached only through a break. For example, a layout lacking firmTV arrives with id still
    // R.id.firmTV, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
