package ru.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The messages tab against the stand-in: channels, a channel's events, muting; and the paging rule. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTest {

    /** The main screen on the messages tab, its channels loaded; then the channel with this key is chosen. */
    static MessagesFragment openChannel(MainActivity2 main, int key) {
        main.bottomMenu.setSelectedItemId(R.id.nav_messages);
        MessagesChannelsFragment channels = (MessagesChannelsFragment) main.fragments.get(1);
        waitFor("the channels", () -> channels.items.size() == 2);
        ListView list = channels.getView().findViewById(R.id.channelsLV);
        for (int i = 0; i < channels.items.size(); i++)
            if (channels.items.get(i).get("key").getAsInt() == key) list.performItemClick(null, i, i);
        return (MessagesFragment) main.fragments.get(5);
    }

    @Test
    public void readingAChannelLowersTheUnreadCountAndOpensATask() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        MessagesFragment messages = openChannel(main, 2);
        assertEquals(1, MyApplication.instance.unreadMessages); // the city's news: one unread for a guest
        assertEquals(1, main.bottomMenu.getBadge(R.id.nav_messages).getNumber());
        waitFor("the events", () -> messages.messagesItems.size() == 3); // two events and the trailer
        waitFor("read", () -> MyApplication.instance.unreadMessages == 0);
        assertNull(main.bottomMenu.getBadge(R.id.nav_messages));
        assertEquals("УВЕДОМЛЕНИЯ: Новости города", messages.toolbar.getTitle().toString());
        assertEquals(12, messages.messagesItems.get(2).get("limitAmount").getAsInt()); // 10 more than received

        messages.messagesLV.performItemClick(null, 0, 0); // the newest: a task (type 8) event
        waitFor("the task's sheet", () -> messages.infowinbox != null
                && ((TextView) messages.infowinbox.findViewById(R.id.problemTitle)).getText().toString().endsWith("№2"));
        messages.infowinbox.performClick();
        Intent card = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ProblemActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(2, MyApplication.instance.problemId);

        main.bottomMenu.setSelectedItemId(R.id.nav_messages); // back to the channels: none unread now
        MessagesChannelsFragment channels = (MessagesChannelsFragment) main.fragments.get(1);
        waitFor("the counts anew", () -> channels.isVisible() && channels.items.get(1).get("unread").getAsInt() == 0);
    }

    @Test
    public void theTaskSheetShowsTheTaskTappedLastOrNoneTheServerNoLongerHas() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Recorder messages = new Recorder(); // the sheet only: the channels stay unread for the tests after
        main.fragments.set(5, messages);
        main.switchFragment(5);
        shadowOf(Looper.getMainLooper()).idle();
        messages.prepare4showProblemSheet(2);
        View first = messages.infowinbox;
        messages.prepare4showProblemSheet(1); // tapped before the first one's answer
        TextView shown = messages.infowinbox.findViewById(R.id.problemTitle), earlier = first.findViewById(R.id.problemTitle);
        waitFor("both answers", () -> shown.getText().toString().endsWith("№1") && earlier.length() > 0);

        HttpServer gone = answering("{\"all\":[]}"); // a server that lists no such task
        try {
            messages.prepare4showProblemSheet(9);
            waitFor("the notice", () -> ProblemCardTest.screen(main.getWindow().getDecorView()).contains("Нет связи"));
        } finally {
            gone.stop(0);
        }
        assertEquals("", ((TextView) messages.infowinbox.findViewById(R.id.problemTitle)).getText().toString());
    }

    @Test
    public void theBadgeCountsTheUnreadFromTheStartAndAfterALoginOrLogout() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor("the guest's unread", () -> main.bottomMenu.getBadge(R.id.nav_messages) != null);
        assertEquals(1, main.bottomMenu.getBadge(R.id.nav_messages).getNumber());
        login(main);
        waitFor("ivanov's unread", () -> main.bottomMenu.getBadge(R.id.nav_messages).getNumber() == 2);
        main.logout(false);
        waitFor("the guest's again", () -> main.bottomMenu.getBadge(R.id.nav_messages).getNumber() == 1);
    }

    @Test
    public void mutingAChannelIsKept() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        MessagesFragment messages = openChannel(main, 1);
        waitFor("the empty channel", () -> messages.messagesItems.get(0).toString().contains("В этом канале сообщений нет"));
        waitFor("the menu", () -> messages.action_muteLL != null);
        SwitchCompat mute = messages.action_muteLL.findViewById(R.id.messages_mute_channel);
        assertFalse(mute.isChecked());
        mute.setChecked(true);
        waitFor("muted", () -> !MyApplication.instance.channels.get(0).getAsJsonObject().get("push").getAsBoolean());
        assertFalse(JsonParser.parseString(MyApplication.instance.prefs.getString("channels", ""))
                .getAsJsonArray().get(0).getAsJsonObject().get("push").getAsBoolean());

        // the server keeps it: a new start lists the channel muted and the switch shows it
        MyApplication.instance.channels = new JsonArray();
        MainActivity2 again = Robolectric.buildActivity(MainActivity2.class).setup().get();
        MessagesFragment messages2 = openChannel(again, 1);
        assertFalse(((MessagesChannelsFragment) again.fragments.get(1)).items.get(0).get("push").getAsBoolean());
        waitFor("the menu", () -> messages2.action_muteLL != null
                && ((SwitchCompat) messages2.action_muteLL.findViewById(R.id.messages_mute_channel)).isChecked());
    }

    /** Records the amounts that MessagesFragment asks for, without a server. */
    public static class Recorder extends MessagesFragment {
        List<Integer> asked = new ArrayList<>();

        @Override
        public void getEvents(int amount) {
            asked.add(amount);
        }
    }

    @Test
    public void pagingAsksForTenMoreThanTheTrailerOrTheRowsShown() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Recorder rec = new Recorder();
        main.fragments.set(5, rec);
        main.switchFragment(5);
        waitFor("the first load", () -> rec.asked.size() == 1);
        assertEquals(0, (int) rec.asked.get(0)); // the first load sends no limitAmount

        // a status row: tapping it asks for 10
        rec.messagesLV.performItemClick(null, 0, 0);
        assertEquals(10, (int) rec.asked.get(1));

        // ten events and the trailer built for them
        rec.messagesItems.clear();
        for (int i = 0; i < 10; i++) rec.messagesItems.add(JsonParser.parseString("{\"type\":0,\"comment\":\"" + i + "\"}").getAsJsonObject());
        JsonObject trailer = new JsonObject();
        trailer.addProperty("limitAmount", 20);
        rec.messagesItems.add(trailer);
        rec.messagesAdapter.notifyDataSetChanged();
        waitFor("laid out", () -> rec.messagesLV.getChildCount() > 0);
        assertTrue(rec.messagesLV.getLastVisiblePosition() < 8); // none asked while far from the end
        assertEquals(2, rec.asked.size());
        rec.messagesLV.performItemClick(null, 10, 10); // the trailer: 10 more than its 20
        assertEquals(30, (int) rec.asked.get(2));

        // scrolled to the end: 10 more than the 10 rows shown, once for this size of list
        rec.messagesLV.setSelection(10);
        waitFor("scrolled", () -> rec.asked.size() == 3 + 1);
        rec.messagesLV.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of(0, 10, 30, 20), rec.asked);
    }
}
