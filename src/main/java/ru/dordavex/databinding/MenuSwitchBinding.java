/*
 * Wraps the menu switch layout, whose root is a single SwitchCompat, so the binding is just a
 * typed handle to that switch returned by getRoot.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import ru.dordavex.R;

public final class MenuSwitchBinding implements ViewBinding {
  @NonNull
  private final SwitchCompat rootView;

  private MenuSwitchBinding(@NonNull SwitchCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SwitchCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the switch detached, so attaching is controlled solely by
    // attachToParent.
    View root = inflater.inflate(R.layout.menu_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuSwitchBinding bind(@NonNull View rootView) {
    // Rejects null up front. A root that is not a SwitchCompat throws ClassCastException at the
    // cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new MenuSwitchBinding((SwitchCompat) rootView);
  }
}
