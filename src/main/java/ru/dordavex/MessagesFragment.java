/*
 * Shows the event feed of the currently chosen notification channel as a list. It lets the user
 * page through the feed, turn push off for the channel, and open a bottom sheet with details of an
 * event's task. getEvents posts the channel key to the server and rebuilds messagesItems, which
 * the adapter shares, so every reply path ends with notifyDataSetChanged. The list is never empty:
 * a loading, error or "no messages" row, or a trailing footer holding the next page size, always
 * sits at its end. The stopMe flag, cleared in onCreateView and onResume and set in onPause,
 * blocks new loads and drops replies that arrive while paused.
 */
package ru.dordavex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Pair;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Listens only for the mute switch placed in the menu's action view; onCheckedChanged filters by
 * that view's id.
 */
public class MessagesFragment extends MyFragment implements CompoundButton.OnCheckedChangeListener {

    Menu theMenu;
    MessagesAdapter messagesAdapter;
    /**
     * The same list object is handed to MessagesAdapter, so list positions equal adapter positions
     * and changes show only after notifyDataSetChanged. Its last element is either a footer
     * holding "limitAmount" or a lone row holding "error".
     */
    ArrayList<JsonObject> messagesItems;
    ListView messagesLV;
    LinearLayout action_muteLL;
    SwipeRefreshLayout pullToRefresh;
    /**
     * While true, getEvents sends nothing, and replies to requests already in flight are dropped
     * before they touch any view.
     */
    boolean stopMe = false;

    // BottomSheet - нижняя шторка
    RelativeLayout bottomSheet;
    RelativeLayout infowinbox;
    BottomSheetBehavior<View> mBottomSheetBehavior;
    /**
     * Pixel width of the sheet, worked out in onCreateView and used there to centre it.
     */
    int bottomSheetWidth = 0;

    /**
     * Message code 1 means "load the first page". It is posted for the first load and for the
     * retry after a network failure, and getEvents removes any still pending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                getEvents(0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        stopMe = false;

        rootView = inflater.inflate(R.layout.fragment_messages, container, false);

        app_bar = rootView.findViewById(R.id.app_bar);

        toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The channel's title is appended later by getEvents, once the channel key is known to be
        // valid.
        toolbar.setTitle("УВЕДОМЛЕНИЯ");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

        // A placeholder row, so the list shows a status line until the first reply replaces the
        // contents.
        messagesItems = new ArrayList<JsonObject>();
        JsonObject firstEmptyItem = new JsonObject();
        firstEmptyItem.addProperty("error", "загрузка...");
        messagesItems.add(firstEmptyItem);

        messagesLV = rootView.findViewById(R.id.messagesLV);

        messagesAdapter = new MessagesAdapter(getActivity(), messagesItems);
        messagesLV.setAdapter(messagesAdapter);
        messagesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every row but the last is an event; the last is the footer or the lone status
                // row. With a lone "loading" row, position 0 equals size-1, so the tap goes to the
                // else branch.
                if (position < messagesItems.size()-1) {

                    int taskId = messagesItems.get(position).has("taskId") ?
                            messagesItems.get(position).get("taskId").getAsInt() : 0;

                    int type = messagesItems.get(position).has("type") ?
                            messagesItems.get(position).get("type").getAsInt() : 0;

                    // Only event types 1 and 8 open the task sheet; a tap on any other type does
                    // nothing. The activity check skips the sheet when the fragment is detached.
                    if (getActivity() != null) {
                        if (
                                type == 1 ||
                                type == 8
                            ) {
                            prepare4showProblemSheet(taskId);
                        }
                    }
                } else {
                    // For the footer, the next request asks for ten more than its stored amount.
                    // For example, a footer holding 20 gives getEvents(30). A lone error row has
                    // no "limitAmount", so a tap on it reloads with getEvents(10).
                    if (position < messagesItems.size()) {

                        int lastLimit = messagesItems.get(position).has("limitAmount") ?
                                messagesItems.get(position).get("limitAmount").getAsInt() : 0;
                        getEvents(10+lastLimit);
                    }

                }
            }
        });


        messagesLV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent mEv) {
                // While the sheet is open, the first touch on the list only collapses it.
                // Returning true consumes that touch, so the list neither scrolls nor registers a
                // click under the closing sheet.
                if (mBottomSheetBehavior != null) {
                    if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        return true; // тут мы сворачиваем нижнюю шторку
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        messagesLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging starts only with more than nine rows and when the last visible row is
                // within two of the end. For example, with 11 rows (10 events and a footer) and
                // the last visible position at 9, the gap 11-9=2 triggers getEvents(20).
                if (totalItemCount > 9 && (totalItemCount - absListView.getLastVisiblePosition()) <= 2) {
                    // The list's tag stores the row count that last triggered a load, so repeated
                    // onScroll calls at the same count send only one request. A larger count after
                    // the next page arrives allows the next one.
                    if (messagesLV.getTag() == null || (int) messagesLV.getTag() < totalItemCount) {
                        messagesLV.setTag(totalItemCount);
                        getEvents(10 + totalItemCount - 1);
                    }
                }
            }
        });

        pullToRefresh = rootView.findViewById(R.id.prefs_LL);
        // A pull reloads the first page; the spinner is stopped in getEvents' callback on every
        // reply path that is not dropped by stopMe.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEvents(0);
            }
        });

        bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        // The width is capped at 650 dp. For example, a 1080 px screen at density 2.625 gives
        // min(1080, 1706.25) = 1080 and no margins. A 2560 px screen at density 2 gives 1300, with
        // (2560-1300)/2 = 630 px of margin on each side.
        bottomSheetWidth = (int) Math.min(MyApplication.instance.dispWidth, 650 * MyApplication.instance.density);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(bottomSheetWidth,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((MyApplication.instance.dispWidth - bottomSheetWidth) / 2, 0,
                (MyApplication.instance.dispWidth - bottomSheetWidth) / 2, 0);

        params.setBehavior(new BottomSheetBehavior<>());

        bottomSheet.setLayoutParams(params);


        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // The first load runs 250 ms later through the handler. Any load that starts sooner
        // removes this pending message in getEvents.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 1, ""), 250);

        return rootView;
    }





    /**
     * Inflates a fresh sheet layout on each call and starts the task request. It then puts the
     * still unfilled layout into the sheet and expands it right away, so the reply fills views
     * that are already on screen.
     */
    void prepare4showProblemSheet(int taskId)
    {

        View view = getLayoutInflater().inflate(R.layout.info_window_problem_layout_bottomnew, null);

        // The reply below fills this sheet, not one that a later tap has shown since.
        RelativeLayout infowinbox = this.infowinbox = view.findViewById(R.id.infowinbox);
        FlexboxLayout likesCommentsContainer = infowinbox.findViewById(R.id.likesCommentsContainer);
        likesCommentsContainer.setVisibility(View.GONE);

        // Fetches the task by id with a 7 second timeout.
        Ion.with(this)
                .load(MyApplication.instance.myServer() +
                        "/ajax.php?action=getAll&v=2&taskId="+taskId)
                .setTimeout(7000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A network error or a reply without an "all" array, or with an empty one, is
                        // reported as a connection problem, and the sheet stays unfilled.
                        if (e != null || result == null || result.size() == 0 || !result.has("all") || result.get("all") == null || result.get("all").isJsonNull() || !result.get("all").isJsonArray() || result.get("all").getAsJsonArray().size() == 0) {
                            mytoast("Нет связи, проверьте интернет",false);
                        } else {

                            // Only the first element of "all" is shown.
                            JsonObject jo = result.get("all").getAsJsonArray().get(0).getAsJsonObject();

                            Log.d(TAG, "MessagesFragment prepare4showProblemSheet:" + jo);

                            TextView problemTitle = infowinbox.findViewById(R.id.problemTitle);
                            // The task type is used as an index into typesFull, giving a title
                            // such as "<type name> №42".
                            problemTitle.setText(MyApplication.instance.typesFull[jo.get("type").getAsInt()] + " №" + taskId);

                            TextView problemStatus = infowinbox.findViewById(R.id.problemStatus);
                            // Any flag missing from the reply is passed as 0.
                            problemStatus.setText(MyApplication.instance.getStatusByHiddenNotified(
                                    jo.has("hidden") ? jo.get("hidden").getAsInt() : 0,
                                    jo.has("notified") ? jo.get("notified").getAsInt() : 0,
                                    jo.has("draft") ? jo.get("draft").getAsInt() : 0,
                                    jo.has("controlled") ? jo.get("controlled").getAsInt() : 0,
                                    jo.has("controlVacancy") ? jo.get("controlVacancy").getAsInt() : 0,
                                    jo.has("controlRating") ? jo.get("controlRating").getAsFloat() : 0));

                            // "description" is read without a presence check. Text longer than 200
                            // characters is cut: a 250-character text shows its first 200
                            // characters plus "...", always prefixed by "– ".
                            String fullDescr = jo.get("description").getAsString();
                            fullDescr = "– " + (fullDescr.length() > 200 ?
                                    fullDescr.substring(0, 200) + "..." : fullDescr); // не более 200 знаков
                            TextView problemDescr = infowinbox.findViewById(R.id.problemDescr);
                            problemDescr.setText(fullDescr);

                            TextView problemAddress = infowinbox.findViewById(R.id.problemAddress);
                            problemAddress.setText(jo.has("address") ? jo.get("address").getAsString() : "");

                            TextView problemDate = infowinbox.findViewById(R.id.problemDate);
                            problemDate.setText(jo.has("createdT") ? jo.get("createdT").getAsString() : "");
                            problemDate.setVisibility(View.VISIBLE);

                            TextView problemAuthor = infowinbox.findViewById(R.id.problemAuthor);
                            problemAuthor.setText(
                                      (jo.has("author") ? jo.get("author").getAsString() : "")
                            );


                            // аватарка
                            ImageView problemAvatar = infowinbox.findViewById(R.id.problemAvatar);

                            // The "r" value is the current time in milliseconds integer-divided by
                            // 8640000, so it stays the same within each 8,640,000 ms span. Because
                            // Math.floor returns a double, it prints with a trailing ".0".
                            String avatarURL = MyApplication.instance.myServer()+"/mob_ajax.php?getAvatarForTask="+taskId+
                                    "&r="+Math.floor(System.currentTimeMillis()/8640000L);

                            Picasso.get()
                                    .load(avatarURL)
                                    .stableKey("city"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))+"avatar"+taskId+
                                            "&r="+Math.floor(System.currentTimeMillis()/8640000L))
                                    .into(problemAvatar);

                            // скриншот
                            ImageView problemImageView = infowinbox.findViewById(R.id.problemImageView);
                            // The screenshot URL carries no time value, but its cache key does.
                            // The key alone therefore makes Picasso treat it as a new image when
                            // the value changes.
                            String urlImageFile = MyApplication.instance.myServer()+"/mob_ajax.php?getShot=1&taskId="+taskId;
                            Picasso.get()
                                    .load(urlImageFile)
                                    .stableKey("city"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))+"shot"+taskId+
                                            "&r="+Math.floor(System.currentTimeMillis()/8640000L))
                                    .into(problemImageView);



                            // A tap on the filled sheet opens the task screen.
                            infowinbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Запускаем активити
                                    MyApplication.instance.problemId = taskId;
                                    // The task id and type go to ProblemActivity through the
                                    // application object rather than through the Intent.
                                    MyApplication.instance.problemType = -1;
                                    Intent intent = new Intent(getActivity(), ProblemActivity.class);

                                    // The loaded screenshot is handed over through the application
                                    // object together with the shared-element transition named
                                    // "currentCardPic".
                                    MyApplication.instance.drawable = ((ImageView) infowinbox.findViewById(R.id.problemImageView)).getDrawable();

                                    Pair<View, String> p1 = Pair.create((View)infowinbox.findViewById(R.id.problemImageView), "currentCardPic");
                                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), p1).toBundle();
                                    // Started through the host activity with request code 100, so
                                    // the result reaches the activity's onActivityResult and not
                                    // this fragment's.
                                    ActivityCompat.startActivityForResult(getActivity(), intent, 100, bundle);
                                }
                            });
                        }
                    }
                });




        // The sheet holds only one box at a time; the previous task's box is removed before the
        // new one is added.
        bottomSheet.removeAllViews();
        bottomSheet.addView(infowinbox);

        if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The mute switch lives in the action view of R.id.action_mute, so it is found through
        // that view.
        inflater.inflate(R.menu.messages, menu);
        super.onCreateOptionsMenu(menu, inflater);

        theMenu = menu;
        action_muteLL = (LinearLayout) menu.findItem(R.id.action_mute).getActionView();
        SwitchCompat swControl = action_muteLL.findViewById(R.id.messages_mute_channel);
        swControl.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        onPrepareOptionsMenuProc(menu);
    }

    /**
     * Sets the switch to show whether push is off for the current channel. It disables the switch
     * while setting it, because onCheckedChanged ignores changes from a disabled switch, so this
     * sync sends no request. Nothing happens if the channel key is not in the channel list.
     */
    void onPrepareOptionsMenuProc(Menu menu) {
        if (action_muteLL != null) {
            for (int i = 0; i < MyApplication.instance.channels.size(); i++) {
                if (MyApplication.instance.channels.get(i).getAsJsonObject().get("key").getAsInt() == MyApplication.instance.channelKey) {

                    SwitchCompat swControl = action_muteLL.findViewById(R.id.messages_mute_channel);
                    swControl.setEnabled(false);
                    // Checked means muted, so the switch shows the opposite of the channel's
                    // "push" flag.
                    swControl.setChecked(!MyApplication.instance.channels.get(i).getAsJsonObject().get("push").getAsBoolean());
                    swControl.setEnabled(true);

                    break;
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The isEnabled test skips changes made by code, which always disables the switch first.
        if (buttonView.getId() == R.id.messages_mute_channel && buttonView.isEnabled()) {

            // Checking the switch sends push=0 and unchecking it sends push=1, always for the
            // current channel key; the JSON body is empty.
            String serverURL = MyApplication.instance.myServer() + "/ajax.php?action=saveEventsActiveOptions" +
                    "&setForKey=" + MyApplication.instance.channelKey +
                    "&push=" + (!isChecked ? 1 : 0);

            JsonObject json = new JsonObject();

            Ion.with(this)
                    .load(serverURL)
                    .setTimeout(7000)
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // On a network failure the switch is set back to its previous state,
                            // disabled during the change so no new request is sent.
                            if (e != null || result == null || result.size() == 0) {
                                mytoast("Ошибка связи", false);

                                SwitchCompat swControl = action_muteLL.findViewById(R.id.messages_mute_channel);
                                swControl.setEnabled(false);
                                swControl.setChecked(!isChecked);
                                swControl.setEnabled(true);

                            } else {
                                // Success is a reply with no "error" or an empty one. Only then is
                                // the channel's "push" flag changed, and the whole channel array
                                // is saved to prefs as a string under "channels".
                                if (result == null || !result.has("error") || result.get("error").getAsString().isEmpty()) {
                                    for (int i = 0; i < MyApplication.instance.channels.size(); i++) {
                                        if (MyApplication.instance.channels.get(i).getAsJsonObject().get("key").getAsInt() == MyApplication.instance.channelKey) {
                                            MyApplication.instance.channels.get(i).getAsJsonObject().addProperty("push", (!isChecked));
                                            break;
                                        }
                                    }
                                    MyApplication.instance.prefs.edit().putString("channels", MyApplication.instance.channels.toString()).apply();
                                } else {
                                    // The server's error text is shown and the switch is reverted
                                    // the same way as on a network failure.
                                    mytoast("Ошибка. " + result.get("error").getAsString(), false);

                                    SwitchCompat swControl = action_muteLL.findViewById(R.id.messages_mute_channel);
                                    swControl.setEnabled(false);
                                    swControl.setChecked(!isChecked);
                                    swControl.setEnabled(true);
                                }
                            }
                        } //onCompleted
                    }); // ion
        }
    }

    @Override
    boolean closeAllPanels() {
        boolean result = false;
        if (mBottomSheetBehavior != null) {
            if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                result = true;
            }
        }

        return result;
    }



    @Override
    public void onResume() {
        super.onResume();

        stopMe = false;

        // Opening the screen clears all of this app's shown notifications and resets the badge
        // count to zero.
        NotificationManagerCompat.from(getContext()).cancelAll(); // сбросить все уведомления
        MyApplication.instance.unreadMessagesBadge = 0;

    }

    @Override
    public void onPause() {
        super.onPause();

        stopMe = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) getEvents(0); // MainActivity2 shows it again for the channel chosen now: that channel's events
    }






    /**
     * Loads events for the current channel. An amount of 0 leaves out "limitAmount", so the server
     * picks the page size. A positive amount asks for that many events, and the whole list is
     * replaced rather than extended.
     */
    public void getEvents(int amount) {

        if (stopMe) return;

        // A negative channel key stops the load before any request is made, leaving the list as it
        // is.
        if (MyApplication.instance.channelKey < 0) return;

        // The toolbar title gets the matching channel's title; if no channel matches, the title
        // stays as it was.
        for (int i = 0; i < MyApplication.instance.channels.size(); i++) {
            if (MyApplication.instance.channels.get(i).getAsJsonObject().get("key").getAsInt() == MyApplication.instance.channelKey) {
                toolbar.setTitle("УВЕДОМЛЕНИЯ: "+MyApplication.instance.channels.get(i).getAsJsonObject().get("title").getAsString());
                break;
            }
        }

        // Cancels a pending first load or retry, so a manual load does not get a second request
        // right after it.
        mHandler.removeMessages(1);

        String serverURL = MyApplication.instance.myServer() + "/ajax.php?action=getEvents";

        if (amount > 0) {
            serverURL += "&limitAmount="+amount;
        }

        // The body names the channel in a one-element array under "k", next to the fixed "mobile"
        // and "s" values.
        JsonObject json = new JsonObject();
        json.addProperty("mobile", 1);
        json.addProperty("s", 0);
        JsonArray jArr = new JsonArray();
        jArr.add(MyApplication.instance.channelKey);
        json.add("k", jArr);

        showProgress(true);
        Ion.with(this)
                .load(serverURL)
                .setTimeout(7000)
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        Log.d(TAG, "getEvents got "+result);

                        // A reply that arrives after onPause is discarded here, before any view is
                        // touched.
                        if (stopMe) return;

                        showProgress(false);
                        pullToRefresh.setRefreshing(false);

                        // On a network failure or null reply, one retry is posted in 5 seconds and
                        // the list is replaced by a single "retrying" row.
                        if (e != null || result == null) {
                            Log.e(TAG, "getEvents err " + e);
                            mHandler.sendMessageDelayed(Message.obtain(mHandler, 1, ""), 5000);
                            // отображаем 1-ю в списке строку
                            JsonObject errObj = new JsonObject();
                            errObj.addProperty("error", "нет связи, повтор... ");
                            messagesItems.clear();
                            messagesItems.add(errObj);

                        } else if (result != null && result.has("error") && !result.get("error").getAsString().isEmpty()) {
                            // A non-empty "error" from the server replaces the list with one row
                            // showing that text.
                            JsonObject errObj = new JsonObject();
                            errObj.addProperty("error", result.get("error").getAsString());
                            messagesItems.clear();
                            messagesItems.add(errObj);
                        } else if (
                                result != null
                                && result.has("all")
                                && result.get("all").getAsJsonArray().size() == 0
                                ) {
                            // An empty "all" array shows one "no messages" row instead of a
                            // footer.
                            JsonObject errObj = new JsonObject();
                            errObj.addProperty("error", "В этом канале сообщений нет");
                            messagesItems.clear();
                            messagesItems.add(errObj);
                        } else {

                            // получили новость или события
                            if (amount == 0) messagesLV.setTag(0);
                            messagesItems.clear();
                            // zCount is 0 when "all" is missing, null or not an array, which
                            // leaves only the footer.
                            int zCount = (result.has("all") && !result.get("all").isJsonNull() && result.get("all").isJsonArray()) ? result.get("all").getAsJsonArray().size() : 0;
                            int messagesUnread = 0;
                            for (int z = 0; z < zCount; z++) {
                                JsonObject jObjz = result.get("all").getAsJsonArray().get(z).getAsJsonObject();
                                messagesItems.add(jObjz);
                                // An event counts as unread only when "readed" is present, not
                                // JSON null and equal to 0.
                                if (jObjz.has("readed") && jObjz.get("readed") != null && !jObjz.get("readed").isJsonNull() && jObjz.get("readed").getAsInt() == 0)
                                    messagesUnread++;
                            }

                            // The footer stores ten more than the number received. For example, 10
                            // events give a footer of 20, and tapping it requests 30. For a
                            // first-page load (amount 0) the list's tag was reset to 0 just above,
                            // so scroll paging can start again.
                            JsonObject lastJObj = new JsonObject();
                            lastJObj.addProperty("limitAmount", 10+zCount);
                            messagesItems.add(lastJObj);

                            // The server is told about reads only when this page held unread
                            // events.
                            if (messagesUnread > 0) consumeEventAsReaded(messagesUnread);
                        }


                        messagesAdapter.notifyDataSetChanged();
                    }
                });

    }

    /**
     * Asks the server to mark the current channel's events as read. On any reply without an error
     * it lowers the app's unread counter by the number counted in the page, then redraws the
     * bottom menu icons.
     */
    void consumeEventAsReaded(int unreadMessages) {
        String serverURL = MyApplication.instance.myServer() + "/ajax.php?action=consumeEvent&typeKey="+MyApplication.instance.channelKey;
        Ion.with(this)
                .load(serverURL)
                .setTimeout(7000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null && result != null) {
                            // The counter never goes below zero. For example, 3 unread minus 5
                            // counted gives max(0, -2) = 0.
                            MyApplication.instance.unreadMessages = Math.max(0, MyApplication.instance.unreadMessages - unreadMessages);
                            // The host activity is cast to MainActivity2; the update is skipped
                            // when the fragment is no longer attached.
                            if (getActivity() != null) ((MainActivity2) getActivity()).updateBottomMenuIcons(null);
                        }
                    } //onCompleted
                }); // ion
    }


}
