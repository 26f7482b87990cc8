/*
 * Holds typed references to the views of the info_window_problem_layout resource, so callers reach
 * each named child through a field instead of looking it up again. An instance is made in one of
 * two ways: inflate builds the view tree from the layout and passes it to bind, or a caller passes
 * an already built tree straight to bind. bind finds and checks every required child before the
 * private constructor runs, so a finished instance never holds a missing view. If any id is
 * absent, bind throws an exception that names it. The root is a LinearLayout, reachable through
 * getRoot and also through the infowinbox field.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 */
public final class InfoWindowProblemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton addressBtn;

  @NonNull
  public final LinearLayout addressLL;

  @NonNull
  public final CardView avatarCV;

  @NonNull
  public final CardView container;

  @NonNull
  public final AppCompatButton controlBtn;

  @NonNull
  public final TextView controlComment;

  /**
   * Not looked up as a child: bind assigns the root view itself, so this field and getRoot refer
   * to one LinearLayout.
   */
  @NonNull
  public final LinearLayout infowinbox;

  @NonNull
  public final TextView officialComment;

  @NonNull
  public final RelativeLayout prblemRestContainer;

  @NonNull
  public final TextView problemAddress;

  @NonNull
  public final ImageView problemAvatar;

  @NonNull
  public final TextView problemDescr;

  @NonNull
  public final ImageView problemImageView;

  @NonNull
  public final ImageView problemImageViewSmall;

  @NonNull
  public final TextView problemRest;

  @NonNull
  public final TextView problemTitle;

  @NonNull
  public final ImageView unreadDot;

  /**
   * Only stores the views that bind has already found and checked; it does no lookups of its own.
   */
  private InfoWindowProblemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton addressBtn, @NonNull LinearLayout addressLL,
      @NonNull CardView avatarCV, @NonNull CardView container, @NonNull AppCompatButton controlBtn,
      @NonNull TextView controlComment, @NonNull LinearLayout infowinbox,
      @NonNull TextView officialComment, @NonNull RelativeLayout prblemRestContainer,
      @NonNull TextView problemAddress, @NonNull ImageView problemAvatar,
      @NonNull TextView problemDescr, @NonNull ImageView problemImageView,
      @NonNull ImageView problemImageViewSmall, @NonNull TextView problemRest,
      @NonNull TextView problemTitle, @NonNull ImageView unreadDot) {
    this.rootView = rootView;
    this.addressBtn = addressBtn;
    this.addressLL = addressLL;
    this.avatarCV = avatarCV;
    this.container = container;
    this.controlBtn = controlBtn;
    this.controlComment = controlComment;
    this.infowinbox = infowinbox;
    this.officialComment = officialComment;
    this.prblemRestContainer = prblemRestContainer;
    this.problemAddress = problemAddress;
    this.problemAvatar = problemAvatar;
    this.problemDescr = problemDescr;
    this.problemImageView = problemImageView;
    this.problemImageViewSmall = problemImageViewSmall;
    this.problemRest = problemRest;
    this.problemTitle = problemTitle;
    this.unreadDot = unreadDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container, and the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static InfoWindowProblemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or the addView call throws a
   * NullPointerException.
   */
  @NonNull
  public static InfoWindowProblemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToRoot is false lets it supply layout params without adding
    // the view yet; passing true would make inflate return the parent rather than the layout root
    // that bind needs.
    View root = inflater.inflate(R.layout.info_window_problem_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowProblemLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A successful pass returns from inside this labeled block. Any break falls through to the
    // exception below, with id still holding the failing lookup's id. Lookups run in the order
    // written, so if both addressBtn and unreadDot are absent, only addressBtn is reported.
    missingId: {
      id = R.id.addressBtn;
      // findChildViewById searches the root's descendants and skips the root itself.
      AppCompatImageButton addressBtn = ViewBindings.findChildViewById(rootView, id);
      if (addressBtn == null) {
        break missingId;
      }

      id = R.id.addressLL;
      LinearLayout addressLL = ViewBindings.findChildViewById(rootView, id);
      if (addressLL == null) {
        break missingId;
      }

      id = R.id.avatarCV;
      CardView avatarCV = ViewBindings.findChildViewById(rootView, id);
      if (avatarCV == null) {
        break missingId;
      }

      id = R.id.container;
      CardView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.controlBtn;
      AppCompatButton controlBtn = ViewBindings.findChildViewById(rootView, id);
      if (controlBtn == null) {
        break missingId;
      }

      id = R.id.controlComment;
      TextView controlComment = ViewBindings.findChildViewById(rootView, id);
      if (controlComment == null) {
        break missingId;
      }

      // Uses the root directly, with no lookup, so id is left unchanged here. The cast throws
      // ClassCastException if the view passed to bind is not a LinearLayout.
      LinearLayout infowinbox = (LinearLayout) rootView;

      id = R.id.officialComment;
      TextView officialComment = ViewBindings.findChildViewById(rootView, id);
      if (officialComment == null) {
        break missingId;
      }

      id = R.id.prblemRestContainer;
      RelativeLayout prblemRestContainer = ViewBindings.findChildViewById(rootView, id);
      if (prblemRestContainer == null) {
        break missingId;
      }

      id = R.id.problemAddress;
      TextView problemAddress = ViewBindings.findChildViewById(rootView, id);
      if (problemAddress == null) {
        break missingId;
      }

      id = R.id.problemAvatar;
      ImageView problemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (problemAvatar == null) {
        break missingId;
      }

      id = R.id.problemDescr;
      TextView problemDescr = ViewBindings.findChildViewById(rootView, id);
      if (problemDescr == null) {
        break missingId;
      }

      id = R.id.problemImageView;
      ImageView problemImageView = ViewBindings.findChildViewById(rootView, id);
      if (problemImageView == null) {
        break missingId;
      }

      id = R.id.problemImageViewSmall;
      ImageView problemImageViewSmall = ViewBindings.findChildViewById(rootView, id);
      if (problemImageViewSmall == null) {
        break missingId;
      }

      id = R.id.problemRest;
      TextView problemRest = ViewBindings.findChildViewById(rootView, id);
      if (problemRest == null) {
        break missingId;
      }

      id = R.id.problemTitle;
      TextView problemTitle = ViewBindings.findChildViewById(rootView, id);
      if (problemTitle == null) {
        break missingId;
      }

      id = R.id.unreadDot;
      ImageView unreadDot = ViewBindings.findChildViewById(rootView, id);
      if (unreadDot == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast to LinearLayout a second time
      // for the getRoot field.
      return new InfoWindowProblemLayoutBinding((LinearLayout) rootView, addressBtn, addressLL,
          avatarCV, container, controlBtn, controlComment, infowinbox, officialComment,
          prblemRestContainer, problemAddress, problemAvatar, problemDescr, problemImageView,
          problemImageViewSmall, problemRest, problemTitle, unreadDot);
    }
    // Turns the numeric id into its full resource name; for example, a missing controlBtn gives a
    // name in the package:id/controlBtn form.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the failure as an unchecked NullPointerException, so callers of bind and inflate
    // have no checked exception to declare.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
