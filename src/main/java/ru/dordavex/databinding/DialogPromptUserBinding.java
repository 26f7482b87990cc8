/*
 * Binds the dialog_prompt_user layout, a LinearLayout root holding a TextInputEditText, userEmail,
 * and a TextInputLayout, userEmailHint. inflate builds the tree and hands it to bind. bind
 * resolves both ids and returns a complete binding, or throws naming the id it could not find.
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

public final class DialogPromptUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText userEmail;

  @NonNull
  public final TextInputLayout userEmailHint;

  /**
   * The constructor is private and is reached only from bind, after both lookups have returned
   * non-null views.
   */
  private DialogPromptUserBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText userEmail, @NonNull TextInputLayout userEmailHint) {
    this.rootView = rootView;
    this.userEmail = userEmail;
    this.userEmailHint = userEmailHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPromptUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPromptUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so that it returns the new root rather than the parent.
    // addView below attaches the root when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_prompt_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPromptUserBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.userEmail;
      TextInputEditText userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      // userEmailHint is the TextInputLayout and a separate view from userEmail; both ids must be
      // present below the root.
      id = R.id.userEmailHint;
      TextInputLayout userEmailHint = ViewBindings.findChildViewById(rootView, id);
      if (userEmailHint == null) {
        break missingId;
      }

      return new DialogPromptUserBinding((LinearLayout) rootView, userEmail, userEmailHint);
    }
    // id holds the first id in lookup order that was not found. For example, it is userEmailHint
    // when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
