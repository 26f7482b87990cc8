/*
 * Binds a main content layout with a RelativeLayout root holding an image, a LinearLayout, a text
 * view and a progress bar. inflate creates the layout unattached and delegates to bind, which also
 * accepts a root inflated elsewhere. bind looks up the four children in a fixed order and throws
 * on the first absent one, naming it.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dummyImage;

  @NonNull
  public final LinearLayout dummyLL;

  @NonNull
  public final TextView dummyMap;

  @NonNull
  public final ProgressBar topProgressBar;

  private ContentMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView dummyImage,
      @NonNull LinearLayout dummyLL, @NonNull TextView dummyMap,
      @NonNull ProgressBar topProgressBar) {
    this.rootView = rootView;
    this.dummyImage = dummyImage;
    this.dummyLL = dummyLL;
    this.dummyMap = dummyMap;
    this.topProgressBar = topProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false leaves the root unattached and without a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching. When attachToParent is true, addView attaches it,
    // and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.dummyImage;
      ImageView dummyImage = ViewBindings.findChildViewById(rootView, id);
      if (dummyImage == null) {
        break missingId;
      }

      id = R.id.dummyLL;
      LinearLayout dummyLL = ViewBindings.findChildViewById(rootView, id);
      if (dummyLL == null) {
        break missingId;
      }

      id = R.id.dummyMap;
      TextView dummyMap = ViewBindings.findChildViewById(rootView, id);
      if (dummyMap == null) {
        break missingId;
      }

      id = R.id.topProgressBar;
      ProgressBar topProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (topProgressBar == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass. For example, if dummyLL is absent, bind
      // throws naming dummyLL, and dummyMap and topProgressBar are never searched.
      return new ContentMainBinding((RelativeLayout) rootView, dummyImage, dummyLL, dummyMap,
          topProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
