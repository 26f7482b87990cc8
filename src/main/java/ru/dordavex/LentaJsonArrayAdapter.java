/*
 * Shows a JsonArray of favorite entries as rows of the info_window_favorites_layout, each with its
 * title. For an entry with a positive id, tapping the title scrolls the MapFragment to it and
 * closes the dropdown menu. The remove button passes the id to operateFavorite. Null elements get
 * the same tagged placeholder, and the same reuse rule, as the other list adapter.
 */
package ru.dordavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class LentaJsonArrayAdapter extends BaseAdapter {
    String TAG = "djd";
    private Context context;
    private LayoutInflater mInflater;

    private JsonArray lentaListItems;

    public LentaJsonArrayAdapter(Context context, JsonArray lentaListItems) {
        this.context = context;
        this.lentaListItems = lentaListItems;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    //ListAdapter calls
    public int getCount() {
        return this.lentaListItems.size();
    }

    @Override
    //ListAdapter calls
    public Object getItem(int position) {
        return this.lentaListItems.get(position);
    }

    @Override
    //ListAdapter calls
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This placeholder row is tagged, so no later call reuses it as a data row.
        if (position >= lentaListItems.size() || lentaListItems.get(position) == null || lentaListItems.get(position).isJsonNull()) {
            View nullView = mInflater.inflate(R.layout.info_window_problem_layout_null, null);
            nullView.setTag(3);
            return nullView;
        }

        else {
            View convertViewLocal = convertView;
            // Tagged placeholders are never reused; they are replaced by a fresh favorites row.
            if (convertViewLocal == null || convertViewLocal.getTag() != null) {
                convertViewLocal = mInflater.inflate(R.layout.info_window_favorites_layout, null);
            }
            //fill the row with data from json
            if (position < lentaListItems.size()) {
                // Every element must be a JSON object; Gson's getAsJsonObject throws
                // IllegalStateException for anything else.
                final JsonObject json = lentaListItems.get(position).getAsJsonObject();
                // A missing id becomes 0, which hides the remove button and leaves the title
                // without a click action.
                final int id = json.has("id") ? json.get("id").getAsInt() : 0;

                String title = (json.has("title") && !json.get("title").isJsonNull() &&
                        !json.get("title").getAsString().isEmpty()) ?
                        json.get("title").getAsString() : "";

                ((TextView) convertViewLocal.findViewById(R.id.firmTV)).
                        setText(title);
                // The else branch clears the listener, so a recycled row does not keep the action
                // of an entry it showed before.
                if (id > 0)
                    convertViewLocal.findViewById(R.id.firmTV).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((MapFragment) ((MainActivity2) context).fragments.get(0)).
                                    scrollTo(json);
                            ((MapFragment) ((MainActivity2) context).fragments.get(0)).toggleDropdownmenu(null);
                        }
                    });
                else
                    convertViewLocal.findViewById(R.id.firmTV).setOnClickListener(null);

                convertViewLocal.findViewById(R.id.favoriteRemoveBtn).
                        setVisibility((id > 0) ? View.VISIBLE : View.GONE);
                convertViewLocal.findViewById(R.id.favoriteRemoveBtn).
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MapFragment) ((MainActivity2) context).fragments.get(0)).operateFavorite(id);
                            }
                        }

                        );
            }

            return convertViewLocal;
        }
    }
}
