/*
 * Holds typed references to the views of the info_window_stop_layout resource: a RelativeLayout
 * root, three buttons, a ListView and a title. inflate builds the tree from the layout and hands
 * it to bind; bind can also take a tree inflated elsewhere. bind finds each child by id in a fixed
 * order and throws, naming the id, at the first one that is missing, so the private constructor
 * only ever receives views that were found. The root is exposed both by getRoot and as infowinbox.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

/**
 * Created only by bind, directly or through inflate, since the constructor is private.
 */
public final class InfoWindowStopLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton etaModeBtn;

  @NonNull
  public final AppCompatButton etaRoutingBtn;

  @NonNull
  public final AppCompatButton etaWalkingBtn;

  /**
   * Not a separate child: bind sets it to the root view, so it is the object getRoot returns.
   */
  @NonNull
  public final RelativeLayout infowinbox;

  /**
   * A plain ListView; this class only finds it and sets no adapter.
   */
  @NonNull
  public final ListView stopRefsLV;

  @NonNull
  public final TextView titleTV;

  /**
   * Only copies the views that bind has already checked into the final fields.
   */
  private InfoWindowStopLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton etaModeBtn, @NonNull AppCompatButton etaRoutingBtn,
      @NonNull AppCompatButton etaWalkingBtn, @NonNull RelativeLayout infowinbox,
      @NonNull ListView stopRefsLV, @NonNull TextView titleTV) {
    this.rootView = rootView;
    this.etaModeBtn = etaModeBtn;
    this.etaRoutingBtn = etaRoutingBtn;
    this.etaWalkingBtn = etaWalkingBtn;
    this.infowinbox = infowinbox;
    this.stopRefsLV = stopRefsLV;
    this.titleTV = titleTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowStopLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller must place the returned root in a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowStopLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false means the returned view is the layout root and not the parent. The
    // parent, if given, only supplies layout params at this step.
    View root = inflater.inflate(R.layout.info_window_stop_layout, parent, false);
    // Requires a non-null parent; a null parent with attachToParent set makes addView throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowStopLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Each lookup sets id before searching, so a break leaves id holding the failing view's id.
    // With etaRoutingBtn and titleTV both absent, the break comes at etaRoutingBtn, and only that
    // id is reported.
    missingId: {
      id = R.id.etaModeBtn;
      // findChildViewById looks only among the root's descendants, not at the root itself.
      AppCompatImageButton etaModeBtn = ViewBindings.findChildViewById(rootView, id);
      if (etaModeBtn == null) {
        break missingId;
      }

      id = R.id.etaRoutingBtn;
      AppCompatButton etaRoutingBtn = ViewBindings.findChildViewById(rootView, id);
      if (etaRoutingBtn == null) {
        break missingId;
      }

      id = R.id.etaWalkingBtn;
      AppCompatButton etaWalkingBtn = ViewBindings.findChildViewById(rootView, id);
      if (etaWalkingBtn == null) {
        break missingId;
      }

      // Uses the root with no lookup and no change to id; the cast throws ClassCastException if
      // the root is not a RelativeLayout.
      RelativeLayout infowinbox = (RelativeLayout) rootView;

      id = R.id.stopRefsLV;
      ListView stopRefsLV = ViewBindings.findChildViewById(rootView, id);
      if (stopRefsLV == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      // Reached only when all five lookups found their view; the root is cast again for the
      // getRoot field.
      return new InfoWindowStopLayoutBinding((RelativeLayout) rootView, etaModeBtn, etaRoutingBtn,
          etaWalkingBtn, infowinbox, stopRefsLV, titleTV);
    }
    // Resolves the failing id to its resource name, for example one in the package:id/stopRefsLV
    // form when the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked NullPointerException carries that name, so the cause shows up in the stack
    // trace without a debugger.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
