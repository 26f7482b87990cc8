/*
 * Shows the channels held in MyApplication as a list with unread badges, refreshes them from the
 * server and opens the chosen one. The list first shows the channels already held, which are
 * restored from preferences at start, and then getChannels replaces them. items is the adapter's
 * backing list, so showChannels refills it in place and notifies the adapter. The server result is
 * also saved and totalled into the unread count that the main activity's bottom menu uses.
 */
package ru.dordavex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * The messages tab: the city's channels (MyApplication.channels) with their unread counts; choosing
 * one sets MyApplication.channelKey and shows MessagesFragment (MainActivity2's index 5).
 */
public class MessagesChannelsFragment extends MyFragment {
    ArrayList<JsonObject> items = new ArrayList<>();
    ArrayAdapter<JsonObject> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView channelsLV = (ListView) inflater.inflate(R.layout.fragment_messages_channels, container, false);
        adapter = new ArrayAdapter<JsonObject>(getActivity(), R.layout.message_channel_list_item, items) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.message_channel_list_item, parent, false);
                JsonObject jo = items.get(position);
                // A missing unread counts as 0, which also hides the badge; push set to false adds
                // the muted mark to the title.
                int unread = jo.has("unread") ? jo.get("unread").getAsInt() : 0;
                ((TextView) view.findViewById(R.id.title)).setText(jo.get("title").getAsString()
                        + (jo.has("push") && !jo.get("push").getAsBoolean() ? " (без звука)" : ""));
                ((TextView) view.findViewById(R.id.badge)).setText("" + unread);
                view.findViewById(R.id.badge).setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        channelsLV.setAdapter(adapter);
        channelsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // channelKey is set first, so it already holds the chosen channel when screen 5 is
                // switched to.
                MyApplication.instance.channelKey = items.get(position).get("key").getAsInt();
                ((MainActivity2) getActivity()).switchFragment(5);
            }
        });
        // The held channels appear at once, and the request replaces them when it answers.
        showChannels();
        getChannels((MainActivity2) getActivity());
        return channelsLV;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) getChannels((MainActivity2) getActivity()); // back from a channel: the counts anew
    }

    void showChannels() {
        // The list is cleared and refilled rather than replaced, because the adapter holds this
        // same list object.
        items.clear();
        for (JsonElement c : MyApplication.instance.channels) items.add(c.getAsJsonObject());
        adapter.notifyDataSetChanged();
    }

    /** The city's channels (getChannels); MyApplication.unreadMessages becomes their unread total, main's badge shows it (this list too once made). */
    void getChannels(final MainActivity2 main) {
        showProgress(true);
        Ion.with(main)
                .load(MyApplication.instance.myServer() + "/ajax.php?action=getChannels")
                .setTimeout(7000)
                .setJsonObjectBody(new JsonObject())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "getChannels got " + result);
                        showProgress(false);
                        // On failure the old channels and the unread total stay as they were.
                        if (e != null || result == null || !result.has("all")) {
                            mytoast("Нет связи, проверьте интернет", false);
                            return;
                        }
                        JsonArray all = result.getAsJsonArray("all");
                        MyApplication.instance.channels = all;
                        // The list is saved under "channels", the key MyApplication reads at
                        // start, so the next launch shows it before any request.
                        MyApplication.instance.prefs.edit().putString("channels", all.toString()).apply();
                        MyApplication.instance.unreadMessages = 0;
                        // This is the total of every channel's unread, e.g. 2, 0 and 3 give 5; it
                        // is reset to 0 first so that repeated refreshes don't add up.
                        for (JsonElement c : all)
                            MyApplication.instance.unreadMessages += c.getAsJsonObject().get("unread").getAsInt();
                        // adapter is null until onCreateView has run; until then only the stored
                        // data and the total change.
                        if (adapter != null) showChannels();
                        main.updateBottomMenuIcons(null);
                    }
                });
    }
}
