/*
 * Binds the web view screen's layout. inflate builds R.layout.activity_webview_layer, and bind
 * looks up six children under the CoordinatorLayout root: the app bar, container, progress bar,
 * toolbar, collapsing toolbar layout and WebView. It returns a holder only when all six are
 * present. A missing view stops the lookups at that point and raises an exception carrying its
 * resource name. placeSnackBar is the root itself, so it and getRoot return the same
 * CoordinatorLayout.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import ru.dordavex.R;

public final class ActivityWebviewLayerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RelativeLayout containerLayout;

  /**
   * Alias of rootView rather than a separate child; both fields reference one object.
   */
  @NonNull
  public final CoordinatorLayout placeSnackBar;

  @NonNull
  public final ProgressBar progressBar10;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final WebView webView;

  private ActivityWebviewLayerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull RelativeLayout containerLayout,
      @NonNull CoordinatorLayout placeSnackBar, @NonNull ProgressBar progressBar10,
      @NonNull Toolbar toolbar, @NonNull CollapsingToolbarLayout toolbarLayout,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.containerLayout = containerLayout;
    this.placeSnackBar = placeSnackBar;
    this.progressBar10 = progressBar10;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebviewLayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebviewLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; attaching happens afterwards, so
    // the inflated root is what gets bound. parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_webview_layer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebviewLayerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Lookups run in field order and each sets id first. For example, if app_bar is found but
    // toolbar is not, id is left at R.id.toolbar and the toolbar_layout and webView lookups are
    // skipped.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.containerLayout;
      RelativeLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      // Needs no lookup or null check because it is the root being bound. The cast matches the one
      // in the return statement.
      CoordinatorLayout placeSnackBar = (CoordinatorLayout) rootView;

      id = R.id.progressBar10;
      ProgressBar progressBar10 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar10 == null) {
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

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityWebviewLayerBinding((CoordinatorLayout) rootView, appBar, containerLayout,
          placeSnackBar, progressBar10, toolbar, toolbarLayout, webView);
    }
    // Converts the last attempted id into its package:id/entry name, so the message points at the
    // exact view absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
