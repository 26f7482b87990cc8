/*
 * Binds a list item with a RelativeLayout root, two images and two text views. inflate creates the
 * item unattached and delegates to bind. bind looks up cityCandidate, cityIco, cityName and
 * cityRegion in that order and throws, naming the first absent one.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class CitySelectorListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView cityCandidate;

  @NonNull
  public final ImageView cityIco;

  @NonNull
  public final TextView cityName;

  @NonNull
  public final TextView cityRegion;

  private CitySelectorListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView cityCandidate, @NonNull ImageView cityIco, @NonNull TextView cityName,
      @NonNull TextView cityRegion) {
    this.rootView = rootView;
    this.cityCandidate = cityCandidate;
    this.cityIco = cityIco;
    this.cityName = cityName;
    this.cityRegion = cityRegion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CitySelectorListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false leaves the root unattached and without a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitySelectorListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root here. addView attaches it only when attachToParent is
    // true, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.city_selector_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitySelectorListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cityCandidate;
      // If the layout has a view of another type under this id, the typed assignment throws
      // ClassCastException rather than yielding null.
      ImageView cityCandidate = ViewBindings.findChildViewById(rootView, id);
      if (cityCandidate == null) {
        break missingId;
      }

      id = R.id.cityIco;
      ImageView cityIco = ViewBindings.findChildViewById(rootView, id);
      if (cityIco == null) {
        break missingId;
      }

      id = R.id.cityName;
      TextView cityName = ViewBindings.findChildViewById(rootView, id);
      if (cityName == null) {
        break missingId;
      }

      id = R.id.cityRegion;
      TextView cityRegion = ViewBindings.findChildViewById(rootView, id);
      if (cityRegion == null) {
        break missingId;
      }

      // The root is cast only after all four lookups pass, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new CitySelectorListItemBinding((RelativeLayout) rootView, cityCandidate, cityIco,
          cityName, cityRegion);
    }
    // Example: with cityName absent, id holds R.id.cityName, so the message names a resource
    // ending in id/cityName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
