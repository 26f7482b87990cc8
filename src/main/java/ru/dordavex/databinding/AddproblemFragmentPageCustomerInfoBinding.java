/*
 * Binds the views of the customer-info page layout into typed fields so callers can reach them
 * without repeated lookups. A binding comes either from inflate, which builds the layout
 * unattached and then hands its root to bind, or from passing an already-inflated root straight to
 * bind. bind resolves five required children by id in a fixed order and throws on the first absent
 * one, naming it. Once built, the object holds only the root and those children, and getRoot
 * returns that root.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.dordavex.R;

public final class AddproblemFragmentPageCustomerInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckedTextView termCheckbox;

  @NonNull
  public final TextInputEditText yourEmail;

  @NonNull
  public final TextInputEditText yourFamily;

  @NonNull
  public final TextInputLayout yourFamilyParent;

  @NonNull
  public final TextInputEditText yourName;

  private AddproblemFragmentPageCustomerInfoBinding(@NonNull LinearLayout rootView,
      @NonNull CheckedTextView termCheckbox, @NonNull TextInputEditText yourEmail,
      @NonNull TextInputEditText yourFamily, @NonNull TextInputLayout yourFamilyParent,
      @NonNull TextInputEditText yourName) {
    this.rootView = rootView;
    this.termCheckbox = termCheckbox;
    this.yourEmail = yourEmail;
    this.yourFamily = yourFamily;
    this.yourFamilyParent = yourFamilyParent;
    this.yourName = yourName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddproblemFragmentPageCustomerInfoBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with false leaves the root unattached and without layout params taken from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddproblemFragmentPageCustomerInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches the root. When attachToParent is true, addView below
    // attaches it, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.addproblem_fragment_page_customer_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddproblemFragmentPageCustomerInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.term_checkbox;
      // findChildViewById searches beneath rootView. If the layout has a different view type under
      // this id, the typed assignment throws ClassCastException instead of returning null.
      CheckedTextView termCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (termCheckbox == null) {
        break missingId;
      }

      id = R.id.your_email;
      TextInputEditText yourEmail = ViewBindings.findChildViewById(rootView, id);
      if (yourEmail == null) {
        break missingId;
      }

      id = R.id.your_family;
      TextInputEditText yourFamily = ViewBindings.findChildViewById(rootView, id);
      if (yourFamily == null) {
        break missingId;
      }

      id = R.id.your_familyParent;
      TextInputLayout yourFamilyParent = ViewBindings.findChildViewById(rootView, id);
      if (yourFamilyParent == null) {
        break missingId;
      }

      id = R.id.your_name;
      TextInputEditText yourName = ViewBindings.findChildViewById(rootView, id);
      if (yourName == null) {
        break missingId;
      }

      return new AddproblemFragmentPageCustomerInfoBinding((LinearLayout) rootView, termCheckbox,
          yourEmail, yourFamily, yourFamilyParent, yourName);
    }
    // Example: if term_checkbox is found but your_email is absent, id still holds R.id.your_email,
    // so the message names a resource ending in id/your_email.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
