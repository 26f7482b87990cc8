/*
 * Binds the address page layout used when adding a control. bind collects the my-location button,
 * the MapView, the title and the latitude and longitude fields from under a RelativeLayout root
 * and passes them to the private constructor. If any of them is absent, it throws naming the first
 * missing id. inflate routes through bind, so inflating and binding an existing view apply the
 * same checks.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.maps.MapView;

import ru.dordavex.R;

public final class AddcontrolFragmentPageAddressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabMyLocation;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView pagetitle;

  /**
   * Plain EditText fields. The holder stores the views, not their text, so coordinates must be
   * read from them at the time of use.
   */
  @NonNull
  public final EditText yourLat;

  @NonNull
  public final EditText yourLng;

  private AddcontrolFragmentPageAddressBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabMyLocation, @NonNull MapView mapView,
      @NonNull TextView pagetitle, @NonNull EditText yourLat, @NonNull EditText yourLng) {
    this.rootView = rootView;
    this.fabMyLocation = fabMyLocation;
    this.mapView = mapView;
    this.pagetitle = pagetitle;
    this.yourLat = yourLat;
    this.yourLng = yourLng;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddcontrolFragmentPageAddressBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddcontrolFragmentPageAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives the root matching layout params. Attaching by hand keeps the
    // inflated root as the value bound, and it requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.addcontrol_fragment_page_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddcontrolFragmentPageAddressBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // The first missing view in the order fabMyLocation, mapView, pagetitle, your_lat, your_lng
    // ends the block, leaving id set to that view for the error message.
    missingId: {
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

      return new AddcontrolFragmentPageAddressBinding((RelativeLayout) rootView, fabMyLocation,
          mapView, pagetitle, yourLat, yourLng);
    }
    // The resource name, for example package:id/your_lat, is more useful in the message than the
    // raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
