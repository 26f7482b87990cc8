/*
 * Holds typed references to the views of the info_window_problem_layout_bottomnew resource, whose
 * root is a RelativeLayout. inflate builds the tree from that layout and hands it to bind; bind
 * can also take a tree the caller has already inflated. bind looks up every child id in a fixed
 * order and stops at the first one that is missing, throwing an exception that names it. Otherwise
 * it passes all the views to the private constructor, so any instance that exists has every field
 * set. The infowinbox field is the root itself, not a separate child.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import ru.dordavex.R;

/**
 * The constructor is private, so bind, called directly or through inflate, is the only way to get
 * an instance.
 */
public final class InfoWindowProblemLayoutBottomnewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView avatarCV;

  /**
   * bind assigns the root view here instead of searching for a child, so this field and getRoot
   * always refer to the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout infowinbox;

  /**
   * Found under the id left_column, whose name differs from this field's name.
   */
  @NonNull
  public final RelativeLayout leftColumn;

  /**
   * A layout from the Flexbox library; bind only finds it and does not set it up.
   */
  @NonNull
  public final FlexboxLayout likesCommentsContainer;

  @NonNull
  public final TextView problemAddress;

  @NonNull
  public final TextView problemAuthor;

  @NonNull
  public final ImageView problemAvatar;

  @NonNull
  public final TextView problemDate;

  @NonNull
  public final TextView problemDescr;

  @NonNull
  public final ImageView problemImageType;

  @NonNull
  public final ImageView problemImageView;

  @NonNull
  public final CardView problemImageViewCard;

  @NonNull
  public final TextView problemStatus;

  @NonNull
  public final TextView problemTitle;

  @NonNull
  public final TextView taskComments;

  @NonNull
  public final TextView taskLike;

  @NonNull
  public final TextView taskRateLike;

  @NonNull
  public final ImageView unreadDot;

  /**
   * Assigns the views already checked by bind, one argument per field, without checking them
   * again.
   */
  private InfoWindowProblemLayoutBottomnewBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView avatarCV, @NonNull RelativeLayout infowinbox,
      @NonNull RelativeLayout leftColumn, @NonNull FlexboxLayout likesCommentsContainer,
      @NonNull TextView problemAddress, @NonNull TextView problemAuthor,
      @NonNull ImageView problemAvatar, @NonNull TextView problemDate,
      @NonNull TextView problemDescr, @NonNull ImageView problemImageType,
      @NonNull ImageView problemImageView, @NonNull CardView problemImageViewCard,
      @NonNull TextView problemStatus, @NonNull TextView problemTitle,
      @NonNull TextView taskComments, @NonNull TextView taskLike, @NonNull TextView taskRateLike,
      @NonNull ImageView unreadDot) {
    this.rootView = rootView;
    this.avatarCV = avatarCV;
    this.infowinbox = infowinbox;
    this.leftColumn = leftColumn;
    this.likesCommentsContainer = likesCommentsContainer;
    this.problemAddress = problemAddress;
    this.problemAuthor = problemAuthor;
    this.problemAvatar = problemAvatar;
    this.problemDate = problemDate;
    this.problemDescr = problemDescr;
    this.problemImageType = problemImageType;
    this.problemImageView = problemImageView;
    this.problemImageViewCard = problemImageViewCard;
    this.problemStatus = problemStatus;
    this.problemTitle = problemTitle;
    this.taskComments = taskComments;
    this.taskLike = taskLike;
    this.taskRateLike = taskRateLike;
    this.unreadDot = unreadDot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no parent layout params, and
   * the caller must add it to a container.
   */
  @NonNull
  public static InfoWindowProblemLayoutBottomnewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, addView
   * throws a NullPointerException.
   */
  @NonNull
  public static InfoWindowProblemLayoutBottomnewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that the returned view is the layout root rather than the
    // parent; the parent still supplies layout params, and the add is done separately below.
    View root = inflater.inflate(R.layout.info_window_problem_layout_bottomnew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowProblemLayoutBottomnewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Each lookup assigns id before searching, so a break leaves id equal to the id that failed,
    // and the code after the block reports it. For example, if problemDate and taskLike are both
    // absent, the break comes at problemDate and taskLike is never looked up.
    missingId: {
      id = R.id.avatarCV;
      // findChildViewById searches only the descendants of rootView, never rootView itself.
      CardView avatarCV = ViewBindings.findChildViewById(rootView, id);
      if (avatarCV == null) {
        break missingId;
      }

      // No lookup and no change to id. The cast throws ClassCastException if the root passed in is
      // not a RelativeLayout.
      RelativeLayout infowinbox = (RelativeLayout) rootView;

      id = R.id.left_column;
      RelativeLayout leftColumn = ViewBindings.findChildViewById(rootView, id);
      if (leftColumn == null) {
        break missingId;
      }

      id = R.id.likesCommentsContainer;
      FlexboxLayout likesCommentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (likesCommentsContainer == null) {
        break missingId;
      }

      id = R.id.problemAddress;
      TextView problemAddress = ViewBindings.findChildViewById(rootView, id);
      if (problemAddress == null) {
        break missingId;
      }

      id = R.id.problemAuthor;
      TextView problemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (problemAuthor == null) {
        break missingId;
      }

      id = R.id.problemAvatar;
      ImageView problemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (problemAvatar == null) {
        break missingId;
      }

      id = R.id.problemDate;
      TextView problemDate = ViewBindings.findChildViewById(rootView, id);
      if (problemDate == null) {
        break missingId;
      }

      id = R.id.problemDescr;
      TextView problemDescr = ViewBindings.findChildViewById(rootView, id);
      if (problemDescr == null) {
        break missingId;
      }

      id = R.id.problemImageType;
      ImageView problemImageType = ViewBindings.findChildViewById(rootView, id);
      if (problemImageType == null) {
        break missingId;
      }

      id = R.id.problemImageView;
      ImageView problemImageView = ViewBindings.findChildViewById(rootView, id);
      if (problemImageView == null) {
        break missingId;
      }

      id = R.id.problemImageViewCard;
      CardView problemImageViewCard = ViewBindings.findChildViewById(rootView, id);
      if (problemImageViewCard == null) {
        break missingId;
      }

      id = R.id.problemStatus;
      TextView problemStatus = ViewBindings.findChildViewById(rootView, id);
      if (problemStatus == null) {
        break missingId;
      }

      id = R.id.problemTitle;
      TextView problemTitle = ViewBindings.findChildViewById(rootView, id);
      if (problemTitle == null) {
        break missingId;
      }

      id = R.id.taskComments;
      TextView taskComments = ViewBindings.findChildViewById(rootView, id);
      if (taskComments == null) {
        break missingId;
      }

      id = R.id.taskLike;
      TextView taskLike = ViewBindings.findChildViewById(rootView, id);
      if (taskLike == null) {
        break missingId;
      }

      id = R.id.taskRateLike;
      TextView taskRateLike = ViewBindings.findChildViewById(rootView, id);
      if (taskRateLike == null) {
        break missingId;
      }

      id = R.id.unreadDot;
      ImageView unreadDot = ViewBindings.findChildViewById(rootView, id);
      if (unreadDot == null) {
        break missingId;
      }

      // Reached only after all lookups succeed; the root is cast again to give the getRoot field
      // its RelativeLayout type.
      return new InfoWindowProblemLayoutBottomnewBinding((RelativeLayout) rootView, avatarCV,
          infowinbox, leftColumn, likesCommentsContainer, problemAddress, problemAuthor,
          problemAvatar, problemDate, problemDescr, problemImageType, problemImageView,
          problemImageViewCard, problemStatus, problemTitle, taskComments, taskLike, taskRateLike,
          unreadDot);
    }
    // Turns the failing numeric id into its resource name, such as the package:id/left_column form
    // when leftColumn is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as an unchecked NullPointerException, so neither bind nor inflate
    // declares a checked exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
