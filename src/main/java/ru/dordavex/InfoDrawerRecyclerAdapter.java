/*
 * Shows one row per BottomTableItem: a stop name and a horizontal strip of timepoint boxes between
 * start and end markers. Each row is scrolled so the item's current position is in view.
 * onBindViewHolder builds the strip from getTimepointView. Tapping the stop name sends a local
 * broadcast carrying the stop id, under an action string ending in the saved city id. The item
 * list is held by reference and only read here.
 */
package ru.dordavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import java.util.ArrayList;

public class InfoDrawerRecyclerAdapter extends RecyclerView.Adapter<InfoDrawerRecyclerAdapter.ViewHolder2> {
  String TAG = "djd";
  private Context context;
  private ArrayList<BottomTableItem> infoListItems;
  /**
   * Width in pixels of each timepoint box; onBindViewHolder's scroll offset is also derived from
   * it.
   */
  int timepoint_button_size = 180;

  public InfoDrawerRecyclerAdapter(Context context, ArrayList<BottomTableItem> items) {
    this.context = context;
    this.infoListItems = items;
  }

  @Override
  public int getItemCount() { return infoListItems.size(); }

  /**
   * Each position is its own view type, so a holder is only recycled back into the same position.
   */
  @Override
  public int getItemViewType(int position) { return position; }

  @Override
  public long getItemId(int position) { return position; }

  /**
   * The action suffix is the saved cityId, or the R.integer.city_id resource when none is saved.
   * The stop id is read from the tag set in onBindViewHolder.
   */
  View.OnClickListener clickSchedule = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // broadcast a schedule request for the tapped stop
      Intent intentOut = new Intent("zatoInfoDrawerSelectorCall2" + MyApplication.instance.prefs.getInt("cityId", context.getResources().getInteger(R.integer.city_id)));
      intentOut.putExtra("stopId", (String) v.getTag());
      LocalBroadcastManager.getInstance(context).sendBroadcast(intentOut);
    }
  };

  @Override
  public ViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
    // clear current focus
    View viewIn = ((Activity) context).getCurrentFocus();
    if (viewIn != null) viewIn.clearFocus();
    // add item from template
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_list_item2, parent, false);
    return new ViewHolder2(v, viewType);
  }

  public static class ViewHolder2 extends RecyclerView.ViewHolder {
    public View mView;
    RelativeLayout cloudOuterL;
    TextView stopNameDrawerTV;
    public LinearLayout horizontalScrolLL;
    int scrollTo = 0;

    public ViewHolder2(View view, int viewType) {
      super(view);
      mView = view;
      cloudOuterL = view.findViewById(R.id.cloudOuterL);
      horizontalScrolLL = view.findViewById(R.id.horizontalScrolLL);
      stopNameDrawerTV = view.findViewById(R.id.stopNameDrawerTV);
    }
  }

  /**
   * Builds one fixed-width box with 5 px side margins. Done boxes use a lighter text colour, and
   * an empty time or day string leaves that line out.
   */
  LinearLayout getTimepointView(String time, String dayOfWeek, boolean done) {
    LinearLayout llOuter = new LinearLayout(context);
    llOuter.setBackgroundResource(R.drawable.boxwhite_selector_wo_border);
    llOuter.setOrientation(LinearLayout.VERTICAL);
    llOuter.setClickable(true);
    LinearLayout.LayoutParams lp;
    lp = new LinearLayout.LayoutParams(timepoint_button_size, LinearLayout.LayoutParams.MATCH_PARENT);
    lp.setMargins(5, 3, 5, 3);
    llOuter.setLayoutParams(lp);
    llOuter.setPadding(5, 0, 5, 0);
    llOuter.setGravity(Gravity.CENTER);

    if (!time.equals("")) {
      TextView tv = new TextView(context);
      tv.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      tv.setText(time);
      tv.setTextColor(Color.parseColor(done ? "#e1e1e1" : "#5c5c5f"));
      tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      llOuter.addView(tv);
    }
    if (!dayOfWeek.equals("")) {
      TextView tv = new TextView(context);
      tv.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      tv.setText(dayOfWeek);
      tv.setTextColor(Color.parseColor("#808080"));
      tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
      llOuter.addView(tv);
    }

    return llOuter;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
  }

  @Override
  public void onBindViewHolder(final ViewHolder2 holder, int position) {

    Log.d(TAG, "InfoDrawerRecyclerAdapter: position=" + position + ", postPos=" + infoListItems.get(position).postPos);

    if(position >= infoListItems.size() || holder == null) return;
    // A reused holder still has the previous strip, so it is emptied before new boxes are added.
    holder.horizontalScrolLL.removeAllViews();
    holder.stopNameDrawerTV.setText("loading");

    JsonArray ja = infoListItems.get(position).timepoints;
    // With no timepoints the row keeps the placeholder text and an empty strip.
    if(ja == null || ja.isJsonNull() || ja.size() == 0) {
      return;
    }

    holder.stopNameDrawerTV.setText(infoListItems.get(position).stopName);
    // get timepoints
    holder.horizontalScrolLL.addView(getTimepointView("", "Начало", true));
    for(int ii = 0; ii < ja.size(); ii++) {
      // Timepoints whose index is at most postPos are drawn as done.
      holder.horizontalScrolLL.addView(getTimepointView(ja.get(ii).getAsString(), "", (ii <= infoListItems.get(position).postPos)));
    }
    holder.horizontalScrolLL.addView(getTimepointView("", "Окончание", true));
    // Offset per box is the width plus 20. For example, postPos 3 gives (3 - 1) * 200 + 90 = 490
    // px.
    holder.scrollTo = (infoListItems.get(position).postPos - 1) * (timepoint_button_size + 20) + timepoint_button_size / 2;
    // scroll to the current position once laid out
    holder.horizontalScrolLL.post(new Runnable() {
      @Override public void run() {
        if(holder != null) {
          ((HorizontalScrollView) holder.horizontalScrolLL.getParent()).scrollTo(holder.scrollTo, 0);
        }
      }
    });
    holder.stopNameDrawerTV.setOnClickListener(clickSchedule);
    // The tag is read only when the name is tapped, so setting it after the listener is fine.
    holder.stopNameDrawerTV.setTag(infoListItems.get(position).stopId);
  }
}
