/*
 * Turns transport JSON rows into feed entries: a title from the name, with any comments added in
 * parentheses, and a subtitle joining the first and last station names. A row with a stations
 * array is treated as a route and shows the bus icon. A row without one has the icon hidden and
 * opens through prepare4showStopSheet instead of prepare4showBusSheet. A click closes the feed
 * through toggleLenta, then 300 ms later pans the map to the JSON and opens the matching sheet. As
 * in the problem feed, rows without JSON get a placeholder tagged 3 that is never recycled.
 */
package ru.dordavex;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class LentaTransportAdapter extends BaseAdapter {
    String TAG = "djd";

    private Context context;
    private ArrayList<LentaListItem> lentaListItems;
    private LayoutInflater mInflater;

    public int getViewTypeCount() {
        return 1;
    }
    public int getItemViewType(int position) {
        return 0;
    }

    public LentaTransportAdapter(Context context, ArrayList<LentaListItem> lentaListItems) {
        Log.d(TAG, "LentaTransportAdapter created");
        this.context = context;
        this.lentaListItems = lentaListItems;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lentaListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return lentaListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    Intent intentOut = null;

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        View infowinbox;

        // A row at or past the list size, or with null JSON, gets a new placeholder whose tag 3
        // stops the check below from reusing it.
        if(lentaListItems.size() <= i || lentaListItems.get(i).json == null) {
            infowinbox = mInflater.inflate(R.layout.info_window_problem_layout_null, null);
            infowinbox.setTag(3);
            return infowinbox;
        }

        // Only untagged views, the transport rows, are reused, and every text and visibility below
        // is set again on each bind.
        if (convertView != null && convertView.getTag()==null) {
            infowinbox = convertView;
        } else {
            infowinbox = mInflater.inflate(R.layout.info_window_transport_layout, null);
        }

        if(i<lentaListItems.size()) {

            final JsonObject json = lentaListItems.get(i).json;

            String routeName = "";
            // The name is used only when it is present, not JSON null and not empty; otherwise the
            // title starts empty.
            if(json.has("name") && !json.get("name").isJsonNull() && !json.get("name").getAsString().isEmpty())
                routeName = json.get("name").getAsString();

            // stations is null unless the key holds a real JSON array, and that null decides both
            // the hidden icon and which sheet opens on click.
            final JsonArray stations = json.has("stations") && json.get("stations")!=null
                    && !json.get("stations").isJsonNull() && json.get("stations").isJsonArray() ? json.get("stations").getAsJsonArray() : null;

            String subtitle = "";
            if(stations != null) {
                // For stations ["12","7","30"] the subtitle is stopById("12") + " - " +
                // stopById("30"). One station gives only its name, and an empty array leaves the
                // subtitle empty, which hides it below.
                if(stations.size()>0)
                    subtitle += MyApplication.instance.stopById(stations.get(0).getAsString());
                if(stations.size()>1)
                    subtitle += " - " + MyApplication.instance.stopById(stations.get(stations.size()-1).getAsString());
            }

            // Comments are appended even when the name was empty, which gives a title such as "
            // (text)".
            if(json.has("comments") && !json.get("comments").isJsonNull() && !json.get("comments").getAsString().isEmpty())
                routeName += " (" + json.get("comments").getAsString() + ")";

            ((TextView)infowinbox.findViewById(R.id.title)).setText(routeName);
            infowinbox.findViewById(R.id.bus_lenta_icon).setVisibility(stations==null ? View.GONE : View.VISIBLE);
            ((TextView)infowinbox.findViewById(R.id.subtitle)).setText(subtitle);

            infowinbox.findViewById(R.id.subtitle).setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);

            // json and stations are final, so each row's listener keeps the data it was bound
            // with, even after the view is recycled.
            infowinbox.findViewById(R.id.bus_lenta_clickableLL).setOnClickListener(new View.OnClickListener (){
                @Override
                public void onClick(View v) {
                    ((MapFragment)((MainActivity2)context).fragments.get(0)).toggleLenta();
                    // Handler() with no arguments posts to this thread's looper, so the map calls
                    // run on the UI thread 300 ms after toggleLenta.
                    new android.os.Handler().postDelayed(new Runnable() {
                        public void run() {
                            ((MapFragment)((MainActivity2)context).fragments.get(0)).panToLatlng(json);
                            if(stations != null)
                                ((MapFragment)((MainActivity2)context).fragments.get(0)).prepare4showBusSheet(json.toString());
                            else ((MapFragment)((MainActivity2)context).fragments.get(0)).prepare4showStopSheet(json.toString(), false);
                        }
                    }, 300);
                }
            });

            infowinbox.findViewById(R.id.bus_schedule_btn).setOnClickListener(new View.OnClickListener (){
                @Override
                public void onClick(View v) {

                }
            });

        }

        return infowinbox;
    }
}
