/*
 * Binds the final page layout: an image and a subtitle text under a LinearLayout root. inflate
 * builds the layout unattached and passes it to bind. bind requires both children and throws on
 * the first absent one, naming it.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class AddproblemFragmentPageFinalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView photo0;

  @NonNull
  public final TextView subtitle;

  private AddproblemFragmentPageFinalBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView photo0, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.photo0 = photo0;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddproblemFragmentPageFinalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddproblemFragmentPageFinalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred to addView so that bind receives this layout's root rather than the
    // parent. With attachToParent true, a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.addproblem_fragment_page_final, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddproblemFragmentPageFinalBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Uses the same photo_0 id constant as the photo page binding. The search is confined to
      // this rootView, so the two pages do not clash.
      id = R.id.photo_0;
      ImageView photo0 = ViewBindings.findChildViewById(rootView, id);
      if (photo0 == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      return new AddproblemFragmentPageFinalBinding((LinearLayout) rootView, photo0, subtitle);
    }
    // Reached only through break. id then holds the first missing id, which is photo_0 when both
    // views are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
