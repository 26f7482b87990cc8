/*
 * Binds the dialog_rating layout, a LinearLayout root holding a RatingBar and a MaterialButton.
 * The root is also exposed as linearlayout. inflate builds the tree and bind returns a complete
 * binding, or throws naming the first missing id.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.dordavex.R;

public final class DialogRatingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView and getRoot(), since bind takes it from the root rather
   * than from a child lookup.
   */
  @NonNull
  public final LinearLayout linearlayout;

  @NonNull
  public final RatingBar ratingbar;

  @NonNull
  public final MaterialButton taskFastRateBtn;

  private DialogRatingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearlayout,
      @NonNull RatingBar ratingbar, @NonNull MaterialButton taskFastRateBtn) {
    this.rootView = rootView;
    this.linearlayout = linearlayout;
    this.ratingbar = ratingbar;
    this.taskFastRateBtn = taskFastRateBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRatingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // This view is taken from the root with a cast, not looked up, so it can never cause a
      // break. A root that is not a LinearLayout throws ClassCastException here, before any lookup
      // runs.
      LinearLayout linearlayout = (LinearLayout) rootView;

      // ratingbar is looked up before taskFastRateBtn, so if both ids are missing the message
      // names ratingbar.
      id = R.id.ratingbar;
      RatingBar ratingbar = ViewBindings.findChildViewById(rootView, id);
      if (ratingbar == null) {
        break missingId;
      }

      id = R.id.taskFastRateBtn;
      MaterialButton taskFastRateBtn = ViewBindings.findChildViewById(rootView, id);
      if (taskFastRateBtn == null) {
        break missingId;
      }

      return new DialogRatingBinding((LinearLayout) rootView, linearlayout, ratingbar,
          taskFastRateBtn);
    }
    // id is assigned just before each lookup, so when control reaches here it holds the id whose
    // lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
