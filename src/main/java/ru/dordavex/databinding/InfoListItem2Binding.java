/*
 * Binds the info_list_item2 layout, whose root is a RelativeLayout. inflate builds the tree, and
 * bind looks up four child views by id, then builds the binding or throws, naming the first
 * missing id. The root is exposed twice, through getRoot and through the cloudOuterL field, and
 * both hold the same object.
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

/**
 * Instances exist only through bind, so every field is non-null.
 */
public final class InfoListItem2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, taken from the root rather than found by id.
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

  /**
   * Only stores its arguments; cloudOuterL and rootView arrive as the same reference.
   */
  private InfoListItem2Binding(@NonNull RelativeLayout rootView,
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

  /**
   * Inflates without a parent and without attaching; the caller places the returned root.
   */
  @NonNull
  public static InfoListItem2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoListItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false keeps the returned value as the inflated root, and a given parent
    // only supplies layout params. A true flag with a null parent fails at addView with
    // NullPointerException.
    View root = inflater.inflate(R.layout.info_list_item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoListItem2Binding bind(@NonNull View rootView) {
    // Each lookup records its id, so a missing view can be reported by resource name.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException at once. For the same reason, cloudOuterL can never be the missing view
      // reported below.
      RelativeLayout cloudOuterL = (RelativeLayout) rootView;

      // The remaining lookups run in field order, and the first null result breaks out with id
      // left at its value. With both stopNameDrawerTV and systemListItemLL1 absent, the message
      // names stopNameDrawerTV.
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

      id = R.id.systemListItemLL1;
      LinearLayout systemListItemLL1 = ViewBindings.findChildViewById(rootView, id);
      if (systemListItemLL1 == null) {
        break missingId;
      }

      return new InfoListItem2Binding((RelativeLayout) rootView, cloudOuterL, horizontalScrolLL,
          stopNameDrawerTV, stopNameDrawerTV2, systemListItemLL1);
    }
    // getResourceName turns the failing int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
