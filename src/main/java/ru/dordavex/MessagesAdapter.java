/*
 * Turns a list of JSON objects into rows of one shared layout, so a single row view serves both
 * channel events and plain text rows. getView first decides whether the item is an event, then
 * shows or hides the name, time, unread dot, cloud background and task button, and only then fills
 * the texts. Every text value comes through str.
 */
package ru.dordavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The rows of a channel (MessagesFragment): events {username, comment, created, readed, type,
 * taskId}, a status row {"error": text}, and the trailer {"limitAmount": n} that loads more.
 */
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
        // A recycled row may last have shown another kind of item, which is why every visibility
        // and background below is set on each call, not only when the row is inflated.
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.message_list_item, viewGroup, false);
        JsonObject jo = items.get(i);
        boolean event = !jo.has("error") && !jo.has("limitAmount");
        TextView comment = view.findViewById(R.id.comment);
        view.findViewById(R.id.cloud).setBackgroundResource(event ? R.drawable.message_cloud : 0);
        view.findViewById(R.id.username).setVisibility(event ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.created).setVisibility(event ? View.VISIBLE : View.GONE);
        // The dot shows only when readed's text is exactly "0"; a missing or null readed gives ""
        // and no dot.
        view.findViewById(R.id.unreadDot).setVisibility(event && str(jo, "readed").equals("0") ? View.VISIBLE : View.GONE);
        int type = event && jo.has("type") ? jo.get("type").getAsInt() : 0;
        // the task events (types 1 and 8) open the task's sheet
        view.findViewById(R.id.moreBtn).setVisibility(type == 1 || type == 8 ? View.VISIBLE : View.GONE);
        if (!event) {
            comment.setText(jo.has("error") ? str(jo, "error") : "Показать ещё");
            return view;
        }
        ((TextView) view.findViewById(R.id.username)).setText(str(jo, "username"));
        ((TextView) view.findViewById(R.id.created)).setText(str(jo, "created"));
        ((TextView) view.findViewById(R.id.moreBtn)).setText("Обращение №" + str(jo, "taskId") + " ›");
        comment.setText(str(jo, "comment"));
        return view;
    }

    /**
     * Gives "" for an absent key or a JSON null; numbers come back as their text, so taskId 42
     * gives "Обращение №42 ›".
     */
    static String str(JsonObject jo, String key) {
        return jo.has(key) && !jo.get(key).isJsonNull() ? jo.get(key).getAsString() : "";
    }
}
