/*
 * Binds the photo page layout: a hint, an info button and text, a clear button, four image slots
 * and a progress bar. inflate creates the layout unattached and delegates to bind. bind looks up
 * all nine children in declaration order and throws on the first absent one, so a layout that only
 * partly matches never yields a binding. All fields are final, so a binding keeps the views found
 * at bind time.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.dordavex.R;

public final class AddproblemFragmentPagePhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView WizardFormHint;

  @NonNull
  public final MaterialButton WizardFormInfoBtn;

  @NonNull
  public final TextView WizardFormInfoTV;

  @NonNull
  public final MaterialButton clearButton;

  /**
   * The slots photo0 to photo3 map to ids photo_0 to photo_3 and are looked up one after another.
   * Only the first missing slot is reported.
   */
  @NonNull
  public final ImageView photo0;

  @NonNull
  public final ImageView photo1;

  @NonNull
  public final ImageView photo2;

  @NonNull
  public final ImageView photo3;

  @NonNull
  public final ProgressBar progressBar2;

  private AddproblemFragmentPagePhotoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView WizardFormHint, @NonNull MaterialButton WizardFormInfoBtn,
      @NonNull TextView WizardFormInfoTV, @NonNull MaterialButton clearButton,
      @NonNull ImageView photo0, @NonNull ImageView photo1, @NonNull ImageView photo2,
      @NonNull ImageView photo3, @NonNull ProgressBar progressBar2) {
    this.rootView = rootView;
    this.WizardFormHint = WizardFormHint;
    this.WizardFormInfoBtn = WizardFormInfoBtn;
    this.WizardFormInfoTV = WizardFormInfoTV;
    this.clearButton = clearButton;
    this.photo0 = photo0;
    this.photo1 = photo1;
    this.photo2 = photo2;
    this.photo3 = photo3;
    this.progressBar2 = progressBar2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddproblemFragmentPagePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false gives an unattached root with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddproblemFragmentPagePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching. addView attaches it only when requested, and a null
    // parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.addproblem_fragment_page_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddproblemFragmentPagePhotoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so when break leaves the block, id identifies exactly
    // the view that failed. No lookup runs after the first failure.
    missingId: {
      id = R.id.WizardFormHint;
      TextView WizardFormHint = ViewBindings.findChildViewById(rootView, id);
      if (WizardFormHint == null) {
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

      id = R.id.clearButton;
      MaterialButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.photo_0;
      ImageView photo0 = ViewBindings.findChildViewById(rootView, id);
      if (photo0 == null) {
        break missingId;
      }

      id = R.id.photo_1;
      ImageView photo1 = ViewBindings.findChildViewById(rootView, id);
      if (photo1 == null) {
        break missingId;
      }

      id = R.id.photo_2;
      ImageView photo2 = ViewBindings.findChildViewById(rootView, id);
      if (photo2 == null) {
        break missingId;
      }

      id = R.id.photo_3;
      ImageView photo3 = ViewBindings.findChildViewById(rootView, id);
      if (photo3 == null) {
        break missingId;
      }

      // Example: if the layout lacks both photo_3 and progressBar2, the photo_3 lookup fails
      // first, so the message names photo_3 and progressBar2 is never searched.
      id = R.id.progressBar2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      // rootView is cast only here, after all nine lookups succeed. A root that is not a
      // LinearLayout therefore throws ClassCastException, not the missing-view exception.
      return new AddproblemFragmentPagePhotoBinding((LinearLayout) rootView, WizardFormHint,
          WizardFormInfoBtn, WizardFormInfoTV, clearButton, photo0, photo1, photo2, photo3,
          progressBar2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
