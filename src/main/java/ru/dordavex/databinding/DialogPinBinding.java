/*
 * Binds the dialog_pin layout, a LinearLayout root holding a Material TextInputLayout and a
 * TextInputEditText. inflate creates the tree and passes it to bind. bind finds both views by id,
 * or throws an error naming the first one it could not find.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.dordavex.R;

public final class DialogPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText pin;

  /**
   * This TextInputLayout is a separate view from the edit field pin. Each has its own id and is
   * looked up on its own.
   */
  @NonNull
  public final TextInputLayout pinHint;

  private DialogPinBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText pin,
      @NonNull TextInputLayout pinHint) {
    this.rootView = rootView;
    this.pin = pin;
    this.pinHint = pinHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout parameters from the XML have no container to be built
    // for, and the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // pin is checked first, so when both ids are missing the exception names pin.
      id = R.id.pin;
      TextInputEditText pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      id = R.id.pinHint;
      TextInputLayout pinHint = ViewBindings.findChildViewById(rootView, id);
      if (pinHint == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new DialogPinBinding((LinearLayout) rootView, pin, pinHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
