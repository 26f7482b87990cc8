/*
 * Binds the control_poll_item layout, a LinearLayout root holding a RatingBar and two TextViews.
 * The root itself is exposed twice, as getRoot() and as ratingLL. inflate builds the tree and bind
 * resolves the ids, returning a full binding or throwing.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class ControlPollItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RatingBar rating;

  /**
   * This is the same object as rootView, because bind takes it from the root with a cast instead
   * of looking up a child.
   */
  @NonNull
  public final LinearLayout ratingLL;

  @NonNull
  public final TextView ratingTV;

  @NonNull
  public final TextView ratinghint;

  private ControlPollItemBinding(@NonNull LinearLayout rootView, @NonNull RatingBar rating,
      @NonNull LinearLayout ratingLL, @NonNull TextView ratingTV, @NonNull TextView ratinghint) {
    this.rootView = rootView;
    this.rating = rating;
    this.ratingLL = ratingLL;
    this.ratingTV = ratingTV;
    this.ratinghint = ratinghint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlPollItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlPollItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflated root, not the parent, reaches bind. Attachment
    // happens below on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.control_poll_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlPollItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.rating;
      RatingBar rating = ViewBindings.findChildViewById(rootView, id);
      if (rating == null) {
        break missingId;
      }

      // This view is taken from the root instead of findChildViewById, which searches only below
      // the root and would not match an id on the root itself. The cast throws ClassCastException
      // if the root is not a LinearLayout.
      LinearLayout ratingLL = (LinearLayout) rootView;

      id = R.id.ratingTV;
      TextView ratingTV = ViewBindings.findChildViewById(rootView, id);
      if (ratingTV == null) {
        break missingId;
      }

      id = R.id.ratinghint;
      TextView ratinghint = ViewBindings.findChildViewById(rootView, id);
      if (ratinghint == null) {
        break missingId;
      }

      return new ControlPollItemBinding((LinearLayout) rootView, rating, ratingLL, ratingTV,
          ratinghint);
    }
    // id holds the id whose lookup failed. rating is checked before ratingTV, so if both are
    // missing the message names rating.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
