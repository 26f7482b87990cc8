/*
 * Gives typed access to the seven child views of the scratch__default_dialog layout under its
 * LinearLayout root. Callers get an instance from an inflate overload, which inflates detached,
 * optionally attaches, and then calls bind, or they call bind on a root they already hold. bind
 * looks up each child in a fixed order and stops at the first one missing, so a successful return
 * means every field is non-null.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;
import ru.dordavex.scratch.ScratchInputView;

public final class ScratchDefaultDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToggleButton sigActionBrushBroken;

  @NonNull
  public final ToggleButton sigActionBrushDent;

  @NonNull
  public final ToggleButton sigActionBrushScratch;

  @NonNull
  public final ToggleButton sigActionBrushSize;

  @NonNull
  public final ScratchInputView sigInputView;

  @NonNull
  public final RadioGroup toggleGroup;

  @NonNull
  public final LinearLayout upperMenu;

  private ScratchDefaultDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ToggleButton sigActionBrushBroken, @NonNull ToggleButton sigActionBrushDent,
      @NonNull ToggleButton sigActionBrushScratch, @NonNull ToggleButton sigActionBrushSize,
      @NonNull ScratchInputView sigInputView, @NonNull RadioGroup toggleGroup,
      @NonNull LinearLayout upperMenu) {
    this.rootView = rootView;
    this.sigActionBrushBroken = sigActionBrushBroken;
    this.sigActionBrushDent = sigActionBrushDent;
    this.sigActionBrushScratch = sigActionBrushScratch;
    this.sigActionBrushSize = sigActionBrushSize;
    this.sigInputView = sigInputView;
    this.toggleGroup = toggleGroup;
    this.upperMenu = upperMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScratchDefaultDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScratchDefaultDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned View as the layout root, which is what bind expects;
    // attaching happens only when the caller asks for it.
    View root = inflater.inflate(R.layout.scratch__default_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScratchDefaultDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump out with id still holding the ID being
    // searched, so the error below names exactly that view.
    missingId: {
      // id is overwritten before each lookup, so this order decides which view is reported when
      // several are absent: if both the broken and dent buttons are missing, only the broken one
      // is named.
      id = R.id.sig__action_brush_broken;
      ToggleButton sigActionBrushBroken = ViewBindings.findChildViewById(rootView, id);
      if (sigActionBrushBroken == null) {
        break missingId;
      }

      id = R.id.sig__action_brush_dent;
      ToggleButton sigActionBrushDent = ViewBindings.findChildViewById(rootView, id);
      if (sigActionBrushDent == null) {
        break missingId;
      }

      id = R.id.sig__action_brush_scratch;
      ToggleButton sigActionBrushScratch = ViewBindings.findChildViewById(rootView, id);
      if (sigActionBrushScratch == null) {
        break missingId;
      }

      id = R.id.sig__action_brush_size;
      ToggleButton sigActionBrushSize = ViewBindings.findChildViewById(rootView, id);
      if (sigActionBrushSize == null) {
        break missingId;
      }

      id = R.id.sig__input_view;
      ScratchInputView sigInputView = ViewBindings.findChildViewById(rootView, id);
      if (sigInputView == null) {
        break missingId;
      }

      id = R.id.toggleGroup;
      RadioGroup toggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (toggleGroup == null) {
        break missingId;
      }

      id = R.id.upperMenu;
      LinearLayout upperMenu = ViewBindings.findChildViewById(rootView, id);
      if (upperMenu == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException only after all seven children were found.
      return new ScratchDefaultDialogBinding((LinearLayout) rootView, sigActionBrushBroken,
          sigActionBrushDent, sigActionBrushScratch, sigActionBrushSize, sigInputView, toggleGroup,
          upperMenu);
    }
    // Reached only through break; getResourceName turns the numeric ID into its package:type/entry
    // name for the message, and throws Resources.NotFoundException itself if the ID is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
