/*
 * Wraps the ratingdialog layout so callers reach its root LinearLayout and its RatingBar through
 * typed fields instead of repeated lookups. A caller either uses an inflate overload, which
 * inflates the layout and then calls bind, or passes an existing root straight to bind. bind
 * resolves the rating bar by ID and throws if it is absent, so a returned instance never holds a
 * null view.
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

import ru.dordavex.R;

public final class RatingdialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearlayout;

  @NonNull
  public final RatingBar ratingbar;

  private RatingdialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearlayout,
      @NonNull RatingBar ratingbar) {
    this.rootView = rootView;
    this.linearlayout = linearlayout;
    this.ratingbar = ratingbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RatingdialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RatingdialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so that bind receives the layout's own root; the parent, when
    // given, still supplies layout parameters, and attaching is done separately below.
    View root = inflater.inflate(R.layout.ratingdialog, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RatingdialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself serves as linearlayout, so a root that is not a LinearLayout fails here
      // with ClassCastException.
      LinearLayout linearlayout = (LinearLayout) rootView;

      id = R.id.ratingbar;
      RatingBar ratingbar = ViewBindings.findChildViewById(rootView, id);
      if (ratingbar == null) {
        break missingId;
      }

      return new RatingdialogBinding((LinearLayout) rootView, linearlayout, ratingbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
