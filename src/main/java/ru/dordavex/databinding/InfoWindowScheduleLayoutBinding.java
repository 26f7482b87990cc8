/*
 * Holds typed references to the views of the info_window_schedule_layout resource: a
 * RelativeLayout root with a table, two buttons and a title. inflate builds the tree from the
 * layout and hands it to bind, which finds each child by id and passes them to the private
 * constructor. If any child is absent, bind throws an exception naming the first missing id, so an
 * instance is only ever made with all views present. The root also serves as infowinbox.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrencoskun.tableview.TableView;

import ru.dordavex.R;

/**
 * Reached only through bind, directly or through inflate; the constructor is private.
 */
public final class InfoWindowScheduleLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A TableView from an external table library; this class only finds it and does not set it up.
   */
  @NonNull
  public final TableView bottomTableView;

  @NonNull
  public final AppCompatButton entireSchedule;

  /**
   * The root view itself, assigned in bind without a lookup, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout infowinbox;

  @NonNull
  public final AppCompatButton oppositeSchedule;

  @NonNull
  public final TextView titleTV;

  private InfoWindowScheduleLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TableView bottomTableView, @NonNull AppCompatButton entireSchedule,
      @NonNull RelativeLayout infowinbox, @NonNull AppCompatButton oppositeSchedule,
      @NonNull TextView titleTV) {
    this.rootView = rootView;
    this.bottomTableView = bottomTableView;
    this.entireSchedule = entireSchedule;
    this.infowinbox = infowinbox;
    this.oppositeSchedule = oppositeSchedule;
    this.titleTV = titleTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root gets no layout params from a container, and the caller
    // adds it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root that bind casts; parent, when
    // given, still supplies layout params. If attachToParent is true, parent must not be null, or
    // addView throws.
    View root = inflater.inflate(R.layout.info_window_schedule_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowScheduleLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run as bottomTableView, entireSchedule, oppositeSchedule, titleTV; the first one
    // that fails breaks out with id still set to it, and the rest are skipped.
    missingId: {
      id = R.id.bottomTableView;
      // findChildViewById searches the root's descendants and skips the root itself.
      TableView bottomTableView = ViewBindings.findChildViewById(rootView, id);
      if (bottomTableView == null) {
        break missingId;
      }

      id = R.id.entireSchedule;
      AppCompatButton entireSchedule = ViewBindings.findChildViewById(rootView, id);
      if (entireSchedule == null) {
        break missingId;
      }

      // Leaves id unchanged; the cast throws ClassCastException if the root is not a
      // RelativeLayout.
      RelativeLayout infowinbox = (RelativeLayout) rootView;

      id = R.id.oppositeSchedule;
      AppCompatButton oppositeSchedule = ViewBindings.findChildViewById(rootView, id);
      if (oppositeSchedule == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      return new InfoWindowScheduleLayoutBinding((RelativeLayout) rootView, bottomTableView,
          entireSchedule, infowinbox, oppositeSchedule, titleTV);
    }
    // A missing oppositeSchedule, for instance, gives a name in the package:id/oppositeSchedule
    // form for the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
