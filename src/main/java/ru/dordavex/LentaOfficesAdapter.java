/*
 * Binds a list of office records, each held as a Gson JsonObject inside a LentaListItem, to feed
 * rows showing name, address, description, contacts, rating and a bookmark button. getView picks a
 * placeholder row when a position has no JSON, otherwise fills the office layout. Clicks and
 * rating changes call methods on the first fragment of the hosting MainActivity2, which must be a
 * MapFragment, so the context passed in must be that activity. The favorite state is read from and
 * written to the shared MyApplication.instance.favorites collection.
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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class LentaOfficesAdapter extends BaseAdapter {
    String TAG = "djd";
    Intent intentOut = null;

    /**
     * The list is kept by reference, so changes made by the caller show up after
     * notifyDataSetChanged.
     */
    private ArrayList<LentaListItem> lentaListItems;

    private LayoutInflater mInflater;
    private Context context;

    public LentaOfficesAdapter(Context context, ArrayList<LentaListItem> lentaListItems) {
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

    /**
     * Every row reports the same type, so the tag check in getView is what keeps placeholder rows
     * apart from office rows when views are recycled.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A position past the end or an item with null json gets a freshly inflated placeholder
        // tagged 3; that tag makes the check below refuse to reuse it for an office.
        if (position >= lentaListItems.size() || lentaListItems.get(position).json == null)
        { // Нет данных офиса: пустое окно с тегом 3
            view = mInflater.inflate(R.layout.info_window_problem_layout_null, null);
            view.setTag(3);
            return view;
        }

        // The office layout sets no tag, so only untagged recycled views are reused and every
        // tagged view is replaced.
        if (view == null || view.getTag() !=null)
            view = mInflater.inflate(R.layout.info_window_office_layout, null);

        if (position < lentaListItems.size()) {
            final JsonObject json = lentaListItems.get(position).json;
            // The id is read without a presence check, so each office JSON must carry a numeric
            // id; it keys the rating dialog and favorites.
            final int id = json.get("id").getAsInt();
            String name = "";
            if (json.has("name")) {
                if (!json.get("name").isJsonNull())
                    if (!json.get("name").getAsString().isEmpty())
                        name = json.get("name").getAsString();
            }

            ((TextView) view.findViewById(R.id.firmTV)).setText(name);
            ((TextView) view.findViewById(R.id.firmTV)).setTextColor(Color.BLUE);
            // The name row collapses when the name is missing, JSON null or empty.
            view.findViewById(R.id.firmTV).setVisibility(name.isEmpty() ? View.GONE : View.VISIBLE);
            // Clicking the name calls toggleLenta and then panToLatlng with this office's JSON on
            // the map fragment.
            view.findViewById(R.id.firmTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MapFragment) ((MainActivity2)context).fragments.get(0)).toggleLenta();
                    ((MapFragment) ((MainActivity2)context).fragments.get(0)).panToLatlng(json);
                }
            });

            ((TextView) view.findViewById(R.id.addressTV)).setText(json.get("address").getAsString());

            // Address and description are read without checks, so both must be present and
            // non-null; the optional parts follow, each on a new line with <br> turned into line
            // breaks, e.g. description "Office" and schedule "9-18<br>Sat" give "Office\nГрафик
            // работы: 9-18\nSat".
            String descrText = json.get("description").getAsString();
            descrText += (json.has("assistant") && !json.get("assistant").isJsonNull() && !json.get("assistant").getAsString().isEmpty() ? "\nПомощник: " + json.get("assistant").getAsString().replaceAll("<br>","\n") : "");
            descrText += json.has("schedule") && !json.get("schedule").isJsonNull() && !json.get("schedule").getAsString().isEmpty() ? "\nГрафик работы: " + json.get("schedule").getAsString().replaceAll("<br>","\n") : "";
            descrText += json.has("comments") && !json.get("comments").isJsonNull() && !json.get("comments").getAsString().isEmpty() ? "\n" + json.get("comments").getAsString().replaceAll("<br>","\n") : "";
            descrText += json.has("houses") && !json.get("houses").isJsonNull() && !json.get("houses").getAsString().isEmpty() ? "\n" + json.get("houses").getAsString().replaceAll("<br>","\n") : "";
            ((TextView) view.findViewById(R.id.descrTV)).setText(descrText);

            // Contacts and web are copied into the JSON as phone and site because
            // placeSiteEmailPhone reads the record under those keys.
            String phone = json.has("contacts") && !json.get("contacts").isJsonNull() ? json.get("contacts").getAsString() : "";
            String site = json.has("web") && !json.get("web").isJsonNull() ? json.get("web").getAsString() : "";
            json.addProperty("phone", phone);
            json.addProperty("site", site);
            // Any exception from filling the contact views is caught so the rating and bookmark
            // below are still bound.
            try {
                ((MapFragment) ((MainActivity2)this.context).fragments.get(0)).placeSiteEmailPhone(
                        json,
                        view
                );
            } catch (Exception e) {

            }

            // A missing or JSON null rating hides the bar; a value such as 4.5 shows it with that
            // rating.
            Float rating = json.has("rating") && json.get("rating") != null && !json.get("rating").isJsonNull() ? json.get("rating").getAsFloat() : null;
            Log.d(TAG, "LentaOfficesAdapter["+position+"] rating="+rating);
            view.findViewById(R.id.ratingBar).setVisibility(rating != null ? View.VISIBLE : View.GONE);
            if (rating != null) {
                ((RatingBar) view.findViewById(R.id.ratingBar)).setRating(rating);
                ((RatingBar) view.findViewById(R.id.ratingBar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        Log.i(TAG, "LentaOfficesAdapter ratingBar change");
                        // setRating on a recycled bar can fire the listener with fromUser false,
                        // and this guard keeps such changes from opening the dialog.
                        if (fromUser) // НЕ программное изменение
                            // Открыть диалог для оцвнки партнера
                            if (MyApplication.instance.prefs_default.getInt("userId", 0) <= 0)
                                ((MapFragment) ((MainActivity2)context).fragments.get(0)).mytoast(false, "Авторизуйтесь, чтобы оценить");
                            else
                                ((MapFragment) ((MainActivity2)context).fragments.get(0)).publicRatingDialog(id, rating, false);
                    }
                });

            }

            // An office whose id is in favorites uses the drawable named
            // ic_baseline_bookmark_selected, otherwise ic_baseline_bookmark, looked up by name at
            // run time.
            String drawableName = "ic_baseline_bookmark"
                    + (MyApplication.instance.favorites.contains(id) ? "_selected" : "");
            int resId = context.getResources().getIdentifier( drawableName, "drawable", context.getPackageName());
            view.findViewById(R.id.favoriteBtn).setVisibility(View.VISIBLE);
            ((ImageButton) view.findViewById(R.id.favoriteBtn)).setImageDrawable(AppCompatDrawableManager.get().getDrawable(context, resId));
            // Without a positive userId in the default prefs the click only shows a toast.
            view.findViewById(R.id.favoriteBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MyApplication.instance.prefs_default.getInt("userId", 0) <= 0)
                        ((MapFragment) ((MainActivity2)context).fragments.get(0)).mytoast(false, "Авторизуйтесь для добавления в Избранное");
                    else {
                        // Adds the id when absent, otherwise passes it to remove; the adapter is
                        // then refreshed so the icon is rebuilt, and operateFavorite is told about
                        // the id.
                        if (MyApplication.instance.favorites.contains(id)) {
                            MyApplication.instance.favorites.remove(id);
                        } else {
                            MyApplication.instance.favorites.add(id);
                        }
                        ((MapFragment) ((MainActivity2)context).fragments.get(0)).lentaOfficesAdapter.notifyDataSetChanged();
                        ((MapFragment) ((MainActivity2)context).fragments.get(0)).operateFavorite(id);
                    }
                }
            });

        }

        return view;
    }
}
