/*
 * Binds the layer61 list item layout: a RelativeLayout root with address, name, hint, current
 * value and timestamp text plus a chart button. inflate builds the tree and hands it to bind. bind
 * fetches the seven children in a fixed order and stores them in final fields, so a row can be
 * updated without repeated findViewById calls. Any missing child stops binding with an exception
 * naming it.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class Layer61ListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final ImageButton chartButton;

  @NonNull
  public final TextView currentTimestamp;

  @NonNull
  public final TextView currentValue;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView name;

  /**
   * Found by lookup among the root's children, unlike the root itself, which is kept in rootView.
   */
  @NonNull
  public final RelativeLayout rootItemLL;

  private Layer61ListItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView address,
      @NonNull ImageButton chartButton, @NonNull TextView currentTimestamp,
      @NonNull TextView currentValue, @NonNull TextView hint, @NonNull TextView name,
      @NonNull RelativeLayout rootItemLL) {
    this.rootView = rootView;
    this.address = address;
    this.chartButton = chartButton;
    this.currentTimestamp = currentTimestamp;
    this.currentValue = currentValue;
    this.hint = hint;
    this.name = name;
    this.rootItemLL = rootItemLL;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Layer61ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: the result has no parent layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Layer61ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attachment happens through addView so bind always
    // receives the inflated root; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.layer61_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Layer61ListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Lookups run in constructor-argument order and the first null breaks to the throw with id
    // left at that view. For example, a missing hint yields a message for R.id.hint even if name
    // is missing too.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.chartButton;
      ImageButton chartButton = ViewBindings.findChildViewById(rootView, id);
      if (chartButton == null) {
        break missingId;
      }

      id = R.id.currentTimestamp;
      TextView currentTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (currentTimestamp == null) {
        break missingId;
      }

      id = R.id.currentValue;
      TextView currentValue = ViewBindings.findChildViewById(rootView, id);
      if (currentValue == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.rootItemLL;
      RelativeLayout rootItemLL = ViewBindings.findChildViewById(rootView, id);
      if (rootItemLL == null) {
        break missingId;
      }

      return new Layer61ListItemBinding((RelativeLayout) rootView, address, chartButton,
          currentTimestamp, currentValue, hint, name, rootItemLL);
    }
    // Converts the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
