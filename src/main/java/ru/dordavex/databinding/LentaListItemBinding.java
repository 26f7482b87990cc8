/*
 * Wraps the lenta list item layout, whose root is itself an AppCompatButton with no children to
 * look up, so bind only casts the view it is given.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import ru.dordavex.R;

public final class LentaListItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatButton rootView;

  /**
   * Same object as rootView, because the button is the entire layout.
   */
  @NonNull
  public final AppCompatButton systemFullnameBtn;

  private LentaListItemBinding(@NonNull AppCompatButton rootView,
      @NonNull AppCompatButton systemFullnameBtn) {
    this.rootView = rootView;
    this.systemFullnameBtn = systemFullnameBtn;
  }

  @Override
  @NonNull
  public AppCompatButton getRoot() {
    return rootView;
  }

  @NonNull
  public static LentaListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LentaListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lenta_list_item, parent, false);
    // When true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LentaListItemBinding bind(@NonNull View rootView) {
    // A null root fails here with a plain message instead of at the cast. A non-null root of
    // another type throws ClassCastException below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AppCompatButton systemFullnameBtn = (AppCompatButton) rootView;

    return new LentaListItemBinding((AppCompatButton) rootView, systemFullnameBtn);
  }
}
