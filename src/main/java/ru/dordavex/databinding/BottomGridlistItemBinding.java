/*
 * Binds a list item layout whose RelativeLayout root holds two text views and two LinearLayouts.
 * inflate creates the item unattached and passes its root to bind. bind takes the root as
 * cloudOuterL, then requires four children by id and throws on the first absent one, naming it.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class BottomGridlistItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as the root, because bind casts rootView into it. cloudOuterL and
   * getRoot therefore return one view.
   */
  @NonNull
  public final RelativeLayout cloudOuterL;

  @NonNull
  public final LinearLayout horizontalScrolLL;

  @NonNull
  public final TextView stopNameDrawerTV;

  @NonNull
  public final TextView stopNameDrawerTV2;

  @NonNull
  public final LinearLayout systemListItemLL1;

  private BottomGridlistItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cloudOuterL, @NonNull LinearLayout horizontalScrolLL,
      @NonNull TextView stopNameDrawerTV, @NonNull TextView stopNameDrawerTV2,
      @NonNull LinearLayout systemListItemLL1) {
    this.rootView = rootView;
    this.cloudOuterL = cloudOuterL;
    this.horizontalScrolLL = horizontalScrolLL;
    this.stopNameDrawerTV = stopNameDrawerTV;
    this.stopNameDrawerTV2 = stopNameDrawerTV2;
    this.systemListItemLL1 = systemListItemLL1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomGridlistItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false gives an unattached root without a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomGridlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately through addView, and only when attachToParent is true. A null
    // parent in that case throws NullPointerException.
    View root = inflater.inflate(R.layout.bottom_gridlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomGridlistItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This is taken before id is set and is never checked, because the root cannot be missing. A
      // root that is not a RelativeLayout throws ClassCastException here, before any lookup.
      RelativeLayout cloudOuterL = (RelativeLayout) rootView;

      id = R.id.horizontalScrolLL;
      LinearLayout horizontalScrolLL = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrolLL == null) {
        break missingId;
      }

      id = R.id.stopNameDrawerTV;
      TextView stopNameDrawerTV = ViewBindings.findChildViewById(rootView, id);
      if (stopNameDrawerTV == null) {
        break missingId;
      }

      id = R.id.stopNameDrawerTV2;
      TextView stopNameDrawerTV2 = ViewBindings.findChildViewById(rootView, id);
      if (stopNameDrawerTV2 == null) {
        break missingId;
      }

      // Last required lookup. For example, if only systemListItemLL1 is absent, the three earlier
      // checks pass and the message names systemListItemLL1.
      id = R.id.systemListItemLL1;
      LinearLayout systemListItemLL1 = ViewBindings.findChildViewById(rootView, id);
      if (systemListItemLL1 == null) {
        break missingId;
      }

      return new BottomGridlistItemBinding((RelativeLayout) rootView, cloudOuterL,
          horizontalScrolLL, stopNameDrawerTV, stopNameDrawerTV2, systemListItemLL1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
