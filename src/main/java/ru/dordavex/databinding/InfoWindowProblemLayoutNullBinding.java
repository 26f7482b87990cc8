/*
 * Holds typed references to the views of the info_window_problem_layout_null resource: a
 * LinearLayout root, also exposed as infowinbox, and one title TextView. inflate builds the tree
 * and passes it to bind. bind finds the title and throws, naming the id, if it is absent.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordavex.R;

public final class InfoWindowProblemLayoutNullBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout infowinbox;

  @NonNull
  public final TextView problemTitle;

  private InfoWindowProblemLayoutNullBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout infowinbox, @NonNull TextView problemTitle) {
    this.rootView = rootView;
    this.infowinbox = infowinbox;
    this.problemTitle = problemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowProblemLayoutNullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowProblemLayoutNullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root; when attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.info_window_problem_layout_null, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowProblemLayoutNullBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Holds only one lookup; a break here always means problemTitle was not found.
    missingId: {
      // The root serves as infowinbox without a lookup; the cast throws ClassCastException if the
      // view passed in is not a LinearLayout.
      LinearLayout infowinbox = (LinearLayout) rootView;

      id = R.id.problemTitle;
      // Searches the root's descendants only, not the root itself.
      TextView problemTitle = ViewBindings.findChildViewById(rootView, id);
      if (problemTitle == null) {
        break missingId;
      }

      return new InfoWindowProblemLayoutNullBinding((LinearLayout) rootView, infowinbox,
          problemTitle);
    }
    // For a missing title this gives a name in the package:id/problemTitle form, which goes into
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
