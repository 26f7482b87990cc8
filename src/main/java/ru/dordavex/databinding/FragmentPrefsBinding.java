/*
 * Gives typed, non-null access to the views of the fragment_prefs layout. inflate builds the view
 * tree from that layout and passes its root to bind. bind looks up each required child by id and
 * hands them all to the private constructor, or throws if one is absent. Callers may also call
 * bind directly on a tree inflated elsewhere. Each instance holds only final references fixed at
 * construction, so a binding always points at the same views, and nothing here reads or changes
 * their state.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.dordavex.R;

/**
 * Instances come only from bind, because the constructor is private, so every field of a built
 * binding holds a view that was actually found in the tree.
 */
public final class FragmentPrefsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout betatest2Hint;

  @NonNull
  public final LinearLayout betatestHint;

  @NonNull
  public final SwitchCompat prefBetatest;

  @NonNull
  public final SwitchCompat prefBetatest2;

  @NonNull
  public final TextView prefBetatestsTV;

  @NonNull
  public final MaterialButton prefChangeCityBtn;

  @NonNull
  public final MaterialButton prefTechsupport;

  @NonNull
  public final MaterialButton prefTerms;

  @NonNull
  public final LinearLayout prefsLL;

  @NonNull
  public final SwitchCompat showTicker;

  @NonNull
  public final SwitchCompat showTraffic;

  @NonNull
  public final TextView showTrafficTV;

  @NonNull
  public final SwitchCompat useBio;

  @NonNull
  public final SwitchCompat useCompass;

  /**
   * Takes the root and the fourteen child views in the same order that bind finds them, and only
   * stores them, with no checks of its own.
   */
  private FragmentPrefsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout betatest2Hint, @NonNull LinearLayout betatestHint,
      @NonNull SwitchCompat prefBetatest, @NonNull SwitchCompat prefBetatest2,
      @NonNull TextView prefBetatestsTV, @NonNull MaterialButton prefChangeCityBtn,
      @NonNull MaterialButton prefTechsupport, @NonNull MaterialButton prefTerms,
      @NonNull LinearLayout prefsLL, @NonNull SwitchCompat showTicker,
      @NonNull SwitchCompat showTraffic, @NonNull TextView showTrafficTV,
      @NonNull SwitchCompat useBio, @NonNull SwitchCompat useCompass) {
    this.rootView = rootView;
    this.betatest2Hint = betatest2Hint;
    this.betatestHint = betatestHint;
    this.prefBetatest = prefBetatest;
    this.prefBetatest2 = prefBetatest2;
    this.prefBetatestsTV = prefBetatestsTV;
    this.prefChangeCityBtn = prefChangeCityBtn;
    this.prefTechsupport = prefTechsupport;
    this.prefTerms = prefTerms;
    this.prefsLL = prefsLL;
    this.showTicker = showTicker;
    this.showTraffic = showTraffic;
    this.showTrafficTV = showTrafficTV;
    this.useBio = useBio;
    this.useCompass = useCompass;
  }

  /**
   * Narrows the return type to CoordinatorLayout, so callers can use the root without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must add it to a hierarchy.
   */
  @NonNull
  public static FragmentPrefsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrefsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is wanted. The parent is passed only so
    // the layout's root receives layout params matching that parent. Attaching is done by hand
    // below, so the value handed to bind is the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_prefs, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws NullPointerException
    // before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a CoordinatorLayout and that contains all fourteen ids.
   */
  @NonNull
  public static FragmentPrefsBinding bind(@NonNull View rootView) {
    // Each lookup records its id, so a missing view can be reported by resource name.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path, with id still
    // holding the failing resource. Reaching the return inside the block means every lookup
    // succeeded. Lookups run in field order, so when several views are absent, the first one
    // checked is reported: with both pref_betatest and useBio missing, id stops at
    // R.id.pref_betatest and the message names that view.
    missingId: {
      id = R.id.betatest2_hint;
      LinearLayout betatest2Hint = ViewBindings.findChildViewById(rootView, id);
      if (betatest2Hint == null) {
        break missingId;
      }

      id = R.id.betatest_hint;
      LinearLayout betatestHint = ViewBindings.findChildViewById(rootView, id);
      if (betatestHint == null) {
        break missingId;
      }

      id = R.id.pref_betatest;
      SwitchCompat prefBetatest = ViewBindings.findChildViewById(rootView, id);
      if (prefBetatest == null) {
        break missingId;
      }

      id = R.id.pref_betatest2;
      SwitchCompat prefBetatest2 = ViewBindings.findChildViewById(rootView, id);
      if (prefBetatest2 == null) {
        break missingId;
      }

      id = R.id.pref_betatestsTV;
      TextView prefBetatestsTV = ViewBindings.findChildViewById(rootView, id);
      if (prefBetatestsTV == null) {
        break missingId;
      }

      id = R.id.pref_changeCityBtn;
      MaterialButton prefChangeCityBtn = ViewBindings.findChildViewById(rootView, id);
      if (prefChangeCityBtn == null) {
        break missingId;
      }

      id = R.id.pref_techsupport;
      MaterialButton prefTechsupport = ViewBindings.findChildViewById(rootView, id);
      if (prefTechsupport == null) {
        break missingId;
      }

      id = R.id.pref_terms;
      MaterialButton prefTerms = ViewBindings.findChildViewById(rootView, id);
      if (prefTerms == null) {
        break missingId;
      }

      id = R.id.prefs_LL;
      LinearLayout prefsLL = ViewBindings.findChildViewById(rootView, id);
      if (prefsLL == null) {
        break missingId;
      }

      id = R.id.showTicker;
      SwitchCompat showTicker = ViewBindings.findChildViewById(rootView, id);
      if (showTicker == null) {
        break missingId;
      }

      id = R.id.showTraffic;
      SwitchCompat showTraffic = ViewBindings.findChildViewById(rootView, id);
      if (showTraffic == null) {
        break missingId;
      }

      id = R.id.showTrafficTV;
      TextView showTrafficTV = ViewBindings.findChildViewById(rootView, id);
      if (showTrafficTV == null) {
        break missingId;
      }

      id = R.id.useBio;
      SwitchCompat useBio = ViewBindings.findChildViewById(rootView, id);
      if (useBio == null) {
        break missingId;
      }

      id = R.id.useCompass;
      SwitchCompat useCompass = ViewBindings.findChildViewById(rootView, id);
      if (useCompass == null) {
        break missingId;
      }

      // The cast runs only after all fourteen lookups succeed, so a root of another type fails
      // with ClassCastException rather than with the missing-view error.
      return new FragmentPrefsBinding((CoordinatorLayout) rootView, betatest2Hint, betatestHint,
          prefBetatest, prefBetatest2, prefBetatestsTV, prefChangeCityBtn, prefTechsupport,
          prefTerms, prefsLL, showTicker, showTraffic, showTrafficTV, useBio, useCompass);
    }
    // Converts the numeric id to its package:type/entry resource name, so the message identifies
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a binding with a null field is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
