/*
 * Wraps the info_window_police_scrollview_container view tree: a RelativeLayout root and one
 * LinearLayout child found by id. inflate creates the tree and calls bind, which throws before
 * construction if the child is missing, so the field is never null on a built instance.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class InfoWindowPoliceScrollviewContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout infowinboxScrollviewLL;

  private InfoWindowPoliceScrollviewContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout infowinboxScrollviewLL) {
    this.rootView = rootView;
    this.infowinboxScrollviewLL = infowinboxScrollviewLL;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowPoliceScrollviewContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowPoliceScrollviewContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root, and the optional addView below
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.info_window_police_scrollview_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowPoliceScrollviewContainerBinding bind(@NonNull View rootView) {
    // With a single lookup, no labeled block or id variable is needed, and the id constant is
    // repeated in the error message instead.
    LinearLayout infowinboxScrollviewLL = ViewBindings.findChildViewById(rootView, R.id.infowinboxScrollviewLL);
    if (infowinboxScrollviewLL == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.infowinboxScrollviewLL)));
    }
    // The root is cast without a check, so a root that is not a RelativeLayout throws
    // ClassCastException only after the child lookup has succeeded.
    return new InfoWindowPoliceScrollviewContainerBinding((RelativeLayout) rootView,
        infowinboxScrollviewLL);
  }
}
