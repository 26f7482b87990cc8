/*
 * Final wizard screen that shows a title, an optional subtitle and an optional photo sent to it by
 * local broadcast. The receiver is created and registered in onCreate and removed in onDestroy,
 * while onCreateView binds the three views it writes to. The action name is
 * "zatoAddproblemFinalCall" followed by the city id from preferences, falling back to the
 * R.integer.city_id resource.
 */
package ru.dordavex.addtaskPages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import ru.dordavex.MyApplication;
import ru.dordavex.R;

public class FinalFragment extends Fragment{
    String TAG = "djd";
    BroadcastReceiver br;
    String title = "";
    TextView titleTV = null;
    TextView subtitleTV = null;
    ImageView photo_0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The title is always replaced, even by a missing extra, while the subtitle keeps
                // its previous text when its extra is absent.
                titleTV.setText(intent.getStringExtra("title"));
                if(intent.getStringExtra("subtitle")!=null)
                    subtitleTV.setText(intent.getStringExtra("subtitle"));

                // A "filename" extra is a local path, loaded through Picasso as a file URI and
                // scaled and centre-cropped to 1000 by 1000; without it the photo is hidden.
                if(intent.getStringExtra("filename")!=null) {
                    photo_0.setVisibility(View.VISIBLE);
                    Picasso.get().load("file://"+intent.getStringExtra("filename")).resize(1000, 1000).centerCrop().into(photo_0);
                } else
                    photo_0.setVisibility(View.GONE);

            }
        };

        // Example: a stored cityId of 5 gives the action zatoAddproblemFinalCall5, so only senders
        // that use the same city id reach this screen.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(br, new IntentFilter("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.addproblem_fragment_page_final, container,
                        false);
        titleTV = rootView.findViewById(android.R.id.title);
        subtitleTV = rootView.findViewById(R.id.subtitle);
        photo_0 = rootView.findViewById(R.id.photo_0);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onCreate, so released here: a destroyed page no longer takes the broadcasts.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(br);
    }

}
