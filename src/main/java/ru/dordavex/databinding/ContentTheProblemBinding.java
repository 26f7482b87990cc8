/*
 * Holds typed references to the views of the content_the_problem layout, whose root is a
 * vertically scrolling NestedScrollView. A binding comes from inflate, which builds the view tree
 * and passes it to bind, or from bind called directly on a tree already built from this layout.
 * bind looks up each view by id in a fixed order. It then either returns a binding with every
 * field set or throws, so no half-filled instance ever exists. All fields are final and set once
 * in the private constructor.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.dordavex.R;

public final class ContentTheProblemBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed only through getRoot, which narrows the
   * return type from View to NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final AppCompatImageButton addressBtn;

  @NonNull
  public final TextView author;

  @NonNull
  public final CardView avatarCV;

  /**
   * Bound to the resource id card_view, so the field name and the layout id differ; search for
   * card_view when editing the layout.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView commentsAmount;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final AppCompatButton controlApplyBtn;

  @NonNull
  public final AppCompatButton controlCancelBtn;

  @NonNull
  public final TextView controlComment;

  @NonNull
  public final LinearLayout controlLL;

  @NonNull
  public final AppCompatButton controlReportBtn;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout extraFilesLL;

  @NonNull
  public final TextView officialComment;

  @NonNull
  public final LinearLayout officialCommentLL;

  @NonNull
  public final LinearLayout photoHorizontalLL;

  @NonNull
  public final ImageView problemAvatar;

  /**
   * This is a horizontal scroller inside the layout, a separate view from the vertical
   * NestedScrollView held in rootView.
   */
  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final LinearLayout taskCommentsLL;

  @NonNull
  public final TextView taskControlRate;

  @NonNull
  public final TextView taskDislike;

  @NonNull
  public final LinearLayout taskDislikeLL;

  @NonNull
  public final TextView taskLike;

  @NonNull
  public final LinearLayout taskLikeLL;

  @NonNull
  public final MaterialButton taskRateDislike;

  @NonNull
  public final MaterialButton taskRateLike;

  /**
   * The constructor is private, so bind is the only way to build an instance, and it passes only
   * views already checked for null; this constructor just stores them.
   */
  private ContentTheProblemBinding(@NonNull NestedScrollView rootView, @NonNull TextView address,
      @NonNull AppCompatImageButton addressBtn, @NonNull TextView author,
      @NonNull CardView avatarCV, @NonNull CardView cardView, @NonNull TextView commentsAmount,
      @NonNull LinearLayout containerLayout, @NonNull AppCompatButton controlApplyBtn,
      @NonNull AppCompatButton controlCancelBtn, @NonNull TextView controlComment,
      @NonNull LinearLayout controlLL, @NonNull AppCompatButton controlReportBtn,
      @NonNull TextView description, @NonNull LinearLayout extraFilesLL,
      @NonNull TextView officialComment, @NonNull LinearLayout officialCommentLL,
      @NonNull LinearLayout photoHorizontalLL, @NonNull ImageView problemAvatar,
      @NonNull HorizontalScrollView scrollView, @NonNull LinearLayout taskCommentsLL,
      @NonNull TextView taskControlRate, @NonNull TextView taskDislike,
      @NonNull LinearLayout taskDislikeLL, @NonNull TextView taskLike,
      @NonNull LinearLayout taskLikeLL, @NonNull MaterialButton taskRateDislike,
      @NonNull MaterialButton taskRateLike) {
    this.rootView = rootView;
    this.address = address;
    this.addressBtn = addressBtn;
    this.author = author;
    this.avatarCV = avatarCV;
    this.cardView = cardView;
    this.commentsAmount = commentsAmount;
    this.containerLayout = containerLayout;
    this.controlApplyBtn = controlApplyBtn;
    this.controlCancelBtn = controlCancelBtn;
    this.controlComment = controlComment;
    this.controlLL = controlLL;
    this.controlReportBtn = controlReportBtn;
    this.description = description;
    this.extraFilesLL = extraFilesLL;
    this.officialComment = officialComment;
    this.officialCommentLL = officialCommentLL;
    this.photoHorizontalLL = photoHorizontalLL;
    this.problemAvatar = problemAvatar;
    this.scrollView = scrollView;
    this.taskCommentsLL = taskCommentsLL;
    this.taskControlRate = taskControlRate;
    this.taskDislike = taskDislike;
    this.taskDislikeLL = taskDislikeLL;
    this.taskLike = taskLike;
    this.taskLikeLL = taskLikeLL;
    this.taskRateDislike = taskRateDislike;
    this.taskRateLike = taskRateLike;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTheProblemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTheProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because with true LayoutInflater returns the parent
    // instead of the inflated root, and bind needs the root. A non-null parent still lets the
    // inflater create fitting layout parameters.
    View root = inflater.inflate(R.layout.content_the_problem, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it. The
    // root is then appended as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if an id is missing the view is already in the parent when
    // the exception is thrown.
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById, which searches the views below rootView and
   * returns null when none carries the id. The lookup order decides which id the error reports: if
   * both author and description are absent, the message names author because it is checked first.
   */
  @NonNull
  public static ContentTheProblemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Control leaves this labelled block early only through a break after a failed lookup, so the
    // code after the block runs just for a missing view.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.addressBtn;
      AppCompatImageButton addressBtn = ViewBindings.findChildViewById(rootView, id);
      if (addressBtn == null) {
        break missingId;
      }

      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.avatarCV;
      CardView avatarCV = ViewBindings.findChildViewById(rootView, id);
      if (avatarCV == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.commentsAmount;
      TextView commentsAmount = ViewBindings.findChildViewById(rootView, id);
      if (commentsAmount == null) {
        break missingId;
      }

      id = R.id.containerLayout;
      LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.controlApplyBtn;
      AppCompatButton controlApplyBtn = ViewBindings.findChildViewById(rootView, id);
      if (controlApplyBtn == null) {
        break missingId;
      }

      id = R.id.controlCancelBtn;
      AppCompatButton controlCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (controlCancelBtn == null) {
        break missingId;
      }

      id = R.id.controlComment;
      TextView controlComment = ViewBindings.findChildViewById(rootView, id);
      if (controlComment == null) {
        break missingId;
      }

      id = R.id.controlLL;
      LinearLayout controlLL = ViewBindings.findChildViewById(rootView, id);
      if (controlLL == null) {
        break missingId;
      }

      id = R.id.controlReportBtn;
      AppCompatButton controlReportBtn = ViewBindings.findChildViewById(rootView, id);
      if (controlReportBtn == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.extraFilesLL;
      LinearLayout extraFilesLL = ViewBindings.findChildViewById(rootView, id);
      if (extraFilesLL == null) {
        break missingId;
      }

      id = R.id.officialComment;
      TextView officialComment = ViewBindings.findChildViewById(rootView, id);
      if (officialComment == null) {
        break missingId;
      }

      id = R.id.officialCommentLL;
      LinearLayout officialCommentLL = ViewBindings.findChildViewById(rootView, id);
      if (officialCommentLL == null) {
        break missingId;
      }

      id = R.id.photoHorizontalLL;
      LinearLayout photoHorizontalLL = ViewBindings.findChildViewById(rootView, id);
      if (photoHorizontalLL == null) {
        break missingId;
      }

      id = R.id.problemAvatar;
      ImageView problemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (problemAvatar == null) {
        break missingId;
      }

      id = R.id.scrollView;
      HorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.taskCommentsLL;
      LinearLayout taskCommentsLL = ViewBindings.findChildViewById(rootView, id);
      if (taskCommentsLL == null) {
        break missingId;
      }

      id = R.id.taskControlRate;
      TextView taskControlRate = ViewBindings.findChildViewById(rootView, id);
      if (taskControlRate == null) {
        break missingId;
      }

      id = R.id.taskDislike;
      TextView taskDislike = ViewBindings.findChildViewById(rootView, id);
      if (taskDislike == null) {
        break missingId;
      }

      id = R.id.taskDislikeLL;
      LinearLayout taskDislikeLL = ViewBindings.findChildViewById(rootView, id);
      if (taskDislikeLL == null) {
        break missingId;
      }

      id = R.id.taskLike;
      TextView taskLike = ViewBindings.findChildViewById(rootView, id);
      if (taskLike == null) {
        break missingId;
      }

      id = R.id.taskLikeLL;
      LinearLayout taskLikeLL = ViewBindings.findChildViewById(rootView, id);
      if (taskLikeLL == null) {
        break missingId;
      }

      id = R.id.taskRateDislike;
      MaterialButton taskRateDislike = ViewBindings.findChildViewById(rootView, id);
      if (taskRateDislike == null) {
        break missingId;
      }

      id = R.id.taskRateLike;
      MaterialButton taskRateLike = ViewBindings.findChildViewById(rootView, id);
      if (taskRateLike == null) {
        break missingId;
      }

      // The cast requires the root to be a NestedScrollView; any other root type throws
      // ClassCastException here, after all lookups have already succeeded.
      return new ContentTheProblemBinding((NestedScrollView) rootView, address, addressBtn, author,
          avatarCV, cardView, commentsAmount, containerLayout, controlApplyBtn, controlCancelBtn,
          controlComment, controlLL, controlReportBtn, description, extraFilesLL, officialComment,
          officialCommentLL, photoHorizontalLL, problemAvatar, scrollView, taskCommentsLL,
          taskControlRate, taskDislike, taskDislikeLL, taskLike, taskLikeLL, taskRateDislike,
          taskRateLike);
    }
    // id still holds the last id assigned, which is the one whose lookup returned null.
    // getResourceName turns it into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws rather than returning null, so callers never receive a binding with an
    // absent view and need no null checks on its fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
