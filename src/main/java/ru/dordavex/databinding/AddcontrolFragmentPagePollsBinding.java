/*
 * Binds the polls page layout, which exposes a nested LinearLayout container and a MaterialButton
 * under a LinearLayout root. bind must find both by id before the holder is built. inflate creates
 * the tree and delegates to bind.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.dordavex.R;

public final class AddcontrolFragmentPagePollsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id among the root's descendants, so it is a different view from rootView even though
   * both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout ratingLLparent;

  @NonNull
  public final MaterialButton unhideButton;

  private AddcontrolFragmentPagePollsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout ratingLLparent, @NonNull MaterialButton unhideButton) {
    this.rootView = rootView;
    this.ratingLLparent = ratingLLparent;
    this.unhideButton = unhideButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddcontrolFragmentPagePollsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddcontrolFragmentPagePollsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attach false returns the inflated root for binding. The manual
    // addView then needs a non-null parent.
    View root = inflater.inflate(R.layout.addcontrol_fragment_page_polls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddcontrolFragmentPagePollsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // ratingLLparent is checked before unhide_button, so when both are missing, the error names
    // ratingLLparent.
    missingId: {
      id = R.id.ratingLLparent;
      LinearLayout ratingLLparent = ViewBindings.findChildViewById(rootView, id);
      if (ratingLLparent == null) {
        break missingId;
      }

      id = R.id.unhide_button;
      MaterialButton unhideButton = ViewBindings.findChildViewById(rootView, id);
      if (unhideButton == null) {
        break missingId;
      }

      return new AddcontrolFragmentPagePollsBinding((LinearLayout) rootView, ratingLLparent,
          unhideButton);
    }
    // The exception message carries the missing view's resource name rather than its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
