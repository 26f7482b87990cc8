/*
 * Binds the problem-address page layout under a RelativeLayout root. It covers a map with style
 * and my-location buttons, a title, an address autocomplete field with its TextInputLayout wrapper
 * and search button, and latitude and longitude fields. inflate builds
 * R.layout.addproblem_fragment_page_address and passes the root to bind. bind resolves the nine
 * children in a fixed order and returns the holder only if each is found; otherwise it throws with
 * the first missing id's name.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.mapbox.mapboxsdk.maps.MapView;

import ru.dordavex.R;

public final class AddproblemFragmentPageAddressBinding implements ViewBinding {
  /**
   * bind casts the given view to RelativeLayout, so the layout's root must be that class or a
   * subclass.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton addrSearchBtn;

  @NonNull
  public final FloatingActionButton fabMapStyle;

  @NonNull
  public final FloatingActionButton fabMyLocation;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView pagetitle;

  /**
   * Separate from yourAddressHint: each has its own id and its own lookup, and bind requires both
   * to be present.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView yourAddress;

  @NonNull
  public final TextInputLayout yourAddressHint;

  @NonNull
  public final EditText yourLat;

  @NonNull
  public final EditText yourLng;

  /**
   * Private so that instances come only from bind, after all nine lookups have returned non-null
   * views.
   */
  private AddproblemFragmentPageAddressBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton addrSearchBtn, @NonNull FloatingActionButton fabMapStyle,
      @NonNull FloatingActionButton fabMyLocation, @NonNull MapView mapView,
      @NonNull TextView pagetitle, @NonNull AppCompatAutoCompleteTextView yourAddress,
      @NonNull TextInputLayout yourAddressHint, @NonNull EditText yourLat,
      @NonNull EditText yourLng) {
    this.rootView = rootView;
    this.addrSearchBtn = addrSearchBtn;
    this.fabMapStyle = fabMapStyle;
    this.fabMyLocation = fabMyLocation;
    this.mapView = mapView;
    this.pagetitle = pagetitle;
    this.yourAddress = yourAddress;
    this.yourAddressHint = yourAddressHint;
    this.yourLat = yourLat;
    this.yourLng = yourLng;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddproblemFragmentPageAddressBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes have no container to be resolved
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddproblemFragmentPageAddressBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent while attaching false returns the inflated root itself for binding.
    // Attaching by hand requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.addproblem_fragment_page_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddproblemFragmentPageAddressBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Lookups run in field order, and each records its id first. If addrSearchBtn is found but
    // mapView is not, id stays at R.id.mapView and the remaining five lookups are skipped.
    missingId: {
      id = R.id.addrSearchBtn;
      AppCompatButton addrSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (addrSearchBtn == null) {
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

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.pagetitle;
      TextView pagetitle = ViewBindings.findChildViewById(rootView, id);
      if (pagetitle == null) {
        break missingId;
      }

      // Found by its own id regardless of whether it sits inside your_address_hint, because each
      // lookup calls findViewById on the root's children, and that search descends through their
      // subtrees.
      id = R.id.your_address;
      AppCompatAutoCompleteTextView yourAddress = ViewBindings.findChildViewById(rootView, id);
      if (yourAddress == null) {
        break missingId;
      }

      id = R.id.your_address_hint;
      TextInputLayout yourAddressHint = ViewBindings.findChildViewById(rootView, id);
      if (yourAddressHint == null) {
        break missingId;
      }

      id = R.id.your_lat;
      EditText yourLat = ViewBindings.findChildViewById(rootView, id);
      if (yourLat == null) {
        break missingId;
      }

      id = R.id.your_lng;
      EditText yourLng = ViewBindings.findChildViewById(rootView, id);
      if (yourLng == null) {
        break missingId;
      }

      return new AddproblemFragmentPageAddressBinding((RelativeLayout) rootView, addrSearchBtn,
          fabMapStyle, fabMyLocation, mapView, pagetitle, yourAddress, yourAddressHint, yourLat,
          yourLng);
    }
    // The resource name of the first missing id, in package:id/entry form, is appended to the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
