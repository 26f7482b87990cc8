/*
 * Binds the description page layout: three text labels, an info button, two editable fields and
 * the root itself. inflate creates the layout unattached and delegates to bind, which also accepts
 * a root inflated elsewhere. bind checks six required children by id in a fixed order and throws
 * on the first absent one, naming it in the message.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.dordavex.R;

public final class AddproblemFragmentPageDescriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView WizardFormBottomHint;

  @NonNull
  public final TextView WizardFormConfLabel;

  @NonNull
  public final MaterialButton WizardFormInfoBtn;

  @NonNull
  public final TextView WizardFormInfoTV;

  /**
   * This is the same object that getRoot returns. bind takes it from rootView by a cast, not by an
   * id lookup.
   */
  @NonNull
  public final LinearLayout containerLL;

  @NonNull
  public final EditText privateDescr;

  /**
   * Looked up with R.id.your_name but typed here as a plain EditText, while the customer-info
   * binding types the same id as TextInputEditText. Each lookup searches only its own root, so the
   * two do not interfere.
   */
  @NonNull
  public final EditText yourName;

  private AddproblemFragmentPageDescriptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView WizardFormBottomHint, @NonNull TextView WizardFormConfLabel,
      @NonNull MaterialButton WizardFormInfoBtn, @NonNull TextView WizardFormInfoTV,
      @NonNull LinearLayout containerLL, @NonNull EditText privateDescr,
      @NonNull EditText yourName) {
    this.rootView = rootView;
    this.WizardFormBottomHint = WizardFormBottomHint;
    this.WizardFormConfLabel = WizardFormConfLabel;
    this.WizardFormInfoBtn = WizardFormInfoBtn;
    this.WizardFormInfoTV = WizardFormInfoTV;
    this.containerLL = containerLL;
    this.privateDescr = privateDescr;
    this.yourName = yourName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddproblemFragmentPageDescriptionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with false leaves the root unattached and without a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddproblemFragmentPageDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation. When attachToParent is true, addView attaches it
    // afterwards, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.addproblem_fragment_page_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddproblemFragmentPageDescriptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.WizardFormBottomHint;
      TextView WizardFormBottomHint = ViewBindings.findChildViewById(rootView, id);
      if (WizardFormBottomHint == null) {
        break missingId;
      }

      id = R.id.WizardFormConfLabel;
      TextView WizardFormConfLabel = ViewBindings.findChildViewById(rootView, id);
      if (WizardFormConfLabel == null) {
        break missingId;
      }

      id = R.id.WizardFormInfoBtn;
      MaterialButton WizardFormInfoBtn = ViewBindings.findChildViewById(rootView, id);
      if (WizardFormInfoBtn == null) {
        break missingId;
      }

      id = R.id.WizardFormInfoTV;
      TextView WizardFormInfoTV = ViewBindings.findChildViewById(rootView, id);
      if (WizardFormInfoTV == null) {
        break missingId;
      }

      // No check is needed because this is rootView itself, which cannot be missing. A root that
      // is not a LinearLayout throws ClassCastException here, before privateDescr and your_name
      // are looked up.
      LinearLayout containerLL = (LinearLayout) rootView;

      id = R.id.privateDescr;
      EditText privateDescr = ViewBindings.findChildViewById(rootView, id);
      if (privateDescr == null) {
        break missingId;
      }

      id = R.id.your_name;
      EditText yourName = ViewBindings.findChildViewById(rootView, id);
      if (yourName == null) {
        break missingId;
      }

      return new AddproblemFragmentPageDescriptionBinding((LinearLayout) rootView,
          WizardFormBottomHint, WizardFormConfLabel, WizardFormInfoBtn, WizardFormInfoTV,
          containerLL, privateDescr, yourName);
    }
    // Example: if WizardFormInfoBtn is absent, the message names it, and privateDescr and
    // your_name are never searched, even if they are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
