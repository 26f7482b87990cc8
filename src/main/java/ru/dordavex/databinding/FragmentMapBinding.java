/*
 * Holds typed references to the views of the map screen layout, so callers reach each view through
 * a field instead of repeated id lookups. Both inflate overloads load R.layout.fragment_map,
 * optionally attach the result to a parent, and pass the root to bind. bind is the only caller of
 * the private constructor. It looks up each required view by id in a fixed order and stops at the
 * first one it cannot find, turning that id into its resource name for a NullPointerException. All
 * fields are final and set once, so the references held by a binding never change after bind
 * returns.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daasuu.bl.BubbleLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.maps.MapView;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;

import ru.dordavex.R;

/**
 * Every public field is non-null once bind returns, because bind throws before constructing if any
 * looked-up view is absent; the root's type is fixed as CoordinatorLayout by the casts in bind.
 */
public final class FragmentMapBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RelativeLayout bottomSheet;

  @NonNull
  public final TextView buttonNavLayers;

  @NonNull
  public final LabelToggle choiceA;

  @NonNull
  public final LabelToggle choiceB;

  @NonNull
  public final LabelToggle choiceC;

  @NonNull
  public final LabelToggle choiceD;

  @NonNull
  public final LabelToggle choiceE;

  @NonNull
  public final LabelToggle choiceF;

  @NonNull
  public final LabelToggle choiceG;

  @NonNull
  public final LabelToggle choiceH;

  @NonNull
  public final LabelToggle choiceMore;

  @NonNull
  public final LinearLayout dimmer;

  @NonNull
  public final ListView dropdownFavorites;

  @NonNull
  public final BubbleLayout fab1Hint;

  @NonNull
  public final TextView fab1HintText;

  @NonNull
  public final BubbleLayout fabAccidentHint;

  @NonNull
  public final FloatingActionButton fabAddAccident;

  @NonNull
  public final ExtendedFloatingActionButton fabAddProblem;

  @NonNull
  public final FloatingActionButton fabMapStyle;

  @NonNull
  public final FloatingActionButton fabMyLocation;

  @NonNull
  public final FloatingActionButton fabNavigation;

  @NonNull
  public final View fabNavigationDummyMargin;

  @NonNull
  public final TextView fabNavigationTitle;

  @NonNull
  public final SingleSelectToggleGroup filterChoices;

  @NonNull
  public final HorizontalScrollView filterChoicesHSV;

  @NonNull
  public final SearchView filterSearch;

  @NonNull
  public final FlexboxLayout layerSelectorFlexboxLayout;

  @NonNull
  public final RelativeLayout layerSelectorRL;

  @NonNull
  public final ListView lentaListView;

  @NonNull
  public final SwipeRefreshLayout lentaSwipeLayout;

  /**
   * Not looked up by id: bind fills it with the root view itself, so this field and getRoot always
   * refer to one object.
   */
  @NonNull
  public final CoordinatorLayout mapCoordinatorLayout;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView oosAlert;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final RelativeLayout topSheet;

  /**
   * Private so that instances come only from bind, after each view has been checked for null; the
   * parameter order matches both the field order and the single call in bind, so the two must
   * change together.
   */
  private FragmentMapBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull RelativeLayout bottomSheet, @NonNull TextView buttonNavLayers,
      @NonNull LabelToggle choiceA, @NonNull LabelToggle choiceB, @NonNull LabelToggle choiceC,
      @NonNull LabelToggle choiceD, @NonNull LabelToggle choiceE, @NonNull LabelToggle choiceF,
      @NonNull LabelToggle choiceG, @NonNull LabelToggle choiceH, @NonNull LabelToggle choiceMore,
      @NonNull LinearLayout dimmer, @NonNull ListView dropdownFavorites,
      @NonNull BubbleLayout fab1Hint, @NonNull TextView fab1HintText,
      @NonNull BubbleLayout fabAccidentHint, @NonNull FloatingActionButton fabAddAccident,
      @NonNull ExtendedFloatingActionButton fabAddProblem,
      @NonNull FloatingActionButton fabMapStyle, @NonNull FloatingActionButton fabMyLocation,
      @NonNull FloatingActionButton fabNavigation, @NonNull View fabNavigationDummyMargin,
      @NonNull TextView fabNavigationTitle, @NonNull SingleSelectToggleGroup filterChoices,
      @NonNull HorizontalScrollView filterChoicesHSV, @NonNull SearchView filterSearch,
      @NonNull FlexboxLayout layerSelectorFlexboxLayout, @NonNull RelativeLayout layerSelectorRL,
      @NonNull ListView lentaListView, @NonNull SwipeRefreshLayout lentaSwipeLayout,
      @NonNull CoordinatorLayout mapCoordinatorLayout, @NonNull MapView mapView,
      @NonNull TextView oosAlert, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull RelativeLayout topSheet) {
    // Plain assignments with no checks of their own; non-null arguments are guaranteed by bind,
    // the only caller.
    this.rootView = rootView;
    this.appBar = appBar;
    this.bottomSheet = bottomSheet;
    this.buttonNavLayers = buttonNavLayers;
    this.choiceA = choiceA;
    this.choiceB = choiceB;
    this.choiceC = choiceC;
    this.choiceD = choiceD;
    this.choiceE = choiceE;
    this.choiceF = choiceF;
    this.choiceG = choiceG;
    this.choiceH = choiceH;
    this.choiceMore = choiceMore;
    this.dimmer = dimmer;
    this.dropdownFavorites = dropdownFavorites;
    this.fab1Hint = fab1Hint;
    this.fab1HintText = fab1HintText;
    this.fabAccidentHint = fabAccidentHint;
    this.fabAddAccident = fabAddAccident;
    this.fabAddProblem = fabAddProblem;
    this.fabMapStyle = fabMapStyle;
    this.fabMyLocation = fabMyLocation;
    this.fabNavigation = fabNavigation;
    this.fabNavigationDummyMargin = fabNavigationDummyMargin;
    this.fabNavigationTitle = fabNavigationTitle;
    this.filterChoices = filterChoices;
    this.filterChoicesHSV = filterChoicesHSV;
    this.filterSearch = filterSearch;
    this.layerSelectorFlexboxLayout = layerSelectorFlexboxLayout;
    this.layerSelectorRL = layerSelectorRL;
    this.lentaListView = lentaListView;
    this.lentaSwipeLayout = lentaSwipeLayout;
    this.mapCoordinatorLayout = mapCoordinatorLayout;
    this.mapView = mapView;
    this.oosAlert = oosAlert;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.topSheet = topSheet;
  }

  /**
   * Returns the CoordinatorLayout root, narrowing the ViewBinding return type so callers need no
   * cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached; same as inflate(inflater, null, false).
   */
  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because it is dereferenced to add the
   * root; when a parent is given but attachToParent is false, it only supplies layout params and
   * the caller attaches the returned root itself.
   */
  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand below keeps this method returning the layout's own
    // root; LayoutInflater would return the parent instead if asked to attach.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a bind failure throws with the root already added to
    // parent.
    return bind(root);
  }

  /**
   * Accepts a view whose hierarchy came from fragment_map; rootView must be a CoordinatorLayout or
   * the casts below throw ClassCastException, and every id looked up must be present beneath it.
   */
  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // The block ends either by returning a complete binding or by falling out through a break; the
    // code after it runs only on the failure path.
    missingId: {
      // Lookups run in a fixed order, so when several views are absent only the first in this
      // sequence is reported; for example, if both app_bar and top_sheet are missing, the message
      // names app_bar.
      id = R.id.app_bar;
      // findChildViewById returns null rather than throwing when nothing matches, which is what
      // lets each check break out of the block.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_sheet;
      RelativeLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.button_nav_layers;
      TextView buttonNavLayers = ViewBindings.findChildViewById(rootView, id);
      if (buttonNavLayers == null) {
        break missingId;
      }

      id = R.id.choice_a;
      LabelToggle choiceA = ViewBindings.findChildViewById(rootView, id);
      if (choiceA == null) {
        break missingId;
      }

      id = R.id.choice_b;
      LabelToggle choiceB = ViewBindings.findChildViewById(rootView, id);
      if (choiceB == null) {
        break missingId;
      }

      // R.id.choice_C must exist under exactly that entry name, upper-case C included, for this
      // line to compile, unlike the lower-case neighbouring ids.
      id = R.id.choice_C;
      LabelToggle choiceC = ViewBindings.findChildViewById(rootView, id);
      if (choiceC == null) {
        break missingId;
      }

      id = R.id.choice_d;
      LabelToggle choiceD = ViewBindings.findChildViewById(rootView, id);
      if (choiceD == null) {
        break missingId;
      }

      id = R.id.choice_e;
      LabelToggle choiceE = ViewBindings.findChildViewById(rootView, id);
      if (choiceE == null) {
        break missingId;
      }

      id = R.id.choice_f;
      LabelToggle choiceF = ViewBindings.findChildViewById(rootView, id);
      if (choiceF == null) {
        break missingId;
      }

      id = R.id.choice_g;
      LabelToggle choiceG = ViewBindings.findChildViewById(rootView, id);
      if (choiceG == null) {
        break missingId;
      }

      id = R.id.choice_h;
      LabelToggle choiceH = ViewBindings.findChildViewById(rootView, id);
      if (choiceH == null) {
        break missingId;
      }

      id = R.id.choice_more;
      LabelToggle choiceMore = ViewBindings.findChildViewById(rootView, id);
      if (choiceMore == null) {
        break missingId;
      }

      id = R.id.dimmer;
      LinearLayout dimmer = ViewBindings.findChildViewById(rootView, id);
      if (dimmer == null) {
        break missingId;
      }

      id = R.id.dropdownFavorites;
      ListView dropdownFavorites = ViewBindings.findChildViewById(rootView, id);
      if (dropdownFavorites == null) {
        break missingId;
      }

      id = R.id.fab1Hint;
      BubbleLayout fab1Hint = ViewBindings.findChildViewById(rootView, id);
      if (fab1Hint == null) {
        break missingId;
      }

      id = R.id.fab1HintText;
      TextView fab1HintText = ViewBindings.findChildViewById(rootView, id);
      if (fab1HintText == null) {
        break missingId;
      }

      id = R.id.fabAccidentHint;
      BubbleLayout fabAccidentHint = ViewBindings.findChildViewById(rootView, id);
      if (fabAccidentHint == null) {
        break missingId;
      }

      id = R.id.fabAddAccident;
      FloatingActionButton fabAddAccident = ViewBindings.findChildViewById(rootView, id);
      if (fabAddAccident == null) {
        break missingId;
      }

      id = R.id.fabAddProblem;
      ExtendedFloatingActionButton fabAddProblem = ViewBindings.findChildViewById(rootView, id);
      if (fabAddProblem == null) {
        break missingId;
      }

      id = R.id.fabMapStyle;
      FloatingActionButton fabMapStyle = ViewBindings.findChildViewById(rootView, id);
      if (fabMapStyle == null) {
        break missingId;
      }

      id = R.id.fabMyLocation;
      FloatingActionButton fabMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (fabMyLocation == null) {
        break missingId;
      }

      id = R.id.fabNavigation;
      FloatingActionButton fabNavigation = ViewBindings.findChildViewById(rootView, id);
      if (fabNavigation == null) {
        break missingId;
      }

      id = R.id.fabNavigationDummyMargin;
      View fabNavigationDummyMargin = ViewBindings.findChildViewById(rootView, id);
      if (fabNavigationDummyMargin == null) {
        break missingId;
      }

      id = R.id.fabNavigationTitle;
      TextView fabNavigationTitle = ViewBindings.findChildViewById(rootView, id);
      if (fabNavigationTitle == null) {
        break missingId;
      }

      id = R.id.filter_choices;
      SingleSelectToggleGroup filterChoices = ViewBindings.findChildViewById(rootView, id);
      if (filterChoices == null) {
        break missingId;
      }

      id = R.id.filter_choicesHSV;
      HorizontalScrollView filterChoicesHSV = ViewBindings.findChildViewById(rootView, id);
      if (filterChoicesHSV == null) {
        break missingId;
      }

      id = R.id.filter_search;
      SearchView filterSearch = ViewBindings.findChildViewById(rootView, id);
      if (filterSearch == null) {
        break missingId;
      }

      id = R.id.layerSelectorFlexboxLayout;
      FlexboxLayout layerSelectorFlexboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (layerSelectorFlexboxLayout == null) {
        break missingId;
      }

      id = R.id.layerSelectorRL;
      RelativeLayout layerSelectorRL = ViewBindings.findChildViewById(rootView, id);
      if (layerSelectorRL == null) {
        break missingId;
      }

      id = R.id.lentaListView;
      ListView lentaListView = ViewBindings.findChildViewById(rootView, id);
      if (lentaListView == null) {
        break missingId;
      }

      id = R.id.lentaSwipeLayout;
      SwipeRefreshLayout lentaSwipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (lentaSwipeLayout == null) {
        break missingId;
      }

      // The root view is reused for this field with no lookup and no null check; the cast runs
      // only after every lookup above has succeeded, so a wrong root type surfaces here as
      // ClassCastException.
      CoordinatorLayout mapCoordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.oosAlert;
      TextView oosAlert = ViewBindings.findChildViewById(rootView, id);
      if (oosAlert == null) {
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

      id = R.id.top_sheet;
      RelativeLayout topSheet = ViewBindings.findChildViewById(rootView, id);
      if (topSheet == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, so each argument meets the
      // constructor's @NonNull contract.
      return new FragmentMapBinding((CoordinatorLayout) rootView, appBar, bottomSheet,
          buttonNavLayers, choiceA, choiceB, choiceC, choiceD, choiceE, choiceF, choiceG, choiceH,
          choiceMore, dimmer, dropdownFavorites, fab1Hint, fab1HintText, fabAccidentHint,
          fabAddAccident, fabAddProblem, fabMapStyle, fabMyLocation, fabNavigation,
          fabNavigationDummyMargin, fabNavigationTitle, filterChoices, filterChoicesHSV,
          filterSearch, layerSelectorFlexboxLayout, layerSelectorRL, lentaListView, lentaSwipeLayout,
          mapCoordinatorLayout, mapView, oosAlert, toolbar, toolbarLayout, topSheet);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull result, so callers see the failure
    // at bind time rather than on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
