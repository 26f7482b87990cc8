/*
 * Binds the credentials page layout: three TextInputEditText fields for date, time and name under
 * a LinearLayout root. inflate creates the tree and passes it to bind. bind finds each field in
 * the order date, time, name, and either returns the holder or throws with the name of the first
 * missing id.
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

import ru.dordavex.R;

public final class AddcontrolFragmentPageCredentialsBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so a layout with a different root class fails with
   * ClassCastException before any holder is built.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText ratingDate;

  @NonNull
  public final TextInputEditText ratingTime;

  @NonNull
  public final TextInputEditText yourName;

  private AddcontrolFragmentPageCredentialsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText ratingDate, @NonNull TextInputEditText ratingTime,
      @NonNull TextInputEditText yourName) {
    this.rootView = rootView;
    this.ratingDate = ratingDate;
    this.ratingTime = ratingTime;
    this.yourName = yourName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddcontrolFragmentPageCredentialsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddcontrolFragmentPageCredentialsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attaching is separate, so a null parent combined with
    // attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.addcontrol_fragment_page_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddcontrolFragmentPageCredentialsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // id is set before each lookup, so if ratingTime and your_name are both missing, the message
    // names only ratingTime.
    missingId: {
      id = R.id.ratingDate;
      TextInputEditText ratingDate = ViewBindings.findChildViewById(rootView, id);
      if (ratingDate == null) {
        break missingId;
      }

      id = R.id.ratingTime;
      TextInputEditText ratingTime = ViewBindings.findChildViewById(rootView, id);
      if (ratingTime == null) {
        break missingId;
      }

      id = R.id.your_name;
      TextInputEditText yourName = ViewBindings.findChildViewById(rootView, id);
      if (yourName == null) {
        break missingId;
      }

      return new AddcontrolFragmentPageCredentialsBinding((LinearLayout) rootView, ratingDate,
          ratingTime, yourName);
    }
    // Reaching this line means a lookup returned null. id still holds that view's id, and its
    // resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
