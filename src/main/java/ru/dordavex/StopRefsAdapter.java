/*
 * Feeds a list view with one row per StopRefsListItem. getView fills a single row layout with the
 * route badge, the underlined comment and the coloured eta, then plays a staggered flip on the
 * eta. Tapping a route badge sends the row position as findBusByPos on the local "zatoUpdateUI"
 * action of the current city id. The adapter keeps the caller's list by reference, so the count
 * and the rows follow whatever the list holds when the view asks.
 */
package ru.dordavex;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class StopRefsAdapter extends BaseAdapter {
    public ArrayList<StopRefsListItem> cardsListItems;
    private LayoutInflater mInflater;
    private Context context;

    public StopRefsAdapter(Context context,ArrayList<StopRefsListItem> cardsListItems) {
        this.context = context;
        this.cardsListItems = cardsListItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cardsListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return cardsListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }


    @Override public int getItemViewType(int position) {
        return 0 ;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        // A recycled row still holds the previous item's text, colours and tags, so every one of
        // them is set again below.
        if (view == null) {
            view = mInflater.inflate(R.layout.stopref_list_item, null);
        }


        // Positions past the end of the list get the view back unchanged.
        if(pos<cardsListItems.size()) {

            (view.findViewById(R.id.cloudOuterL)).setTag(cardsListItems.get(pos).route);

            ((TextView) view.findViewById(R.id.routeTV)).setText(cardsListItems.get(pos).route);
            ((TextView) view.findViewById(R.id.routeTV)).setTextColor(cardsListItems.get(pos).highlight?Color.RED:Color.WHITE);
            // A highlighted row gets red text on a yellow badge; any other row gets white text on
            // the route's own colour.
            view.findViewById(R.id.routeTV).setBackgroundTintList(ColorStateList.valueOf(cardsListItems.get(pos).highlight?Color.YELLOW:cardsListItems.get(pos).routeColor));
            view.findViewById(R.id.routeTV).setTag(pos);
            view.findViewById(R.id.routeTV).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position is read from the tag, which is rewritten each time a recycled
                    // row is bound.
                    int pos = (int)v.getTag();
                    Log.d("djd","StopRefsAdapter: routeTV onClick "+pos);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("zatoUpdateUI"+MyApplication.instance.prefs.getInt("cityId",context.getResources().getInteger(R.integer.city_id))).
                                    putExtra("findBusByPos",pos)
                    );
                }
            });

            ((TextView) view.findViewById(R.id.commentTV)).setText(cardsListItems.get(pos).comment);
            ((TextView) view.findViewById(R.id.commentTV)).setPaintFlags(((TextView) view.findViewById(R.id.commentTV)).getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

            ((TextView) view.findViewById(R.id.etaTVswitcher)).setTextColor(cardsListItems.get(pos).etaColor);
            ((TextView) view.findViewById(R.id.etaTVswitcher)).setText(cardsListItems.get(pos).eta);
            // The flip starts pos × 50 ms late, e.g. row 4 after 200 ms. It runs again each time a
            // row is bound, including when scrolling brings it back.
            rotateMe((TextView) view.findViewById(R.id.etaTVswitcher),pos*50);


        }//pos < cardsListItems.size()
        return view;
    }//getView

    /**
     * Turns the view about its X axis from −90° to 0° while moving its Y from −30 to 20 px, both
     * together over 750 ms, with an overshoot at the end.
     */
    void rotateMe(View view, long delay) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ROTATION_X, new float[]{-90,0});
        objectAnimator.setDuration(750);

        // View.Y is a position in the parent, so the text always ends 20 px below the parent's
        // top, whatever its laid-out top.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, View.Y, new float[]{-30,20});
        objectAnimator2.setDuration(750);

        set.play(objectAnimator).with(objectAnimator2);
        set.setInterpolator(new OvershootInterpolator());

        set.setStartDelay(delay);
        set.start();

    }

}//StopRefsAdapter
