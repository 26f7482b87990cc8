/*
 * Wraps the info_window_favorites_layout view tree with typed references to its two looked-up
 * children, an ImageButton and a TextView, plus its RelativeLayout root. inflate creates the tree
 * and hands it to bind, and bind can also wrap an already inflated view. bind throws before
 * constructing anything if either child is missing.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class InfoWindowFavoritesLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton favoriteRemoveBtn;

  @NonNull
  public final TextView firmTV;

  /**
   * Same object as the root: bind fills it from the cast root, not from a lookup.
   */
  @NonNull
  public final RelativeLayout infowinbox;

  private InfoWindowFavoritesLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton favoriteRemoveBtn, @NonNull TextView firmTV,
      @NonNull RelativeLayout infowinbox) {
    this.rootView = rootView;
    this.favoriteRemoveBtn = favoriteRemoveBtn;
    this.firmTV = firmTV;
    this.infowinbox = infowinbox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowFavoritesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowFavoritesLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout's own root is returned for bind. parent, if
    // given, only supplies layout params, and the attach on the next line needs a non-null parent.
    View root = inflater.inflate(R.layout.info_window_favorites_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowFavoritesLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id records which lookup failed. favoriteRemoveBtn is checked before firmTV, so if both are
    // missing, only favoriteRemoveBtn is named in the exception.
    missingId: {
      id = R.id.favoriteRemoveBtn;
      ImageButton favoriteRemoveBtn = ViewBindings.findChildViewById(rootView, id);
      if (favoriteRemoveBtn == null) {
        break missingId;
      }

      id = R.id.firmTV;
      TextView firmTV = ViewBindings.findChildViewById(rootView, id);
      if (firmTV == null) {
        break missingId;
      }

      RelativeLayout infowinbox = (RelativeLayout) rootView;

      return new InfoWindowFavoritesLayoutBinding((RelativeLayout) rootView, favoriteRemoveBtn,
          firmTV, infowinbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
