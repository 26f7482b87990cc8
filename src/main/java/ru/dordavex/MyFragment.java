/*
 * Base fragment that records whether it is paused and forwards progress and toast requests to its
 * host activity. The host must be a MainActivity2, because every helper casts getActivity() to it.
 * While the fragment is detached and getActivity() returns null, each helper does nothing.
 */
package ru.dordavex;

import android.content.BroadcastReceiver;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class MyFragment extends Fragment {
    String TAG = "djd";
    Toolbar toolbar;
    AppBarLayout app_bar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    BroadcastReceiver brUI;
    /**
     * False at first, true after onPause, and false again after the next onResume.
     */
    boolean stopMe=false;

    public MyFragment() {
    }

    @Override
    public void onResume() {
        stopMe=false;
        super.onResume();
    }

    @Override
    public void onPause() {
        stopMe=true;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    boolean closeAllPanels() {
        return false;
    }

    /**
     * INVISIBLE rather than GONE hides the host's progress view but keeps its layout space.
     */
    void showProgress(boolean show) {
        if (getActivity() != null) {
            ((MainActivity2) getActivity()).mProgressView.setVisibility(show?View.VISIBLE:View.INVISIBLE);
        }
    }

    void mytoast(String message, boolean longTime) {
        if (getActivity() != null) {
            ((MainActivity2)getActivity()).mytoast(message,longTime);
        }
    }

    void mytoast(Boolean sticky, String message) {
        if (getActivity() != null) {
            ((MainActivity2)getActivity()).mytoast(sticky,message);
        }
    }
}
