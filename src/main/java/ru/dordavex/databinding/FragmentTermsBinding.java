/*
 * Binds the fragment_terms layout. inflate builds the tree and passes its root to bind. bind finds
 * the app bar, the two toolbar views, the email button, two text views and the web view by id,
 * then hands them to the private constructor or throws, naming the first absent id. Each field is
 * final and set once, so the binding always refers to the views found at bind time.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;

import ru.dordavex.R;

/**
 * Only bind can create an instance, so all seven view fields are non-null once one exists.
 */
public final class FragmentTermsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialButton emailBtn;

  @NonNull
  public final TextView siteLink;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final TextView versionTV;

  @NonNull
  public final WebView webView;

  /**
   * Stores the root and the seven child views in bind's lookup order, with no checks of its own.
   */
  private FragmentTermsBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MaterialButton emailBtn, @NonNull TextView siteLink, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull TextView versionTV,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.emailBtn = emailBtn;
    this.siteLink = siteLink;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.versionTV = versionTV;
    this.webView = webView;
  }

  /**
   * Returns the root typed as CoordinatorLayout, so no cast is needed.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument inflate with no parent and no attaching; the caller must place the
   * returned root in a hierarchy.
   */
  @NonNull
  public static FragmentTermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the result is the inflated root, not the parent. The
    // parent only supplies layout params, and the branch below does the attaching.
    View root = inflater.inflate(R.layout.fragment_terms, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTermsBinding bind(@NonNull View rootView) {
    // Each lookup records its id, so a missing view can be reported by resource name.
    int id;
    // Lookups run from app_bar first to webView last, and the first one that returns null breaks
    // out with id naming it. For example, if both toolbar and webView are absent, the message
    // names toolbar.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.emailBtn;
      MaterialButton emailBtn = ViewBindings.findChildViewById(rootView, id);
      if (emailBtn == null) {
        break missingId;
      }

      id = R.id.siteLink;
      TextView siteLink = ViewBindings.findChildViewById(rootView, id);
      if (siteLink == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.versionTV;
      TextView versionTV = ViewBindings.findChildViewById(rootView, id);
      if (versionTV == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root cast runs only after all seven lookups succeed; a root that is not a
      // CoordinatorLayout then fails with ClassCastException.
      return new FragmentTermsBinding((CoordinatorLayout) rootView, appBar, emailBtn, siteLink,
          toolbar, toolbarLayout, versionTV, webView);
    }
    // getResourceName turns the int id into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
