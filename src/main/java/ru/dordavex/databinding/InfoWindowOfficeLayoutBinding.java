/*
 * Wraps the info_window_office_layout view tree and exposes typed references to eight children
 * found by id (six TextViews, an ImageButton and a RatingBar), plus the RelativeLayout root, which
 * doubles as infowinbox. Callers get an instance from inflate, which creates the tree and passes
 * it to bind, or from bind directly on an existing view. bind checks each lookup in turn and calls
 * the private constructor only after all have succeeded, so the public fields are never null on a
 * built instance.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class InfoWindowOfficeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addressTV;

  @NonNull
  public final TextView descrTV;

  @NonNull
  public final TextView emailTV;

  @NonNull
  public final ImageButton favoriteBtn;

  @NonNull
  public final TextView firmTV;

  /**
   * Refers to the same RelativeLayout as rootView, because bind assigns it from the cast root.
   */
  @NonNull
  public final RelativeLayout infowinbox;

  @NonNull
  public final TextView phoneTV;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView siteTV;

  private InfoWindowOfficeLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView addressTV, @NonNull TextView descrTV, @NonNull TextView emailTV,
      @NonNull ImageButton favoriteBtn, @NonNull TextView firmTV,
      @NonNull RelativeLayout infowinbox, @NonNull TextView phoneTV,
      @NonNull RatingBar ratingBar, @NonNull TextView siteTV) {
    this.rootView = rootView;
    this.addressTV = addressTV;
    this.descrTV = descrTV;
    this.emailTV = emailTV;
    this.favoriteBtn = favoriteBtn;
    this.firmTV = firmTV;
    this.infowinbox = infowinbox;
    this.phoneTV = phoneTV;
    this.ratingBar = ratingBar;
    this.siteTV = siteTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowOfficeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, so the resulting root carries no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowOfficeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root for bind. Attaching is done
    // separately and requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.info_window_office_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowOfficeLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addressTV;
      TextView addressTV = ViewBindings.findChildViewById(rootView, id);
      if (addressTV == null) {
        break missingId;
      }

      id = R.id.descrTV;
      TextView descrTV = ViewBindings.findChildViewById(rootView, id);
      if (descrTV == null) {
        break missingId;
      }

      id = R.id.emailTV;
      TextView emailTV = ViewBindings.findChildViewById(rootView, id);
      if (emailTV == null) {
        break missingId;
      }

      id = R.id.favoriteBtn;
      ImageButton favoriteBtn = ViewBindings.findChildViewById(rootView, id);
      if (favoriteBtn == null) {
        break missingId;
      }

      id = R.id.firmTV;
      TextView firmTV = ViewBindings.findChildViewById(rootView, id);
      if (firmTV == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so id is not updated and still holds R.id.firmTV.
      // That does not matter, because no check runs before id is reset for phoneTV. A root that is
      // not a RelativeLayout throws ClassCastException here, before phoneTV, ratingBar or siteTV
      // are searched.
      RelativeLayout infowinbox = (RelativeLayout) rootView;

      id = R.id.phoneTV;
      TextView phoneTV = ViewBindings.findChildViewById(rootView, id);
      if (phoneTV == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.siteTV;
      TextView siteTV = ViewBindings.findChildViewById(rootView, id);
      if (siteTV == null) {
        break missingId;
      }

      return new InfoWindowOfficeLayoutBinding((RelativeLayout) rootView, addressTV, descrTV,
          emailTV, favoriteBtn, firmTV, infowinbox, phoneTV, ratingBar, siteTV);
    }
    // Reached only by a break, with id set to the failed lookup. For example, a layout without
    // ratingBar yields a NullPointerException whose message ends in ratingBar's full resource
    // name, and siteTV is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
