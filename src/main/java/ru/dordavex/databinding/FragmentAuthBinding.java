/*
 * Gives typed, null-checked access to the views of the fragment_auth layout so callers can reach
 * each one without repeated id lookups. Either inflate overload inflates the layout and hands its
 * root to bind. bind looks up every required id below that root in a fixed order and stops at the
 * first one it cannot find. If every lookup succeeds, bind casts the root to CoordinatorLayout and
 * passes all views to the private constructor, which stores them in final fields. If a lookup
 * fails, bind throws a NullPointerException naming the missing id, so a layout that lacks any of
 * these views cannot produce a binding.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.dordavex.R;

/**
 * Holds view references only: every field is final and set once in the constructor, and getRoot is
 * the method ViewBinding requires.
 */
public final class FragmentAuthBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as CoordinatorLayout; bind
   * supplies it by casting the view it was given.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Field names are camel-case forms of the layout ids, so this field comes from R.id.app_bar,
   * cardView from R.id.card_view and emailSignInButton2 from R.id.email_sign_in_button2; renaming
   * an id in the layout changes both the field name and the lookup in bind.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CardView avatarCV;

  @NonNull
  public final AppCompatButton buttonKK;

  /**
   * Looked up by R.id.card_view, not R.id.avatarCV; both fields are CardView, so the type alone
   * does not tell them apart.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout containerLayout;

  /**
   * email and email2 are separate views with separate ids, each checked on its own in bind; the
   * same holds for password and password2, hint and hint2, and the other numbered pairs.
   */
  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final TextInputEditText email2;

  @NonNull
  public final AppCompatButton emailSignInButton;

  @NonNull
  public final AppCompatButton emailSignInButton2;

  @NonNull
  public final TextView emailTV;

  @NonNull
  public final ImageButton fingerprintBtn;

  @NonNull
  public final ImageButton fingerprintBtn2;

  @NonNull
  public final AppCompatButton forgetPass2;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView hint2;

  @NonNull
  public final ImageButton loginBtnFb;

  @NonNull
  public final ImageButton loginBtnGoogle;

  @NonNull
  public final ImageButton loginBtnKS;

  @NonNull
  public final ImageButton loginBtnMsal;

  @NonNull
  public final ImageButton loginBtnVk;

  @NonNull
  public final ImageButton loginBtnYa;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final LinearLayout loginLayoutEmail;

  @NonNull
  public final LinearLayout loginLayoutSoc;

  @NonNull
  public final TextView loginLayoutTitle;

  @NonNull
  public final RelativeLayout loginServiceHeader;

  @NonNull
  public final TextView loginServiceHeaderTV;

  @NonNull
  public final RelativeLayout loginServiceRL;

  @NonNull
  public final MaterialButton myProblems;

  @NonNull
  public final TextView myscoreTV;

  @NonNull
  public final TextView networkTV;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputEditText password2;

  @NonNull
  public final RelativeLayout password2RL;

  @NonNull
  public final ImageView photoImageView;

  /**
   * pinCode and pinCodeContainer are found by their own ids, so the edit text is not reached
   * through its TextInputLayout, and either one being absent fails the bind.
   */
  @NonNull
  public final TextInputEditText pinCode;

  @NonNull
  public final TextInputLayout pinCodeContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Comes from R.id.toolbar_layout, while toolbar comes from R.id.toolbar; both lookups run below
   * the same root.
   */
  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final LinearLayout userNameLL;

  @NonNull
  public final MaterialButton usernameEditBtn;

  @NonNull
  public final TextInputEditText usernameEditText;

  @NonNull
  public final TextInputLayout usernameEditTextContainer;

  /**
   * Last field, matching the last lookup in bind; a view added to the layout with an id needs a
   * field here, a constructor parameter, an assignment and a lookup, kept in the same order as the
   * constructor call.
   */
  @NonNull
  public final TextView usernameTV;

  private FragmentAuthBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CardView avatarCV, @NonNull AppCompatButton buttonKK, @NonNull CardView cardView,
      @NonNull LinearLayout containerLayout, @NonNull TextInputEditText email,
      @NonNull TextInputEditText email2, @NonNull AppCompatButton emailSignInButton,
      @NonNull AppCompatButton emailSignInButton2, @NonNull TextView emailTV,
      @NonNull ImageButton fingerprintBtn, @NonNull ImageButton fingerprintBtn2,
      @NonNull AppCompatButton forgetPass2, @NonNull TextView hint, @NonNull TextView hint2,
      @NonNull ImageButton loginBtnFb, @NonNull ImageButton loginBtnGoogle,
      @NonNull ImageButton loginBtnKS, @NonNull ImageButton loginBtnMsal,
      @NonNull ImageButton loginBtnVk, @NonNull ImageButton loginBtnYa,
      @NonNull LinearLayout loginLayout, @NonNull LinearLayout loginLayoutEmail,
      @NonNull LinearLayout loginLayoutSoc, @NonNull TextView loginLayoutTitle,
      @NonNull RelativeLayout loginServiceHeader, @NonNull TextView loginServiceHeaderTV,
      @NonNull RelativeLayout loginServiceRL, @NonNull MaterialButton myProblems,
      @NonNull TextView myscoreTV, @NonNull TextView networkTV, @NonNull TextInputEditText password,
      @NonNull TextInputEditText password2, @NonNull RelativeLayout password2RL,
      @NonNull ImageView photoImageView, @NonNull TextInputEditText pinCode,
      @NonNull TextInputLayout pinCodeContainer, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull LinearLayout userNameLL,
      @NonNull MaterialButton usernameEditBtn, @NonNull TextInputEditText usernameEditText,
      @NonNull TextInputLayout usernameEditTextContainer, @NonNull TextView usernameTV) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.avatarCV = avatarCV;
    this.buttonKK = buttonKK;
    this.cardView = cardView;
    this.containerLayout = containerLayout;
    this.email = email;
    this.email2 = email2;
    this.emailSignInButton = emailSignInButton;
    this.emailSignInButton2 = emailSignInButton2;
    this.emailTV = emailTV;
    this.fingerprintBtn = fingerprintBtn;
    this.fingerprintBtn2 = fingerprintBtn2;
    this.forgetPass2 = forgetPass2;
    this.hint = hint;
    this.hint2 = hint2;
    this.loginBtnFb = loginBtnFb;
    this.loginBtnGoogle = loginBtnGoogle;
    this.loginBtnKS = loginBtnKS;
    this.loginBtnMsal = loginBtnMsal;
    this.loginBtnVk = loginBtnVk;
    this.loginBtnYa = loginBtnYa;
    this.loginLayout = loginLayout;
    this.loginLayoutEmail = loginLayoutEmail;
    this.loginLayoutSoc = loginLayoutSoc;
    this.loginLayoutTitle = loginLayoutTitle;
    this.loginServiceHeader = loginServiceHeader;
    this.loginServiceHeaderTV = loginServiceHeaderTV;
    this.loginServiceRL = loginServiceRL;
    this.myProblems = myProblems;
    this.myscoreTV = myscoreTV;
    this.networkTV = networkTV;
    this.password = password;
    this.password2 = password2;
    this.password2RL = password2RL;
    this.photoImageView = photoImageView;
    this.pinCode = pinCode;
    this.pinCodeContainer = pinCodeContainer;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.userNameLL = userNameLL;
    this.usernameEditBtn = usernameEditBtn;
    this.usernameEditText = usernameEditText;
    this.usernameEditTextContainer = usernameEditTextContainer;
    this.usernameTV = usernameTV;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout parameters from, so the
    // layout_* attributes on the layout's root element are not turned into layout parameters for
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater returns the inflated root itself rather than the
    // parent; bind needs that root because its lookups and the CoordinatorLayout cast both apply
    // to it. The parent, when given, is still used to create layout parameters for the root.
    View root = inflater.inflate(R.layout.fragment_auth, parent, false);
    // Attaching is done here by hand instead of by the inflater; passing true with a null parent
    // makes parent.addView throw a NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so the root is already in the parent when the lookups run;
    // a failed lookup throws without removing it.
    return bind(root);
  }

  @NonNull
  public static FragmentAuthBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported below.
    int id;
    // A successful run returns from inside this block, so the code after it runs only when a break
    // leaves the block, and id then holds the first id that was not found.
    missingId: {
      // Lookups run in a fixed order and stop at the first null, so when several views are missing
      // only the earliest is reported: if both email and password were absent, the message would
      // name email because R.id.email is checked first.
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.avatarCV;
      CardView avatarCV = ViewBindings.findChildViewById(rootView, id);
      if (avatarCV == null) {
        break missingId;
      }

      id = R.id.buttonKK;
      AppCompatButton buttonKK = ViewBindings.findChildViewById(rootView, id);
      if (buttonKK == null) {
        break missingId;
      }

      // findChildViewById returns the view under its declared type through a generic cast; a view
      // of another class under this id would compile and fail at runtime when the value is
      // assigned.
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.containerLayout;
      LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email2;
      TextInputEditText email2 = ViewBindings.findChildViewById(rootView, id);
      if (email2 == null) {
        break missingId;
      }

      // Each id in this chain is required; none is treated as optional, so a layout variant that
      // leaves out this button also fails the whole bind.
      id = R.id.email_sign_in_button;
      AppCompatButton emailSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (emailSignInButton == null) {
        break missingId;
      }

      id = R.id.email_sign_in_button2;
      AppCompatButton emailSignInButton2 = ViewBindings.findChildViewById(rootView, id);
      if (emailSignInButton2 == null) {
        break missingId;
      }

      id = R.id.emailTV;
      TextView emailTV = ViewBindings.findChildViewById(rootView, id);
      if (emailTV == null) {
        break missingId;
      }

      id = R.id.fingerprintBtn;
      ImageButton fingerprintBtn = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintBtn == null) {
        break missingId;
      }

      id = R.id.fingerprintBtn2;
      ImageButton fingerprintBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintBtn2 == null) {
        break missingId;
      }

      id = R.id.forgetPass2;
      AppCompatButton forgetPass2 = ViewBindings.findChildViewById(rootView, id);
      if (forgetPass2 == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.hint2;
      TextView hint2 = ViewBindings.findChildViewById(rootView, id);
      if (hint2 == null) {
        break missingId;
      }

      id = R.id.loginBtnFb;
      ImageButton loginBtnFb = ViewBindings.findChildViewById(rootView, id);
      if (loginBtnFb == null) {
        break missingId;
      }

      id = R.id.loginBtnGoogle;
      ImageButton loginBtnGoogle = ViewBindings.findChildViewById(rootView, id);
      if (loginBtnGoogle == null) {
        break missingId;
      }

      id = R.id.loginBtnKS;
      ImageButton loginBtnKS = ViewBindings.findChildViewById(rootView, id);
      if (loginBtnKS == null) {
        break missingId;
      }

      id = R.id.loginBtnMsal;
      ImageButton loginBtnMsal = ViewBindings.findChildViewById(rootView, id);
      if (loginBtnMsal == null) {
        break missingId;
      }

      id = R.id.loginBtnVk;
      ImageButton loginBtnVk = ViewBindings.findChildViewById(rootView, id);
      if (loginBtnVk == null) {
        break missingId;
      }

      id = R.id.loginBtnYa;
      ImageButton loginBtnYa = ViewBindings.findChildViewById(rootView, id);
      if (loginBtnYa == null) {
        break missingId;
      }

      id = R.id.loginLayout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.loginLayoutEmail;
      LinearLayout loginLayoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (loginLayoutEmail == null) {
        break missingId;
      }

      id = R.id.loginLayoutSoc;
      LinearLayout loginLayoutSoc = ViewBindings.findChildViewById(rootView, id);
      if (loginLayoutSoc == null) {
        break missingId;
      }

      id = R.id.loginLayoutTitle;
      TextView loginLayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginLayoutTitle == null) {
        break missingId;
      }

      id = R.id.loginServiceHeader;
      RelativeLayout loginServiceHeader = ViewBindings.findChildViewById(rootView, id);
      if (loginServiceHeader == null) {
        break missingId;
      }

      id = R.id.loginServiceHeaderTV;
      TextView loginServiceHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (loginServiceHeaderTV == null) {
        break missingId;
      }

      id = R.id.loginServiceRL;
      RelativeLayout loginServiceRL = ViewBindings.findChildViewById(rootView, id);
      if (loginServiceRL == null) {
        break missingId;
      }

      id = R.id.myProblems;
      MaterialButton myProblems = ViewBindings.findChildViewById(rootView, id);
      if (myProblems == null) {
        break missingId;
      }

      id = R.id.myscoreTV;
      TextView myscoreTV = ViewBindings.findChildViewById(rootView, id);
      if (myscoreTV == null) {
        break missingId;
      }

      id = R.id.networkTV;
      TextView networkTV = ViewBindings.findChildViewById(rootView, id);
      if (networkTV == null) {
        break missingId;
      }

      // Same pattern as each lookup above: record the id, look it up, break on null; the
      // assignment to id must come first so a failure here reports password and not the previous
      // view.
      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password2;
      TextInputEditText password2 = ViewBindings.findChildViewById(rootView, id);
      if (password2 == null) {
        break missingId;
      }

      id = R.id.password2RL;
      RelativeLayout password2RL = ViewBindings.findChildViewById(rootView, id);
      if (password2RL == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.pinCode;
      TextInputEditText pinCode = ViewBindings.findChildViewById(rootView, id);
      if (pinCode == null) {
        break missingId;
      }

      id = R.id.pinCodeContainer;
      TextInputLayout pinCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinCodeContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The search runs below rootView, so views nested inside the app bar or collapsing toolbar
      // are found the same way as direct children.
      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.userNameLL;
      LinearLayout userNameLL = ViewBindings.findChildViewById(rootView, id);
      if (userNameLL == null) {
        break missingId;
      }

      id = R.id.usernameEditBtn;
      MaterialButton usernameEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (usernameEditBtn == null) {
        break missingId;
      }

      id = R.id.usernameEditText;
      TextInputEditText usernameEditText = ViewBindings.findChildViewById(rootView, id);
      if (usernameEditText == null) {
        break missingId;
      }

      id = R.id.usernameEditTextContainer;
      TextInputLayout usernameEditTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (usernameEditTextContainer == null) {
        break missingId;
      }

      // Final lookup; reaching past it means every required view was found and the constructor
      // call below can proceed.
      id = R.id.usernameTV;
      TextView usernameTV = ViewBindings.findChildViewById(rootView, id);
      if (usernameTV == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeded, so a root that holds all the ids but is
      // not a CoordinatorLayout fails here with a ClassCastException instead of the missing-view
      // message.
      return new FragmentAuthBinding((CoordinatorLayout) rootView, appBar, avatarCV, buttonKK,
          cardView, containerLayout, email, email2, emailSignInButton, emailSignInButton2, emailTV,
          fingerprintBtn, fingerprintBtn2, forgetPass2, hint, hint2, loginBtnFb, loginBtnGoogle,
          loginBtnKS, loginBtnMsal, loginBtnVk, loginBtnYa, loginLayout, loginLayoutEmail,
          loginLayoutSoc, loginLayoutTitle, loginServiceHeader, loginServiceHeaderTV,
          loginServiceRL, myProblems, myscoreTV, networkTV, password, password2, password2RL,
          photoImageView, pinCode, pinCodeContainer, toolbar, toolbarLayout, userNameLL,
          usernameEditBtn, usernameEditText, usernameEditTextContainer, usernameTV);
    }
    // getResourceName gives the full "package:type/entry" form, so a missing email field would be
    // reported as something like "ru.dordavex:id/email" instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break; the message joins a fixed prefix and the resource name of the
    // failing id, such as the name of R.id.toolbar when that lookup returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
