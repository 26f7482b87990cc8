/*
 * Binds the info window transport layout: a RelativeLayout root holding a title, subtitle, icon,
 * clickable row and schedule button. inflate builds the view tree and always ends in bind, and
 * bind can also wrap a tree built elsewhere. bind resolves every required child once, so callers
 * then read the final fields without further lookups. A missing child throws rather than yielding
 * a partial binding.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class InfoWindowTransportLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout busLentaClickableLL;

  @NonNull
  public final ImageView busLentaIcon;

  @NonNull
  public final ImageButton busScheduleBtn;

  @NonNull
  public final RelativeLayout infowinbox;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private InfoWindowTransportLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout busLentaClickableLL, @NonNull ImageView busLentaIcon,
      @NonNull ImageButton busScheduleBtn, @NonNull RelativeLayout infowinbox,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.busLentaClickableLL = busLentaClickableLL;
    this.busLentaIcon = busLentaIcon;
    this.busScheduleBtn = busScheduleBtn;
    this.infowinbox = infowinbox;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowTransportLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowTransportLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false takes layout params from parent without attaching it.
    // addView below does the attaching, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.info_window_transport_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowTransportLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this block to the throw below, with id still naming that
    // view. So only the first missing view is reported, and the return is reached only when all
    // are found.
    missingId: {
      id = R.id.bus_lenta_clickableLL;
      LinearLayout busLentaClickableLL = ViewBindings.findChildViewById(rootView, id);
      if (busLentaClickableLL == null) {
        break missingId;
      }

      id = R.id.bus_lenta_icon;
      ImageView busLentaIcon = ViewBindings.findChildViewById(rootView, id);
      if (busLentaIcon == null) {
        break missingId;
      }

      id = R.id.bus_schedule_btn;
      ImageButton busScheduleBtn = ViewBindings.findChildViewById(rootView, id);
      if (busScheduleBtn == null) {
        break missingId;
      }

      // The root itself carries this id and findChildViewById searches only children, so the root
      // is cast instead. A root of another type throws ClassCastException.
      RelativeLayout infowinbox = (RelativeLayout) rootView;

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new InfoWindowTransportLayoutBinding((RelativeLayout) rootView, busLentaClickableLL,
          busLentaIcon, busScheduleBtn, infowinbox, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
