/*
 * Lets the user pick a city from a server-supplied list, filter it locally while typing, and save
 * the choice before opening MainActivity2. onCreate shows a loading row and calls fillCitieslist.
 * It passes null when no city is saved, which lets the response's candidate flag trigger a
 * confirmation dialog, and an empty string otherwise. fillCitieslist either filters allCitiesItems
 * into citiesItems, the adapter's backing list, or fetches the list with Ion. On a network failure
 * it queues a retry through mHandler, which calls it again with lastQ. A row tap or a confirmed
 * candidate goes through setCity, which writes preferences, starts MainActivity2 and finishes this
 * screen.
 */
package ru.dordavex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class CitySelectorActivity extends AppCompatActivity {
  String TAG = "djd";

  CitySearchAdapter citySearchAdapter;
  /**
   * citiesItems is what the adapter shows, including placeholder objects holding only an "error"
   * key; allCitiesItems holds only server cities and is the source for filtering and for setCity
   * lookups.
   */
  ArrayList<JsonObject> citiesItems, allCitiesItems;
  ListView citySearchLV;
  /**
   * Retries reuse this, so a retry keeps the null (candidate-detecting) mode or the current search
   * text.
   */
  String lastQ = "";
  /**
   * Set in onDestroy; fillCitieslist returns at once while it is true.
   */
  boolean stopMe = false;

  /**
   * Message.what carries the attempt number, and each retry runs with one more: a failure on
   * attempt 3 posts what=3, and the retry runs fillCitieslist with repeater 4.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) { fillCitieslist(lastQ, msg.what + 1); }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_city_selector);
    setTitle(getString(R.string.app_name));
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getWindow().setStatusBarColor(Color.WHITE);

    allCitiesItems = new ArrayList<>();
    citiesItems = new ArrayList<>();

    citySearchLV = findViewById(R.id.citySearchLV);
    citySearchAdapter = new CitySearchAdapter(this, citiesItems);
    citySearchLV.setAdapter(citySearchAdapter);
    citySearchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Placeholder rows have no "id", so tapping them passes -1, which setCity ignores; the
        // size check covers a position past the list.
        setCity((position < citiesItems.size() && citiesItems.get(position).has("id")
            ? citiesItems.get(position).get("id").getAsInt() : -1));
      }
    });
    // A placeholder row is shown until the first response replaces it.
    citiesItems.clear();
    JsonObject jo = new JsonObject();
    jo.addProperty("error", "загрузка...");
    citiesItems.add(jo);
    citySearchAdapter.notifyDataSetChanged();
    // A saved cityId of -1 means none is stored. Both branches fetch here, because allCitiesItems
    // is still empty.
    fillCitieslist((MyApplication.instance.prefs.getInt("cityId", -1) == -1 ? null : ""), 0);
  }

  void fillCitieslist(final String q, final int repeater) {
    // Drops any queued retry, so a query typed during the 5-second wait replaces it instead of
    // stacking another.
    mHandler.removeCallbacksAndMessages(null);
    if(stopMe) return;
    lastQ = q;
    // A null query always refetches, while a non-null one filters locally once data exists. An
    // empty query keeps every city. Matching is a case-insensitive substring test on the trimmed
    // query, so " mos" matches "Moscow".
    if(q != null && allCitiesItems.size() != 0) {// filter the already loaded list
      citiesItems.clear();
      for(JsonObject jo: allCitiesItems) {
        if(q.isEmpty() || jo.get("name").getAsString().toLowerCase().contains(q.trim().toLowerCase())) citiesItems.add(jo);
      }
      if(citiesItems.size() == 0) {// no match
        JsonObject jo = new JsonObject();
        jo.addProperty("error", "Ничего не найдено");
        citiesItems.add(jo);
      }
      citySearchAdapter.notifyDataSetChanged();// refresh list
      return;
    }
    // update list
    String requestUrl = MyApplication.instance.prefs.getString("citiesUrl", getString(R.string.cities_url)) + "/mob_ajax.php?action=getCities&compacted=1&v=2"
        + "&appId=" + this.getApplicationContext().getPackageName()
        + "&lat=" + MyApplication.instance.prefs_default.getFloat("lastLat", 0)
        + "&lng=" + MyApplication.instance.prefs_default.getFloat("lastLng", 0);
    Log.d(TAG, "fillCitieslist: " + requestUrl);
    Ion.with(this)
        .load(requestUrl)
        .setTimeout(7000)
        .asJsonObject()
        .setCallback(new FutureCallback<JsonObject>() {
          @Override
          public void onCompleted(Exception e, JsonObject result) {
            Log.d(TAG, "fillCitieslist ion done = " + result);
            // Both lists are rebuilt from the response. citiesItems then holds every returned
            // city, whatever q was.
            citiesItems.clear();
            allCitiesItems.clear();
            // An exception or null result counts as a connection failure and may retry. A result
            // without "all" only shows a not-found row.
            if(e != null || result == null || !result.has("all")) {// error
              Log.e(TAG, "fillCitieslist err " + e);
              if(e == null && result != null) {// no match
                JsonObject jo = new JsonObject();
                jo.addProperty("error", "Ничего не найдено...");
                citiesItems.add(jo);
              } else {// no connection!
                JsonObject jo = new JsonObject();
                jo.addProperty("error", "нет связи, повтор... (" + repeater + ")");
                // Starting from 0, attempts 0 to 29 each queue a retry 5 seconds later, so at most
                // 30 retries follow the first request; attempt 30 only shows the message.
                if(repeater < 30) mHandler.sendMessageDelayed(Message.obtain(mHandler, repeater, ""), 5000);// retry later
                citiesItems.add(jo);// show message
              }
            } else {// success
              if(result.getAsJsonArray("all").size() > 0) {
                int candidate = -1;
                for(int ii = 0; ii < result.getAsJsonArray("all").size(); ii++) {
                  citiesItems.add(result.getAsJsonArray("all").get(ii).getAsJsonObject());
                  allCitiesItems.add(result.getAsJsonArray("all").get(ii).getAsJsonObject());
                  // Only the null-query fetch looks for a candidate; if several entries have
                  // candidate=1, the last one wins because the loop overwrites the index.
                  if(q == null && result.getAsJsonArray("all").get(ii).getAsJsonObject().has("candidate")
                      && result.getAsJsonArray("all").get(ii).getAsJsonObject().get("candidate").getAsInt() == 1)
                    candidate = ii;
                }
                // The index is valid for allCitiesItems because both lists are filled in the same
                // order from the same array.
                if(candidate >= 0) ask4candidate(candidate);
              } else {// nothing found
                JsonObject jo = new JsonObject();
                jo.addProperty("error", "Ничего не найдено");
                citiesItems.add(jo);
              }
              if(result.has("IP")) Log.d(TAG, "fillCitieslist IP: " + result.get("IP"));
            }
            citySearchAdapter.notifyDataSetChanged();
          }
        });
  }

  @Override
  protected void onDestroy() {
    // A closed selector sends no more retries.
    stopMe = true;
    // Queued retries are removed here. A retry queued later by a still-running request returns at
    // once because stopMe is already set.
    mHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  void setCity(int id) {
    // Negative ids come from placeholder rows.
    if(id < 0) return;// no update

    // Linear search of the loaded cities; an id with no match changes nothing.
    for(JsonObject jo : allCitiesItems) {
      if(jo.get("id").getAsInt() != id) continue;
      // Saves the city and its "server" value and clears noProduction.
      MyApplication.instance.prefs.edit()
          .putInt("cityId", id)
          .putString("actualServer", jo.get("server").getAsString())
          .putBoolean("noProduction", false)
          .apply();
      // Zeroes the stored last latitude, cityLeftTopLat, lastZ and deviceId values in the default
      // preferences.
      MyApplication.instance.prefs_default.edit()
          .putFloat("lastLat", 0)
          .putFloat("cityLeftTopLat", 0)
          .putFloat("lastZ", 0)
          .putInt("deviceId", 0)
          .apply();
      // finish after startActivity removes the selector from the back stack, and the main screen
      // opens with a fade.
      startActivity(new Intent(CitySelectorActivity.this, MainActivity2.class));
      CitySelectorActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      finish();
      break;
    }
  }

  /**
   * Asks whether the suggested city is the user's; "no" only closes the dialog and leaves the list
   * usable.
   */
  void ask4candidate(final int candidateIdx) {
    new AlertDialog.Builder(CitySelectorActivity.this)
        .setTitle(allCitiesItems.get(candidateIdx).get("name").getAsString())
        .setMessage("Это ваш город?")
        .setPositiveButton("Да", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            setCity(allCitiesItems.get(candidateIdx).get("id").getAsInt());
          }
        })
        .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            return;
          }
        }).show();
  }

  /**
   * Toggles between the cityCandidateRV view, with the action bar hidden and a tinted status bar,
   * and the normal list view.
   */
  void showCandidateScreen(boolean show) {
    if(show) {
      getSupportActionBar().hide();
      getWindow().setStatusBarColor(Color.parseColor("#A6C0C5"));
      findViewById(R.id.cityCandidateRV).setVisibility(View.VISIBLE);
    } else {
      getSupportActionBar().show();
      getWindow().setStatusBarColor(Color.BLACK);
      findViewById(R.id.cityCandidateRV).setVisibility(View.GONE);
    }
  }

  @Override
  public void onBackPressed() {
    // A hidden action bar means the candidate view is up, so Back returns to the list instead of
    // closing.
    if(getSupportActionBar().isShowing()) finish();
    else showCandidateScreen(false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.city_selector, menu);
    MenuItem searchItem = menu.findItem(R.id.action_search);
    SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    searchView.setQueryHint("Поиск города...");
    MenuItemCompat.setOnActionExpandListener(searchItem, new SearchViewExpandListener(this));
    MenuItemCompat.setActionView(searchItem, searchView);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        return false;
      }
      @Override
      public boolean onQueryTextChange(String newText) {
        // Every keystroke refilters with a fresh retry counter; submit returns false so the
        // SearchView keeps its default handling.
        fillCitieslist(newText, 0);
        return false;
      }
    });
    return true;
  }

  private class SearchViewExpandListener implements MenuItemCompat.OnActionExpandListener {
    private Context context;

    public SearchViewExpandListener(Context context) {
      this.context = context;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
      return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
      return false;
    }
  }
}
