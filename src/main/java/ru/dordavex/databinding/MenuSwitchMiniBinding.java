/*
 * Binds the mini menu switch layout: a LinearLayout root wrapping one SwitchCompat. bind finds the
 * switch among the root's children and keeps it in messagesMuteChannel, throwing if it is absent.
 * inflate builds the tree first and always delegates to bind.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class MenuSwitchMiniBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat messagesMuteChannel;

  private MenuSwitchMiniBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat messagesMuteChannel) {
    this.rootView = rootView;
    this.messagesMuteChannel = messagesMuteChannel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuSwitchMiniBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuSwitchMiniBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params only. addView does the attaching and needs parent non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.menu_switch_mini, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuSwitchMiniBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // If the lookup fails, control jumps past the return to the throw, which names the id still
    // held in id.
    missingId: {
      id = R.id.messages_mute_channel;
      SwitchCompat messagesMuteChannel = ViewBindings.findChildViewById(rootView, id);
      if (messagesMuteChannel == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new MenuSwitchMiniBinding((LinearLayout) rootView, messagesMuteChannel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
