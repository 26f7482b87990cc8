/*
 * Builds list rows from LentaListItem entries, each holding a JSON record with a district, a name
 * and contact details, using the info_window_police_layout. The menu number is read once from the
 * MapFragment at index 0 of the hosting MainActivity2. It picks the district label, and for menu
 * 12 it adds a UIK line and takes the phone from phoneNonpublic. Row actions call back into that
 * MapFragment: panning the map, showing the full description, rating, and toggling favorites kept
 * in MyApplication.instance.favorites. Items without JSON get a tagged placeholder view that the
 * reuse check refuses to recycle.
 */
package ru.dordavex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LentaCopsAdapter  extends BaseAdapter {
    String TAG = "djd";
    private Context context;
    private LayoutInflater mInflater;

    private ArrayList<LentaListItem> lentaListItems;
    Intent intentOut = null;

    /**
     * Copied at construction, so a later menu change in MapFragment is not seen by this adapter.
     */
    int currentMainMenuNumber = 0;

    /**
     * context must be a MainActivity2 whose fragments list holds a MapFragment at index 0,
     * otherwise the cast throws ClassCastException.
     */
    public LentaCopsAdapter(Context context, ArrayList<LentaListItem> lentaListItems) {
        this.context = context;
        currentMainMenuNumber =
                ((MapFragment) ((MainActivity2) context).fragments.get(0)).currentMainMenuNumber;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lentaListItems = lentaListItems;
    }

    @Override
    public int getViewTypeCount() {
        // Placeholder and data rows report the same single type, so the list may hand back a
        // placeholder as convertView; getView checks the tag to catch this.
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
        // A position past the end or an item with null json yields the placeholder instead of
        // throwing.
        if (position >=lentaListItems.size() || lentaListItems.get(position).json == null) {
            View nullView = mInflater.inflate(R.layout.info_window_problem_layout_null, null);
            // tagged so that it is never reused as a data row
            nullView.setTag(3);
            return nullView;
        }

        else {
            View convertViewLocal = convertView;
            // Only an untagged view is reused; the placeholder carries tag 3, so it is replaced by
            // a freshly inflated data row.
            if (convertViewLocal == null || convertViewLocal.getTag()!=null) {
                convertViewLocal = mInflater.inflate(R.layout.info_window_police_layout, null);
            }
            //fill the row with data from json
            if (position >= lentaListItems.size() ||
                    lentaListItems.get(position).json == null ||
                    lentaListItems.get(position).json.isJsonNull())
                return convertViewLocal;

            // An item whose json is a JsonNull returned just above as a blank row; from here json
            // is a real object.
            final JsonObject json = lentaListItems.get(position).json;
            // id and district are required: Gson's get returns null for an absent key, so getAsInt
            // would throw NullPointerException.
            final int id = json.get("id").getAsInt();
            final int district = json.get("district").getAsInt();
            // Uses a non-empty "fio", else "title", else "".
            final String fio = json.has("fio") && !json.get("fio").isJsonNull() &&
                    !json.get("fio").getAsString().isEmpty() ?
                    json.get("fio").getAsString() : (json.has("title") ?
                    json.get("title").getAsString() : "");
            // imageKey ties the cached photo to district and name, e.g. district 5 with fio
            // "Ivanov" gives "5Ivanov". The district text below reads "Участок №5" for menu 8 and
            // "Округ №5" otherwise; for menu 12 with UIK "1234" it adds "\nУИК 1234", and it adds
            // no prefix if the value already contains "УИК".
            final String imageKey = "" + district + fio;
            ((TextView) convertViewLocal.findViewById(R.id.districtTV)).setText(
                    ((currentMainMenuNumber == 8) ? "Участок" : "Округ") + " №" + district +
                    ((currentMainMenuNumber == 12 &&
                            json.has("UIK") && !json.get("UIK").isJsonNull()  &&
                            !json.get("UIK").getAsString().isEmpty()) ?
                           ("\n" + ((json.get("UIK").getAsString().contains("УИК")) ? "" : "УИК ") +
                                 json.get("UIK").getAsString()) : ""
                    )
            );
            ((TextView) convertViewLocal.findViewById(R.id.districtTV)).setTextColor(Color.BLUE);
            // Tapping the district calls toggleLenta and then pans the map to this row's JSON,
            // captured when the row was filled.
            convertViewLocal.findViewById(R.id.districtTV).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((MapFragment)((MainActivity2)context).fragments.get(0)).
                            toggleLenta();
                    ((MapFragment)((MainActivity2)context).fragments.get(0)).panToLatlng(
                            json
                    );
                }
            });
            ((TextView) convertViewLocal.findViewById(R.id.fioTV)).setText(
                "" + (
                    fio +
                    ((json.get("rank")!=null && !json.get("rank").isJsonNull() && !json.get("rank").getAsString().isEmpty()) ?
                        (((fio.isEmpty())?"" : ", ") + json.get("rank").getAsString()) : "")
                )
            );

            // The name line above joins fio and a non-empty rank with ", ", or shows the rank
            // alone when fio is empty; a missing or JSON-null address becomes an empty string.
            String address =  (json.has("address") && json.get("address")!=null && !json.get("address").isJsonNull()) ?
                    json.get("address").getAsString(): "";
            ((TextView) convertViewLocal.findViewById(R.id.addressTV)).setText(address);
            if (currentMainMenuNumber == 12) {
                // Writes into the item's own JsonObject, so for menu 12 the stored phone is
                // replaced by phoneNonpublic, or by "", before placeSiteEmailPhone reads it.
                json.addProperty("phone", (json.has("phoneNonpublic") && json.get("phoneNonpublic")!=null && !json.get("phoneNonpublic").isJsonNull()) ?
                    json.get("phoneNonpublic").getAsString() : "");
            }

            ((MapFragment) ((MainActivity2) context).fragments.get(0)).
                    placeSiteEmailPhone(json, convertViewLocal);

            ((TextView) convertViewLocal.findViewById(R.id.descrTV)).setText("" +
                    ((json.has("chief") && json.get("chief")!=null && !json.get("chief").isJsonNull()  && !json.get("chief").getAsString().isEmpty()) ?
                            ("Руководитель: " + json.get("chief").getAsString().replaceAll("<br>", "\n") + ((json.has("chiefphone") && !json.get("chiefphone").isJsonNull()) ? " " + json.get("chiefphone").getAsString().replaceAll("<br>", "\n") : "") + "\n") : ""
                    )
            );

            // The chief and chiefphone text goes to descrTV above; assistant, schedule, comments
            // and houses are joined here, each only when non-empty, with "<br>" turned into line
            // breaks.
            String descr = "" +
                    ((json.has("assistant") && json.get("assistant")!=null && !json.get("assistant").isJsonNull()  && !json.get("assistant").getAsString().isEmpty()) ?
                            ("Помощник: " + json.get("assistant").getAsString().replaceAll("<br>", "\n") + "\n") : ""
                            ) +
                    ((json.has("schedule") && json.get("schedule")!=null && !json.get("schedule").isJsonNull() && !json.get("schedule").getAsString().isEmpty()) ?
                            ("График работы: " + json.get("schedule").getAsString().replaceAll("<br>", "\n") + "\n") : ""
                            ) +
                    ((json.has("comments") && json.get("comments")!=null && !json.get("comments").isJsonNull()  && !json.get("comments").getAsString().isEmpty()) ?
                            (json.get("comments").getAsString().replaceAll("<br>", "\n") + "\n") : ""
                            ) +
                    ((json.has("houses") && json.get("houses")!=null && !json.get("houses").isJsonNull()  && !json.get("houses").getAsString().isEmpty()) ?
                            (json.get("houses").getAsString().replaceAll("<br>", "\n")) : ""
                            );
            // The text is stored as the button's tag, so the click listener reads whatever this
            // recycled view was last filled with; the button is hidden when there is nothing to
            // show.
            convertViewLocal.findViewById(R.id.descrMoreButton).setTag(descr);
            convertViewLocal.findViewById(R.id.descrMoreButton).setVisibility(
                    (descr.isEmpty())? View.GONE: View.VISIBLE
            );
            convertViewLocal.findViewById(R.id.descrMoreButton).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MapFragment)((MainActivity2)context).fragments.get(0))
                                    .mytoast(true, ((String) view.getTag()) + "|");
                        }
                    }
            );

            // A boxed Float, so that a missing rating can be told apart from 0 and used to hide
            // the bar.
            Float rating = null;
            if (json.has("rating") && json.get("rating")!=null && !json.get("rating").isJsonNull())
                rating = json.get("rating").getAsFloat();
            Log.d(TAG, "LentaCopsAdapter[" + position + "] rating=" + rating);
            convertViewLocal.findViewById(R.id.ratingBar).setVisibility(
                    (rating==null)? View.GONE: View.VISIBLE);
            if (rating!=null) {
                ((RatingBar) convertViewLocal.findViewById(R.id.ratingBar)).setRating(rating);
                ((RatingBar) convertViewLocal.findViewById(R.id.ratingBar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                       // On a recycled row, setRating above still runs the previous listener, but
                       // with fromUser false, so only a real user change reaches the dialog.
                       if (fromUser) {
                           // A userId of 0 or less in the default preferences means the user is
                           // not signed in.
                           if (MyApplication.instance.prefs_default.getInt("userId", 0) <= 0 ) {
                              ((MapFragment) ((MainActivity2) context).fragments.get(0)).
                                      mytoast(false, "Авторизуйтесь, чтобы оценить");
                           } else {
                              boolean allowMulti = false;
                              ((MapFragment)((MainActivity2)context).fragments.get(0)).
                                      publicRatingDialog(id, rating, allowMulti);
                           }
                       }
                    }
                });
            }

            if (json.has("photo") && json.get("photo")!=null && !json.get("photo").isJsonNull()) {
                ImageView photo = convertViewLocal.findViewById(R.id.deputyPhoto);
                photo.setVisibility(View.VISIBLE);
                String photoStr = json.get("photo").getAsString();
                if (!photoStr.startsWith("http")) {
                    if (photoStr.startsWith("//")) photoStr = "https:" + photoStr;
                    else photoStr = MyApplication.instance.myServer() + "/" + photoStr;
                }

                // The stable key combines the city id (stored preference or resource default), the
                // menu number and imageKey, so Picasso caches by entry rather than by URL.
                Picasso.get().
                        load(photoStr).
                        stableKey("city" + MyApplication.instance.prefs.getInt("cityId", context.getResources().getInteger(R.integer.city_id)) + "layer" + currentMainMenuNumber + imageKey).
                        into(photo);
            } else
                convertViewLocal.findViewById(R.id.deputyPhoto).setVisibility(View.GONE);

            // The bookmark drawable is looked up by name, adding "_selected" when the id is in
            // favorites.
            int resId = context.getResources().getIdentifier("ic_baseline_bookmark" +
                            ((MyApplication.instance.favorites.contains(id)) ? "_selected" : ""),
                    "drawable",
                    context.getPackageName());
            convertViewLocal.findViewById(R.id.favoriteBtn).setVisibility(View.VISIBLE);
            ((ImageButton) convertViewLocal.findViewById(R.id.favoriteBtn)).
                    setImageDrawable(AppCompatDrawableManager.get().getDrawable(context, resId));
            convertViewLocal.findViewById(R.id.favoriteBtn).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           if (MyApplication.instance.prefs_default.getInt("userId", 0) <= 0) {
                               ((MapFragment) ((MainActivity2) context).fragments.get(0)).
                                       mytoast(false, "Авторизуйтесь для добавления в Избранное");
                           } else {
                               // The local favorites set is toggled first and the list redrawn so
                               // the icon flips at once; operateFavorite is then told the id.
                               if (MyApplication.instance.favorites.contains(id))
                                   MyApplication.instance.favorites.remove(id);
                               else
                                   MyApplication.instance.favorites.add(id);
                               ((MapFragment) ((MainActivity2) context).fragments.get(0)).lentaCopsAdapter.
                                       notifyDataSetChanged();
                               ((MapFragment) ((MainActivity2) context).fragments.get(0)).operateFavorite(id);
                           }
                        }
                    }

            );
            return convertViewLocal;
        }
    }

}
