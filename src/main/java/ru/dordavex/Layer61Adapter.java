/*
 * Feeds a ListView from a JSON array. Each row shows a name, an address, a rounded degree value
 * and the last update time, and a single message row is shown while the array is null. Tapping a
 * row sends a local broadcast under brName with a "position" extra; tapping its chart button sends
 * "chartAtPosition". jsonJA and generalMessage are public, so the owner can replace the data or
 * the status text and then refresh the list.
 */
package ru.dordavex;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Locale;

public class Layer61Adapter extends BaseAdapter {
  /**
   * Holds the last intent sent; each click replaces it.
   */
  Intent intentOut = null;
  String brName = "Layer61SelectorCall";
  private LayoutInflater mInflater;
  public JsonArray jsonJA = null;
  public String generalMessage = "Загрузка...";

  private Context context;

  public Layer61Adapter(
      Context context,
      JsonArray jsonJA,
      String brNameIn,
      boolean advertBlockOff
  ) {
    this.context = context;
    this.jsonJA = jsonJA;
    brName = brNameIn;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() { return ((this.jsonJA != null) ? this.jsonJA.size() : 1); }

  @Override
  public int getItemViewType(int position) { return 0; }

  @Override
  public int getViewTypeCount() { return 1; }

  @Override
  public Object getItem(int position) { return ((this.jsonJA != null) ? this.jsonJA.get(position) : null); }

  @Override
  public long getItemId(int position) { return position; }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Recycled rows are reused as they are, so every bind must reset what an earlier position set.
    if (convertView == null) convertView = mInflater.inflate(R.layout.layer61_list_item, null);

    (convertView.findViewById(R.id.rootItemLL)).setVisibility(View.GONE);
    (convertView.findViewById(R.id.hint)).setVisibility(View.GONE);

    if (this.jsonJA != null && position < jsonJA.size()) {
      try {
        JsonObject jo = this.jsonJA.get(position).getAsJsonObject();
        ((TextView) convertView.findViewById(R.id.name)).setText((jo.has("name") ? jo.get("name").getAsString() : "n/a"));
        ((TextView) convertView.findViewById(R.id.address)).setText((jo.has("address") ? jo.get("address").getAsString() : "n/a"));
        ((TextView) convertView.findViewById(R.id.currentValue)).setText((jo.has("currentValue") ? Math.round(jo.get("currentValue").getAsFloat()) + "°" : "--"));
        if(jo.has("currentTimestamp")) {
          Calendar cal = Calendar.getInstance(Locale.getDefault());
          // currentTimestamp is in seconds and is multiplied by 1000 for Calendar's milliseconds.
          cal.setTimeInMillis(jo.get("currentTimestamp").getAsLong() * 1000L);
          String currentUpdateTime = DateFormat.format("EEE, dd MMM yyyy HH:mm:ss", cal).toString();
          ((TextView) convertView.findViewById(R.id.currentTimestamp)).setText("Последнее обновление данных: " + currentUpdateTime);
        } else ((TextView) convertView.findViewById(R.id.currentTimestamp)).setText("Время обновления данных неизвестно");
        // The position is stored on the view, and each listener reads it back from the tapped view
        // when clicked.
        convertView.findViewById(R.id.rootItemLL).setTag(position);
        convertView.findViewById(R.id.rootItemLL).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int position = (int) v.getTag();
            intentOut = new Intent(brName).putExtra("position", position);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentOut);
          }
        });
        convertView.findViewById(R.id.chartButton).setTag(position);
        convertView.findViewById(R.id.chartButton).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int position = (int) v.getTag();
            intentOut = new Intent(brName).putExtra("chartAtPosition", position);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentOut);
          }
        });
        convertView.findViewById(R.id.rootItemLL).setVisibility(View.VISIBLE);
      } catch (Exception e) {
        Log.e("djd", "Layer61Adapter " + e);
        // The cast requires the item layout's root to be a RelativeLayout; nested TextViews are
        // not cleared.
        RelativeLayout rl = (RelativeLayout) convertView;
        int count = rl.getChildCount();
        for (int i = 0; i < count; i++) {
          View v = rl.getChildAt(i);
          if (v instanceof TextView) ((TextView) v).setText("");
        }
        ((TextView) convertView.findViewById(R.id.hint)).setText(generalMessage + " (ошибка)");
        convertView.findViewById(R.id.hint).setVisibility(View.VISIBLE);
      }
    } else {
      // Reached both while the array is null and for a position past its end.
      RelativeLayout rl = (RelativeLayout) convertView;
      int count = rl.getChildCount();
      for (int i = 0; i < count; i++) {
        View v = rl.getChildAt(i);
        if (v instanceof TextView) ((TextView) v).setText("");
      }
      ((TextView) convertView.findViewById(R.id.hint)).setText(generalMessage);
      convertView.findViewById(R.id.hint).setVisibility(View.VISIBLE);
    }
    return convertView;
  }
}
