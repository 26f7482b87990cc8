/*
 * Wraps the info_window_layout view tree: its RelativeLayout root and three children found by id,
 * two RelativeLayouts and a TextView. Here infowinbox is a real child found by lookup, so it is a
 * different object from the one getRoot returns. Every public field is non-null once built,
 * because bind throws before construction when a lookup fails.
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

public final class InfoWindowLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout infowinarrow;

  @NonNull
  public final RelativeLayout infowinbox;

  @NonNull
  public final TextView stopTV;

  private InfoWindowLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout infowinarrow, @NonNull RelativeLayout infowinbox,
      @NonNull TextView stopTV) {
    this.rootView = rootView;
    this.infowinarrow = infowinarrow;
    this.infowinbox = infowinbox;
    this.stopTV = stopTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root. The manual addView afterwards needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.info_window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order infowinarrow, infowinbox, stopTV. The first one that returns null
      // breaks out with id naming it, and the constructor is never reached.
      id = R.id.infowinarrow;
      RelativeLayout infowinarrow = ViewBindings.findChildViewById(rootView, id);
      if (infowinarrow == null) {
        break missingId;
      }

      id = R.id.infowinbox;
      RelativeLayout infowinbox = ViewBindings.findChildViewById(rootView, id);
      if (infowinbox == null) {
        break missingId;
      }

      id = R.id.stopTV;
      TextView stopTV = ViewBindings.findChildViewById(rootView, id);
      if (stopTV == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of another type throws ClassCastException here
      // instead of the missing-view NullPointerException.
      return new InfoWindowLayoutBinding((RelativeLayout) rootView, infowinarrow, infowinbox,
          stopTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
