/*
 * Holds typed references to the views of the messages screen layout: a CoordinatorLayout root with
 * an app bar, a collapsing toolbar, a bottom sheet, a ListView and a swipe-refresh container.
 * inflate loads R.layout.fragment_messages and passes the root to bind. bind looks up the six
 * required views in order, throws on the first missing one and is the only caller of the private
 * constructor.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import ru.dordavex.R;

public final class FragmentMessagesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RelativeLayout bottomSheet;

  @NonNull
  public final ListView messagesLV;

  @NonNull
  public final SwipeRefreshLayout prefsLL;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  /**
   * Only bind calls this, after every argument has passed its null check.
   */
  private FragmentMessagesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull RelativeLayout bottomSheet,
      @NonNull ListView messagesLV, @NonNull SwipeRefreshLayout prefsLL, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bottomSheet = bottomSheet;
    this.messagesLV = messagesLV;
    this.prefsLL = prefsLL;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent; a parent with attachToParent false only supplies
   * layout params, and the returned binding always wraps the layout's own root, never the parent.
   */
  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessagesBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // Lookups run in order and a break leaves with id naming the first absent view; for example,
    // with app_bar through messagesLV present but prefs_LL missing, the error reports prefs_LL.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_sheet;
      RelativeLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.messagesLV;
      ListView messagesLV = ViewBindings.findChildViewById(rootView, id);
      if (messagesLV == null) {
        break missingId;
      }

      id = R.id.prefs_LL;
      SwipeRefreshLayout prefsLL = ViewBindings.findChildViewById(rootView, id);
      if (prefsLL == null) {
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

      // The root is cast without a check, so a root that holds all six ids but is not a
      // CoordinatorLayout fails here with ClassCastException.
      return new FragmentMessagesBinding((CoordinatorLayout) rootView, appBar, bottomSheet,
          messagesLV, prefsLL, toolbar, toolbarLayout);
    }
    // getResourceName turns the stored id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
