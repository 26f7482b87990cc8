/*
 * Binds the info_window_bus_layout layout, whose root is a RelativeLayout. inflate builds the
 * tree, and bind finds the button, the rating bar and two text views by id. It reuses the root as
 * infowinbox and builds the binding, or throws naming the first missing id. Fields are final, so a
 * binding keeps pointing at the views it was built with.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.dordavex.R;

/**
 * Built only by bind, so all fields are non-null.
 */
public final class InfoWindowBusLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton bottomBusBtn;

  @NonNull
  public final RatingBar bottomBusRating;

  @NonNull
  public final TextView bottomBusTV2;

  /**
   * The root view itself, the same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout infowinbox;

  @NonNull
  public final TextView titleTV;

  private InfoWindowBusLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton bottomBusBtn, @NonNull RatingBar bottomBusRating,
      @NonNull TextView bottomBusTV2, @NonNull RelativeLayout infowinbox,
      @NonNull TextView titleTV) {
    this.rootView = rootView;
    this.bottomBusBtn = bottomBusBtn;
    this.bottomBusRating = bottomBusRating;
    this.bottomBusTV2 = bottomBusTV2;
    this.infowinbox = infowinbox;
    this.titleTV = titleTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attaching; the caller adds the returned root to a hierarchy.
   */
  @NonNull
  public static InfoWindowBusLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowBusLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the result is the inflated root. The branch below does the
    // attaching and throws NullPointerException if the flag is true and parent is null.
    View root = inflater.inflate(R.layout.info_window_bus_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowBusLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id, so a missing view can be reported by resource name.
    int id;
    // Lookups run in field order and stop at the first null, which leaves id naming that view.
    missingId: {
      id = R.id.bottomBusBtn;
      MaterialButton bottomBusBtn = ViewBindings.findChildViewById(rootView, id);
      if (bottomBusBtn == null) {
        break missingId;
      }

      id = R.id.bottomBusRating;
      RatingBar bottomBusRating = ViewBindings.findChildViewById(rootView, id);
      if (bottomBusRating == null) {
        break missingId;
      }

      id = R.id.bottomBusTV2;
      TextView bottomBusTV2 = ViewBindings.findChildViewById(rootView, id);
      if (bottomBusTV2 == null) {
        break missingId;
      }

      // The root is cast only after the first three lookups pass. If bottomBusBtn is missing, the
      // missing-view error comes first. If all three are present but the root is not a
      // RelativeLayout, ClassCastException is thrown here, before titleTV is checked.
      RelativeLayout infowinbox = (RelativeLayout) rootView;

      id = R.id.titleTV;
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      return new InfoWindowBusLayoutBinding((RelativeLayout) rootView, bottomBusBtn, bottomBusRating,
          bottomBusTV2, infowinbox, titleTV);
    }
    // getResourceName gives the package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
