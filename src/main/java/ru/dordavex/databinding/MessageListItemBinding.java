/*
 * Binds the message list item layout: a LinearLayout root containing a cloud RelativeLayout plus
 * username, comment, created time, a more button and an unread dot. inflate builds the tree and
 * always ends in bind. bind looks up the six children once and stores them in final fields to be
 * filled in. A missing child throws instead of returning a partial binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class MessageListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout cloud;

  @NonNull
  public final TextView comment;

  @NonNull
  public final TextView created;

  @NonNull
  public final TextView moreBtn;

  @NonNull
  public final ImageView unreadDot;

  @NonNull
  public final TextView username;

  private MessageListItemBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout cloud,
      @NonNull TextView comment, @NonNull TextView created, @NonNull TextView moreBtn,
      @NonNull ImageView unreadDot, @NonNull TextView username) {
    this.rootView = rootView;
    this.cloud = cloud;
    this.comment = comment;
    this.created = created;
    this.moreBtn = moreBtn;
    this.unreadDot = unreadDot;
    this.username = username;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns the row detached, without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params and addView does the attaching, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.message_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Lookups go cloud, comment, created, moreBtn, unreadDot, username, and the first null breaks
    // to the throw with id still set. For example, a missing created reports R.id.created even if
    // username is missing too.
    missingId: {
      id = R.id.cloud;
      RelativeLayout cloud = ViewBindings.findChildViewById(rootView, id);
      if (cloud == null) {
        break missingId;
      }

      id = R.id.comment;
      TextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.created;
      TextView created = ViewBindings.findChildViewById(rootView, id);
      if (created == null) {
        break missingId;
      }

      id = R.id.moreBtn;
      TextView moreBtn = ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = R.id.unreadDot;
      ImageView unreadDot = ViewBindings.findChildViewById(rootView, id);
      if (unreadDot == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails with ClassCastException here.
      return new MessageListItemBinding((LinearLayout) rootView, cloud, comment, created, moreBtn,
          unreadDot, username);
    }
    // Turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
