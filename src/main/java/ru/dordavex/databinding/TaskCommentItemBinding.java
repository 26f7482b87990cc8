/*
 * Gives typed access to the task_comment_item layout: an author TextView, an avatar ImageView, a
 * LinearLayout for images and a comment TextView, all found by ID under a LinearLayout root. The
 * inflate overloads inflate the layout detached and delegate to bind. bind checks the four
 * children in a fixed order and throws a NullPointerException naming the first missing one, so a
 * returned binding has every field non-null.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class TaskCommentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView taskCommentAuthor;

  @NonNull
  public final ImageView taskCommentAvatar;

  @NonNull
  public final LinearLayout taskCommentImages;

  @NonNull
  public final TextView taskCommentText;

  private TaskCommentItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView taskCommentAuthor, @NonNull ImageView taskCommentAvatar,
      @NonNull LinearLayout taskCommentImages, @NonNull TextView taskCommentText) {
    this.rootView = rootView;
    this.taskCommentAuthor = taskCommentAuthor;
    this.taskCommentAvatar = taskCommentAvatar;
    this.taskCommentImages = taskCommentImages;
    this.taskCommentText = taskCommentText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskCommentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskCommentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned View as the layout root for bind.
    View root = inflater.inflate(R.layout.task_comment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskCommentItemBinding bind(@NonNull View rootView) {
    int id;
    // Unlike layouts whose root is exposed as a field, this root is reached only through
    // getRoot(), so every field here comes from a lookup.
    missingId: {
      // The author is checked first; if it and later views are all missing, only taskCommentAuthor
      // is reported.
      id = R.id.taskCommentAuthor;
      TextView taskCommentAuthor = ViewBindings.findChildViewById(rootView, id);
      if (taskCommentAuthor == null) {
        break missingId;
      }

      id = R.id.taskCommentAvatar;
      ImageView taskCommentAvatar = ViewBindings.findChildViewById(rootView, id);
      if (taskCommentAvatar == null) {
        break missingId;
      }

      id = R.id.taskCommentImages;
      LinearLayout taskCommentImages = ViewBindings.findChildViewById(rootView, id);
      if (taskCommentImages == null) {
        break missingId;
      }

      id = R.id.taskCommentText;
      TextView taskCommentText = ViewBindings.findChildViewById(rootView, id);
      if (taskCommentText == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a non-LinearLayout root fails
      // last, with ClassCastException.
      return new TaskCommentItemBinding((LinearLayout) rootView, taskCommentAuthor,
          taskCommentAvatar, taskCommentImages, taskCommentText);
    }
    // Reached only via break; id holds the failed lookup, whose full resource name is placed in
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
