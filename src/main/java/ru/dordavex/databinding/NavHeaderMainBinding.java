/*
 * Binds the navigation header layout, a LinearLayout root with an image and three TextViews for
 * site, title and username. inflate builds the tree and always passes it to bind, which resolves
 * the four children once into final fields. A missing child throws with its resource name rather
 * than leaving a field null.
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

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView navHeaderImageView;

  @NonNull
  public final TextView navHeaderSite;

  @NonNull
  public final TextView navHeaderTitle;

  @NonNull
  public final TextView navHeaderUsername;

  private NavHeaderMainBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView navHeaderImageView, @NonNull TextView navHeaderSite,
      @NonNull TextView navHeaderTitle, @NonNull TextView navHeaderUsername) {
    this.rootView = rootView;
    this.navHeaderImageView = navHeaderImageView;
    this.navHeaderSite = navHeaderSite;
    this.navHeaderTitle = navHeaderTitle;
    this.navHeaderUsername = navHeaderUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching through addView means bind always gets the header root. A
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Checked in the order imageView, site, title, username, and the first null breaks to the
    // throw with id still naming it. So a header missing both title and username reports title.
    missingId: {
      id = R.id.nav_header_imageView;
      ImageView navHeaderImageView = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderImageView == null) {
        break missingId;
      }

      id = R.id.nav_header_site;
      TextView navHeaderSite = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderSite == null) {
        break missingId;
      }

      id = R.id.nav_header_title;
      TextView navHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderTitle == null) {
        break missingId;
      }

      id = R.id.nav_header_username;
      TextView navHeaderUsername = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderUsername == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      return new NavHeaderMainBinding((LinearLayout) rootView, navHeaderImageView, navHeaderSite,
          navHeaderTitle, navHeaderUsername);
    }
    // getResourceName gives the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
