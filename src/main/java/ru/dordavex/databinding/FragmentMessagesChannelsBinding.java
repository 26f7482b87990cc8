/*
 * Binds a layout whose root is itself the only bound view, a ListView, so bind performs no id
 * lookup and the root and channelsLV refer to one object.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.dordavex.R;

public final class FragmentMessagesChannelsBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView channelsLV;

  private FragmentMessagesChannelsBinding(@NonNull ListView rootView, @NonNull ListView channelsLV) {
    this.rootView = rootView;
    this.channelsLV = channelsLV;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessagesChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessagesChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // fragment_messages_channels must have a ListView as its root for bind to succeed.
    View root = inflater.inflate(R.layout.fragment_messages_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessagesChannelsBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds in Java; without this check a null root would yield a
    // binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ListView throws ClassCastException here.
    ListView channelsLV = (ListView) rootView;

    return new FragmentMessagesChannelsBinding((ListView) rootView, channelsLV);
  }
}
