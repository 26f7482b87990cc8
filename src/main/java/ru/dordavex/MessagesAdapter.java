package ru.dordavex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/** SKELETON (issue "Messages"): the rows of a channel's events. */
public class MessagesAdapter extends BaseAdapter {
    Context context;
    ArrayList<JsonObject> items;

    public MessagesAdapter(Context context, ArrayList<JsonObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView tv = new TextView(context);
        tv.setText(items.get(i).toString());
        return tv;
    }
}
