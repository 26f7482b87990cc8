/*
 * Binds the info_window_election_layout layout. inflate builds it, and bind finds an image view
 * and five text views by id and takes the RelativeLayout root as infowinbox. It then builds the
 * binding, or throws naming the first missing id. Each field is final, so a binding always refers
 * to the views found when it was built.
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

import ru.dordavex.R;

/**
 * Reached only through bind, so every field is non-null.
 */
public final class InfoWindowElectionLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deputyPhoto;

  @NonNull
  public final TextView districtTV;

  @NonNull
  public final TextView emailTV;

  @NonNull
  public final TextView fioTV;

  /**
   * The root itself, identical to what getRoot returns.
   */
  @NonNull
  public final RelativeLayout infowinbox;

  @NonNull
  public final TextView phoneTV;

  @NonNull
  public final TextView siteTV;

  /**
   * Stores the root and seven views, infowinbox included, without any checks.
   */
  private InfoWindowElectionLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deputyPhoto, @NonNull TextView districtTV, @NonNull TextView emailTV,
      @NonNull TextView fioTV, @NonNull RelativeLayout infowinbox, @NonNull TextView phoneTV,
      @NonNull TextView siteTV) {
    this.rootView = rootView;
    this.deputyPhoto = deputyPhoto;
    this.districtTV = districtTV;
    this.emailTV = emailTV;
    this.fioTV = fioTV;
    this.infowinbox = infowinbox;
    this.phoneTV = phoneTV;
    this.siteTV = siteTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching; the caller must add the returned root to a
   * hierarchy.
   */
  @NonNull
  public static InfoWindowElectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowElectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflated root is returned rather than the parent, which
    // only provides layout params. With attachToParent true and parent null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.info_window_election_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowElectionLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id, so a missing view can be reported by resource name.
    int id;
    // Lookups run in field order and stop at the first null one, leaving id on it. If emailTV and
    // siteTV are both absent, the message names emailTV.
    missingId: {
      id = R.id.deputyPhoto;
      ImageView deputyPhoto = ViewBindings.findChildViewById(rootView, id);
      if (deputyPhoto == null) {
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

      id = R.id.fioTV;
      TextView fioTV = ViewBindings.findChildViewById(rootView, id);
      if (fioTV == null) {
        break missingId;
      }

      // The cast comes only after the first four lookups succeed, so a root of another type throws
      // ClassCastException here, before phoneTV and siteTV are checked.
      RelativeLayout infowinbox = (RelativeLayout) rootView;

      id = R.id.phoneTV;
      TextView phoneTV = ViewBindings.findChildViewById(rootView, id);
      if (phoneTV == null) {
        break missingId;
      }

      id = R.id.siteTV;
      TextView siteTV = ViewBindings.findChildViewById(rootView, id);
      if (siteTV == null) {
        break missingId;
      }

      return new InfoWindowElectionLayoutBinding((RelativeLayout) rootView, deputyPhoto, districtTV,
          emailTV, fioTV, infowinbox, phoneTV, siteTV);
    }
    // getResourceName converts the id to its package:type/entry name for the message. The thrown
    // exception means a binding with a null field is never returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
