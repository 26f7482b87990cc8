/*
 * Maps the stopref_list_item layout to typed fields: the LinearLayout root, exposed a second time
 * as cloudOuterL, and three TextViews found by ID. The inflate overloads inflate the layout
 * detached, attach it only on request, and hand it to bind. bind casts the root, then searches the
 * three IDs in a fixed order and throws a NullPointerException naming the first one it cannot
 * find.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class StoprefListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cloudOuterL;

  @NonNull
  public final TextView commentTV;

  @NonNull
  public final TextView etaTVswitcher;

  @NonNull
  public final TextView routeTV;

  private StoprefListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cloudOuterL, @NonNull TextView commentTV,
      @NonNull TextView etaTVswitcher, @NonNull TextView routeTV) {
    this.rootView = rootView;
    this.cloudOuterL = cloudOuterL;
    this.commentTV = commentTV;
    this.etaTVswitcher = etaTVswitcher;
    this.routeTV = routeTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoprefListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoprefListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the layout root as the returned View, so bind can cast it directly.
    View root = inflater.inflate(R.layout.stopref_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoprefListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // cloudOuterL is the root itself, not a child, so it and rootView always refer to the same
      // object.
      LinearLayout cloudOuterL = (LinearLayout) rootView;

      id = R.id.commentTV;
      // If commentTV is absent, id stays at R.id.commentTV, the remaining lookups are skipped, and
      // the error names this view.
      TextView commentTV = ViewBindings.findChildViewById(rootView, id);
      if (commentTV == null) {
        break missingId;
      }

      id = R.id.etaTVswitcher;
      TextView etaTVswitcher = ViewBindings.findChildViewById(rootView, id);
      if (etaTVswitcher == null) {
        break missingId;
      }

      id = R.id.routeTV;
      TextView routeTV = ViewBindings.findChildViewById(rootView, id);
      if (routeTV == null) {
        break missingId;
      }

      return new StoprefListItemBinding((LinearLayout) rootView, cloudOuterL, commentTV,
          etaTVswitcher, routeTV);
    }
    // getResourceName yields the full resource name, for example one ending in id/routeTV when
    // only the last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
