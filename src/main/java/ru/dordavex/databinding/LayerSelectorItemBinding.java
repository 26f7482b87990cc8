/*
 * Binds the layer selector item layout: a RelativeLayout root with a title and two image buttons,
 * one for selection and one for favourites. inflate creates the tree and always passes it to bind,
 * which resolves the children once and stores them in final fields for direct use. A missing child
 * makes bind throw, naming the view.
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

public final class LayerSelectorItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton layerFavBtn;

  @NonNull
  public final ImageButton layerSelectorButton;

  /**
   * Same object as the root view, kept as its own field under the root's id.
   */
  @NonNull
  public final RelativeLayout layerSelectorItem;

  @NonNull
  public final TextView layerSelectorTitle;

  private LayerSelectorItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton layerFavBtn, @NonNull ImageButton layerSelectorButton,
      @NonNull RelativeLayout layerSelectorItem, @NonNull TextView layerSelectorTitle) {
    this.rootView = rootView;
    this.layerFavBtn = layerFavBtn;
    this.layerSelectorButton = layerSelectorButton;
    this.layerSelectorItem = layerSelectorItem;
    this.layerSelectorTitle = layerSelectorTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayerSelectorItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the item detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayerSelectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches through addView rather than the inflater so that bind receives the inflated root,
    // not the parent. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.layer_selector_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayerSelectorItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.layer_fav_btn;
      ImageButton layerFavBtn = ViewBindings.findChildViewById(rootView, id);
      if (layerFavBtn == null) {
        break missingId;
      }

      id = R.id.layer_selector_button;
      ImageButton layerSelectorButton = ViewBindings.findChildViewById(rootView, id);
      if (layerSelectorButton == null) {
        break missingId;
      }

      // The root is this view, so it is cast instead of searched for, since findChildViewById
      // looks only at children. A root that is not a RelativeLayout throws ClassCastException.
      RelativeLayout layerSelectorItem = (RelativeLayout) rootView;

      id = R.id.layer_selector_title;
      TextView layerSelectorTitle = ViewBindings.findChildViewById(rootView, id);
      if (layerSelectorTitle == null) {
        break missingId;
      }

      return new LayerSelectorItemBinding((RelativeLayout) rootView, layerFavBtn,
          layerSelectorButton, layerSelectorItem, layerSelectorTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
