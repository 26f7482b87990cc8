/*
 * Wraps the info_window_police_layout view tree in typed references: text views, an ImageView, a
 * MaterialButton, a ScrollView, an ImageButton, a RatingBar and a LinearLayout, each found by id
 * under a RelativeLayout root that also serves as infowinbox. inflate creates the tree and hands
 * it to bind, and bind can also wrap a view inflated elsewhere. bind checks the lookups one at a
 * time in declaration order, and the exception it throws names the first id that was not found.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.dordavex.R;

/**
 * Binding for info_window_police_layout: thirteen child views plus the root. Every public field is
 * non-null after construction, because bind throws before the constructor whenever a lookup
 * returns null.
 */
public final class InfoWindowPoliceLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addressTV;

  @NonNull
  public final ImageView deputyPhoto;

  @NonNull
  public final MaterialButton descrMoreButton;

  @NonNull
  public final ScrollView descrSV;

  @NonNull
  public final TextView descrTV;

  @NonNull
  public final TextView districtTV;

  @NonNull
  public final TextView emailTV;

  @NonNull
  public final ImageButton favoriteBtn;

  @NonNull
  public final TextView fioTV;

  /**
   * Not looked up: bind sets it to the cast root, so it and getRoot return one object.
   */
  @NonNull
  public final RelativeLayout infowinbox;

  @NonNull
  public final TextView phoneTV;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final LinearLayout scrollDivider;

  @NonNull
  public final TextView siteTV;

  private InfoWindowPoliceLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView addressTV, @NonNull ImageView deputyPhoto,
      @NonNull MaterialButton descrMoreButton, @NonNull ScrollView descrSV,
      @NonNull TextView descrTV, @NonNull TextView districtTV, @NonNull TextView emailTV,
      @NonNull ImageButton favoriteBtn, @NonNull TextView fioTV,
      @NonNull RelativeLayout infowinbox, @NonNull TextView phoneTV,
      @NonNull RatingBar ratingBar, @NonNull LinearLayout scrollDivider,
      @NonNull TextView siteTV) {
    this.rootView = rootView;
    this.addressTV = addressTV;
    this.deputyPhoto = deputyPhoto;
    this.descrMoreButton = descrMoreButton;
    this.descrSV = descrSV;
    this.descrTV = descrTV;
    this.districtTV = districtTV;
    this.emailTV = emailTV;
    this.favoriteBtn = favoriteBtn;
    this.fioTV = fioTV;
    this.infowinbox = infowinbox;
    this.phoneTV = phoneTV;
    this.ratingBar = ratingBar;
    this.scrollDivider = scrollDivider;
    this.siteTV = siteTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowPoliceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): there is no parent for layout params and no
    // attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowPoliceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root rather than parent,
    // while passing parent still lets it build matching layout params. The addView below runs only
    // when attachToParent is true and then needs a non-null parent, otherwise it throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.info_window_police_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowPoliceLayoutBinding bind(@NonNull View rootView) {
    // Set before every lookup so that after a break it still names the view just searched for. The
    // label gives all the checks one shared exit that builds the error, instead of a throw per
    // check.
    int id;
    missingId: {
      id = R.id.addressTV;
      TextView addressTV = ViewBindings.findChildViewById(rootView, id);
      if (addressTV == null) {
        break missingId;
      }

      id = R.id.deputyPhoto;
      ImageView deputyPhoto = ViewBindings.findChildViewById(rootView, id);
      if (deputyPhoto == null) {
        break missingId;
      }

      id = R.id.descrMoreButton;
      MaterialButton descrMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (descrMoreButton == null) {
        break missingId;
      }

      id = R.id.descrSV;
      ScrollView descrSV = ViewBindings.findChildViewById(rootView, id);
      if (descrSV == null) {
        break missingId;
      }

      id = R.id.descrTV;
      TextView descrTV = ViewBindings.findChildViewById(rootView, id);
      if (descrTV == null) {
        break missingId;
      }

      id = R.id.districtTV;
      TextView districtTV = ViewBindings.findChildViewById(rootView, id);
      if (districtTV == null) {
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

      id = R.id.fioTV;
      TextView fioTV = ViewBindings.findChildViewById(rootView, id);
      if (fioTV == null) {
        break missingId;
      }

      // The root is used directly, so a root that is not a RelativeLayout fails here with
      // ClassCastException, ahead of any later missing view such as phoneTV. id still holds
      // R.id.fioTV at this point, which is harmless because the next step overwrites it before any
      // check.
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

      id = R.id.scrollDivider;
      LinearLayout scrollDivider = ViewBindings.findChildViewById(rootView, id);
      if (scrollDivider == null) {
        break missingId;
      }

      id = R.id.siteTV;
      TextView siteTV = ViewBindings.findChildViewById(rootView, id);
      if (siteTV == null) {
        break missingId;
      }

      return new InfoWindowPoliceLayoutBinding((RelativeLayout) rootView, addressTV, deputyPhoto,
          descrMoreButton, descrSV, descrTV, districtTV, emailTV, favoriteBtn, fioTV, infowinbox,
          phoneTV, ratingBar, scrollDivider, siteTV);
    }
    // For example, if descrSV is absent, the checks stop right after descrMoreButton succeeds,
    // with id equal to R.id.descrSV. The NullPointerException message then ends with that id's
    // full resource name, and the views after it are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
