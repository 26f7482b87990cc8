/*
 * Shows a server-side list of heating items, with a bottom-sheet panel for setting an item's
 * target temperature, opening its chart or returning its map position to the caller. loadList
 * posts a read-only request, stores the "all" array in listJA and hands it to the adapter. Row
 * taps reach this activity as local broadcasts with the "Layer61SelectorCall" action, the same
 * name given to the adapter, and rowReceiver routes them to openManagePanel or openChart.
 * setTargetTemperature writes the picked value into the item, posts it, and reloads on success.
 * Failed loads schedule a retry through mHandler until onDestroy sets stopMe.
 */
package ru.dordavex.layers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import pl.polak.clicknumberpicker.ClickNumberPickerView;

import ru.dordavex.Layer61Adapter;
import ru.dordavex.MyApplication;
import ru.dordavex.R;
import ru.dordavex.popups.ShowChartPopupScreen;

/**
 * Управление отоплением
 */
public class Layer61Activity extends AppCompatActivity {
    /**
     * Log tag used by every Log.d call in this activity.
     */
    String TAG="djd";
    AppBarLayout appbar;
    Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, because window features cannot be
        // requested once content has been added.
        getWindow().requestFeature(Window.FEATURE_PROGRESS); // progress bar
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_61_layer);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appbar = findViewById(R.id.app_bar);
        getSupportActionBar().setTitle("ОТОПЛЕНИЕ");
        pr10 = findViewById(R.id.progressBar10);

        rowReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An extra of -1 means absent. "position" is checked first, so an intent carrying
                // both extras only opens the manage panel.
                if (intent.getIntExtra("position",-1)>=0) {
                    openManagePanel(intent.getIntExtra("position",-1));
                } else if (intent.getIntExtra("chartAtPosition",-1)>=0) {
                    openChart(intent.getIntExtra("chartAtPosition",-1));
                }

            }
        };
        // Unregistered in onDestroy with the same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(rowReceiver,
                new IntentFilter("Layer61SelectorCall"));

        bottomSheet = findViewById(R.id.bottom_sheet);
        // Panel width is the display width capped at 500 scaled by density. For example, dispWidth
        // 1440 and density 2 give min(1440, 1000) = 1000, while dispWidth 1080 and density 2.75
        // give 1080.
        int panelWidth = (int)(Math.min((float)MyApplication.instance.dispWidth,500*MyApplication.instance.density));

        CoordinatorLayout.LayoutParams params =
                new CoordinatorLayout.LayoutParams(panelWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Equal side margins centre the sheet: (1440 - 1000) / 2 = 220 on each side, or 0 when the
        // sheet fills the width.
        params.setMargins((MyApplication.instance.dispWidth-panelWidth)/2,0,(MyApplication.instance.dispWidth-panelWidth)/2,0); // margins
        // The behavior is attached to the params before BottomSheetBehavior.from, which throws if
        // the view's CoordinatorLayout params carry no BottomSheetBehavior.
        params.setBehavior(new BottomSheetBehavior());
        bottomSheet.setLayoutParams(params);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        targetTemp_numberPicker = findViewById(R.id.targetTemp_numberPicker);

        listViewPanel1 = findViewById(R.id.listViewPanel1);
        // listJA is still null here. loadList later swaps the data in through the adapter's jsonJA
        // field.
        layerAdapter =  new Layer61Adapter(this, listJA, "Layer61SelectorCall", true);
        listViewPanel1.setAdapter(layerAdapter);
        listViewPanel1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the sheet is expanded, a touch on the list only collapses it and is
                // consumed, so the list itself does not react.
                if (mBottomSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return true;
                }
                return false;
            }
        });

        targetTemp_button = findViewById(R.id.targetTemp_button);
        targetTemp_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTargetTemperature();
            }
        });
        MaterialButton showChart_button = findViewById(R.id.showChart_button);
        showChart_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPosition stays -1 until a row is opened, and a reload can shrink the
                // list, so the index is rechecked.
                if (listJA == null || currentPosition < 0 || currentPosition >= listJA.size()) return;
                openChart(currentPosition);
            }
        });
        MaterialButton showMap_button = findViewById(R.id.showMap_button);
        showMap_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listJA == null || currentPosition < 0 || currentPosition >= listJA.size()) return;
                JsonObject jo = listJA.get(currentPosition).getAsJsonObject();
                // Result code 99 carries the item's lat, lng and name back to the caller before
                // the activity closes.
                setResult(99,(new Intent()).putExtra("lat",jo.get("lat").getAsFloat()).
                        putExtra("lng",jo.get("lng").getAsFloat()).
                        putExtra("title",jo.get("name").getAsString()));
                supportFinishAfterTransition();
            }
        });


        pullToRefresh = findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadList();
            }
        });


        // The first load runs at creation. Later loads come from pull-to-refresh, a successful
        // target change or a scheduled retry.
        loadList();
    }
    /**
     * Set only in onDestroy. loadList then returns at once, which also stops retries that are
     * still pending.
     */
    boolean stopMe=false;
    JsonArray listJA = null;
    ListView listViewPanel1;
    ProgressBar pr10;
    Layer61Adapter layerAdapter;
    RelativeLayout bottomSheet;
    BottomSheetBehavior<View> mBottomSheetBehavior;
    ClickNumberPickerView targetTemp_numberPicker;
    MaterialButton targetTemp_button;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Index of the row last opened in the panel, or -1 before any.
     */
    int currentPosition=-1;
    BroadcastReceiver rowReceiver;

    void openManagePanel(int position) {
        if (mBottomSheetBehavior.getState()!=BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        currentPosition=position;
        JsonObject jo = listJA.get(position).getAsJsonObject();
        // The picker starts at currentValue, or 0 when absent, and a present, non-null, positive
        // targetValue overrides it. For example, currentValue 21.5 with targetValue 0 shows 21.5,
        // and with targetValue 23 it shows 23.
        targetTemp_numberPicker.setPickerValue(jo.has("currentValue")?jo.get("currentValue").getAsFloat():0);
        if (jo.has("targetValue") && !jo.get("targetValue").isJsonNull() && jo.get("targetValue").getAsFloat() > 0) {
            targetTemp_numberPicker.setPickerValue(jo.get("targetValue").getAsFloat());
        }
        // The position is stored on the picker so setTargetTemperature sends the item that was
        // open in the panel.
        targetTemp_numberPicker.setTag(position);
    }

    void setTargetTemperature() {
        int position = -1;
        if (targetTemp_numberPicker.getTag() != null) {
            position = (int) targetTemp_numberPicker.getTag();
        }
        // Without a tag, position stays -1 and nothing is sent. A list that was reloaded and
        // shrank is rejected too.
        if (listJA == null || position < 0 || position >= listJA.size()) return;
        JsonObject jo = listJA.get(position).getAsJsonObject();


        float targetValue = targetTemp_numberPicker.getValue();

        showProgress(true);
        // The controls stay disabled until the callback re-enables them, so a second tap cannot
        // send while a request is in flight.
        targetTemp_button.setEnabled(false);
        targetTemp_numberPicker.setEnabled(false);

        // This writes into the JsonObject held in listJA itself, so the cached row already carries
        // the new target before the server answers.
        jo.addProperty("targetValue", targetValue);
        JsonObject body = new JsonObject();
        body.addProperty("currentMainMenuNumber", 61);
        body.addProperty("action", "targeting");
        // The whole item is sent as "item", together with the menu number 61 and the "targeting"
        // action.
        body.add("item", jo);
        String urlStr = MyApplication.instance.myServer() + "/ajax.php?action=operateHeat";
        Log.d(TAG, "setTargetTemperature запрос " + urlStr + "&json=" + body);
        showProgress(true);
        layerAdapter.generalMessage = "Загрузка...";

        Ion.with(this).load(urlStr).setTimeout(7000).setJsonObjectBody(body).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Log.d(TAG, "setTargetTemperature done: " + result + ", e=" + e);
                showProgress(false);
                targetTemp_button.setEnabled(true);
                targetTemp_numberPicker.setEnabled(true);

                // Checks run in order: a transport exception, then a null result or a non-empty
                // "error" field, whose JSON element is shown in a long snackbar. Only otherwise is
                // the change treated as done.
                if (e != null) {
                    mytoast("Нет связи, попробуйте позднее", false);
                } else if (result == null || (result.has("error") && !result.get("error").isJsonNull() && !result.get("error").getAsString().isEmpty())) {
                    mytoast("Не вышло. " + (result != null && result.has("error") ? result.get("error") : ""), true);
                } else {
                    mytoast("Передано", false);
                    if (mBottomSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    // The reload replaces listJA with the server's view of the items.
                    loadList();
                }
            }
        });
    }

    void openChart(int position) {
        ShowChartPopupScreen sc = new ShowChartPopupScreen();
        // The popup gets the item object at the given index, and its fragment tag is "sensor" plus
        // that index.
        sc.itemJO = listJA.get(position).getAsJsonObject();
        sc.show(getSupportFragmentManager(),"sensor"+position);
    }

    void loadList() {
        if (stopMe) return;

            showProgress(true);
            JsonObject jo = new JsonObject();
            // "readOnly" marks this as a fetch, unlike the "targeting" body sent by
            // setTargetTemperature.
            jo.addProperty("readOnly",true);
            String urlStr = MyApplication.instance.myServer() + "/ajax.php?action=getHeat";
            Log.d(TAG, "loadList запрос " + urlStr + "&json=" + jo);
            showProgress(true);
            layerAdapter.generalMessage = "Загрузка...";
            Ion.with(this).load(urlStr).setTimeout(7000).setJsonObjectBody(jo).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    Log.d(TAG,"loadList done: "+result+", e="+e);
                    showProgress(false);
                    pullToRefresh.setRefreshing(false);
                    // Cleared before branching, so every failure leaves the adapter with null data
                    // while generalMessage explains why.
                    listJA=null;
                    if (e!=null) {
                        // A network failure retries after 2 seconds. removeMessages(1) first keeps
                        // at most one reload queued.
                        mHandler.removeMessages(1); mHandler.sendMessageDelayed(Message.obtain(mHandler, 1, ""), 2000);
                        layerAdapter.generalMessage = "Нет связи, повтор...";
                    } else if (result==null || (result.has("error") && !result.get("error").isJsonNull() && !result.get("error").getAsString().isEmpty())) {
                        layerAdapter.generalMessage = result != null && result.has("error") && !result.get("error").isJsonNull() && !result.get("error").getAsString().isEmpty() ?
                                result.get("error").getAsString() : "Серверная ошибка. Попробуйте позднее";
                        // A server error or missing result waits longer, 10 seconds, before the
                        // next attempt.
                        mHandler.removeMessages(1); mHandler.sendMessageDelayed(Message.obtain(mHandler, 1, ""), 10000);
                    } else {
                        // A missing, null or non-array "all" becomes an empty array, so "Нет
                        // данных" is shown for an empty list rather than an error.
                        listJA = result.has("all") && result.get("all")!=null && !result.get("all").isJsonNull() && result.get("all").isJsonArray() ?
                                result.getAsJsonArray("all") : new JsonArray();
                        layerAdapter.generalMessage="Нет данных";
                    }
                    // The adapter receives the new array, or null, in every branch, followed by a
                    // redraw.
                    layerAdapter.jsonJA = listJA;
                    layerAdapter.notifyDataSetChanged();

                }
            });

    }

    // =======================делаем пульсацию======================
    private Handler mHandler = new Handler() {
        // Message what 1 is the retry signal posted by loadList; its obj is not used.
        @Override
        public void handleMessage(Message msg) {
            //Запускаем новый цикл здесь
            if (msg.what==1) {
                // loadList checks stopMe itself, so a message that arrives after destruction does
                // nothing.
                loadList();
            }
        }
    };
    // =======================делаем пульсацию======================

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back first collapses an expanded sheet and consumes the key. Otherwise the activity
            // finishes with its transition, and the key is still passed to super.
            if (mBottomSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
            finishAfterTransition();
        }
        return super.onKeyDown(keyCode, event);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the activity the same way Back does.
            case android.R.id.home:
                finishAfterTransition();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Set before the receiver goes away, so queued retries and late callbacks that reach
        // loadList stop there.
        stopMe=true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rowReceiver);
        super.onDestroy();
    }


    private void showProgress(final boolean show) {
        // GONE rather than INVISIBLE, so the bar takes no layout space while hidden.
        pr10.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void mytoast(String msg, Boolean isLongMessage) {
        // Null gives an indefinite snackbar, true a long one and false a short one.
        int duration = isLongMessage == null ? Snackbar.LENGTH_INDEFINITE : (isLongMessage == true ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        Snackbar mSnackBar = Snackbar.make(findViewById(R.id.placeSnackBar),msg,duration);
        View mView = mSnackBar.getView();
        // Context.getColor(int) exists from API 23 (M), so older devices get plain black.
        mView.setBackgroundColor(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M ?
                getColor(R.color.colorPrimaryDark) : Color.BLACK);
        // The snackbar is raised above the bottom sheet's elevation so it is drawn over the panel.
        mView.setElevation(bottomSheet.getElevation()+10);
        mSnackBar.show();
    }


}
