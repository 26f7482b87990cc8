/*
 * Shows a full-screen dialog charting one sensor's readings over a chosen period, fetched from a
 * server as JSON. The caller sets itemJO before showing it. onCreateView builds the period
 * spinner, date pickers and chart, then queues a first load through reloadHandler. loadChart posts
 * the request. Its callback either hands the "all" object to drawChart or queues a retry on the
 * same handler. The date range lives in the shared MyApplication.instance fields, and stopMe, set
 * in onPause, ends any load or retry loop.
 */
package ru.dordavex.popups;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ru.dordavex.MyApplication;
import ru.dordavex.R;

/**
 * The fragment is its own listener for chart value selection, chart gestures and the period
 * spinner. Its View.OnClickListener method is empty because every button gets its own anonymous
 * listener.
 */
public class ShowChartPopupScreen extends DialogFragment implements View.OnClickListener,  OnChartGestureListener, OnChartValueSelectedListener, AdapterView.OnItemSelectedListener {
    /**
     * Sensor being charted, set by the caller before the dialog is shown. onCreateView reads its
     * "name" string for the chart description, and loadChart sends its "id" as an int.
     */
    public JsonObject itemJO;
    String TAG="djd";
    LineChart chart;
    /**
     * Last "all" object from a successful response. It is never null once drawChart runs, because
     * an absent or non-object "all" becomes an empty JsonObject.
     */
    JsonObject measurementsJO;
    Description descr;
    Spinner spinner;
    AppCompatEditText chart_dateFrom,chart_dateTo;
    View rootView;
    /**
     * True while the fragment is paused. loadChart returns early when it is set, so no request is
     * sent and no retry is queued in the background.
     */
    boolean stopMe=false;
    /**
     * Day-precision format, used both to check whether two dates fall on the same day and to send
     * dateFrom and dateTo to the server.
     */
    SimpleDateFormat _sdfDMY = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs the tag and the sensor object so each dialog opening can be traced.
        Log.d(TAG, "ShowChartPopupScreen: tag="+this.getTag()+", "+itemJO);

        // Without a sensor there is nothing to chart. The dialog dismisses itself and returns no
        // view, so nothing below runs and rootView stays null.
        if (itemJO==null || itemJO.isJsonNull()) {
            dismiss();
            return null;
        }

        rootView = inflater.inflate(R.layout.activity_showchart_popup, container, false);
        rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });



        // setSelection below makes the spinner report a selection. Disabling it first makes
        // onItemSelected ignore that report. The flag is cleared after 500 ms, so only real user
        // choices trigger a load.
        spinner = rootView.findViewById(R.id.spinner);
        // the spinner fires a selection on setup; ignore it until enabled
        spinner.setEnabled(false);
        spinner.postDelayed(new Runnable() {
            @Override
            public void run() {
                spinner.setEnabled(true);
            }
        },500);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.chart_popup_periods, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Index 1 is the week entry. It matches the "WEEK" default that loadChart uses when called
        // with null, so the label agrees with the first chart drawn.
        spinner.setSelection(1);
        spinner.setOnItemSelectedListener(this);

        chart_dateFrom = rootView.findViewById(R.id.chart_dateFrom);
        // The range is kept in MyApplication.instance rather than in this fragment, so dates
        // picked earlier are shown again the next time the dialog opens.
        if (MyApplication.instance.dateFrom!=null) {
            chart_dateFrom.setText(DateUtils.formatDateTime(getContext(), MyApplication.instance.dateFrom.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
        }
        chart_dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A range start is created on first use, so the picker has a calendar to open on.
                if (MyApplication.instance.dateFrom==null) {
                    MyApplication.instance.dateFrom=Calendar.getInstance();
                }
                DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // Calendar.getInstance keeps the current time of day, and only year, month
                        // and day are replaced. The stored start therefore carries the time the
                        // pick was made. DatePicker's zero-based month maps straight onto
                        // Calendar.MONTH.
                        Calendar selectedCal=Calendar.getInstance();
                        selectedCal.set(Calendar.YEAR,year);
                        selectedCal.set(Calendar.MONTH,month);
                        selectedCal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                        if (selectedCal != null) MyApplication.instance.dateFrom=selectedCal;
                        else if (MyApplication.instance.dateFrom==null) {
                            MyApplication.instance.dateFrom=Calendar.getInstance();
                        }
                        chart_dateFrom.setText(DateUtils.formatDateTime(getContext(), MyApplication.instance.dateFrom.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
                    }
                };
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), onDateSetListener,
                        MyApplication.instance.dateFrom.get(Calendar.YEAR), MyApplication.instance.dateFrom.get(Calendar.MONTH), MyApplication.instance.dateFrom.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();

            }
        });
        // Same pattern as the start field, but it writes MyApplication.instance.dateTo.
        chart_dateTo = rootView.findViewById(R.id.chart_dateTo);
        if (MyApplication.instance.dateTo!=null) {
            chart_dateTo.setText(DateUtils.formatDateTime(getContext(), MyApplication.instance.dateTo.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
        }
        chart_dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.instance.dateTo==null) {
                    MyApplication.instance.dateTo=Calendar.getInstance();
                }
                DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        Calendar selectedCal=Calendar.getInstance();
                        selectedCal.set(Calendar.YEAR,year);
                        selectedCal.set(Calendar.MONTH,month);
                        selectedCal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                        if (selectedCal != null) MyApplication.instance.dateTo=selectedCal;
                        else if (MyApplication.instance.dateTo==null) {
                            MyApplication.instance.dateTo=Calendar.getInstance();
                        }
                        chart_dateTo.setText(DateUtils.formatDateTime(getContext(), MyApplication.instance.dateTo.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
                    }
                };
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), onDateSetListener,
                        MyApplication.instance.dateTo.get(Calendar.YEAR), MyApplication.instance.dateTo.get(Calendar.MONTH), MyApplication.instance.dateTo.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();

            }
        });

        // Loads the custom range. The button sits in the dateLL row, which appears only when the
        // last spinner entry is chosen.
        rootView.findViewById(R.id.chart_dateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadChart("FROM");
            }
        });


        chart = rootView.findViewById(R.id.chart1);
        // Tapping a point reports it to onValueSelected, which only logs it.
        chart.setOnChartValueSelectedListener(this);
        // enable touch gestures
        chart.setTouchEnabled(true);
        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // if disabled, scaling can be done on x-axis and y-axis separately
        chart.setPinchZoom(false);
        // MPAndroidChart draws per-point value labels only while fewer than 60 entries are
        // visible, which keeps dense series readable.
        chart.setMaxVisibleValueCount(60);
        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);

        descr = new Description();
        descr.setTextSize(12);
        // The description shows the sensor's name and needs itemJO to have a string "name".
        descr.setText(itemJO.get("name").getAsString());
        descr.setYOffset(5);
        chart.setDescription(descr);




        chart.animateX(500);




        chart.getAxisLeft().setEnabled(true);
        chart.getAxisRight().setDrawAxisLine(true);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setDrawGridLines(false);

        final Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(12f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setXEntrySpace(20f);
        legend.setDrawInside(false);
        legend.setYOffset(10f);



        XAxis xAxis;
        {   // // X-Axis Style // //
            xAxis = chart.getXAxis();
            // X values are raw timestamps from the server. The formatter turns them into axis
            // labels, and the 13-degree rotation keeps long labels from overlapping.
            xAxis.setValueFormatter(new DayAxisValueFormatter());
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(11f);
            xAxis.setTextColor(Color.GRAY);

            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(true);
            xAxis.setLabelRotationAngle(13f);
        }

        YAxis yAxis;
        {   // // Y-Axis Style // //
            // The left axis carries both temperature series, so it is drawn in red like the
            // inside-temperature line.
            yAxis = chart.getAxisLeft();
            yAxis.setTextColor(Color.RED);
            yAxis.setDrawGridLines(true);
            yAxis.setGranularityEnabled(true);


            YAxis rightAxis;
            {   // // Y-Axis Style // //
                rightAxis = chart.getAxisRight();
                rightAxis.setTextColor(Color.BLUE);
                // The right axis holds the consumption series and always starts at zero, even if
                // every value is higher.
                rightAxis.setAxisMinimum(0f);
                rightAxis.setDrawGridLines(true);

                rightAxis.setDrawZeroLine(false);
                rightAxis.setGranularityEnabled(false);
            }
        }

        // The first load goes through the handler with what=1, the same code the retries use.
        // Because loadChart first removes pending what=1 messages, a load started another way
        // cancels this one instead of running twice.
        reloadHandler.sendMessageDelayed(reloadHandler.obtainMessage(1, ""), 150);
        return rootView;
    }

    // any message reloads the chart with the default period
    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadChart(null);
        }
    };
    @Override
    public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
        Log.d(TAG, "spinner onItemSelected: " + position + ", enabled?"+spinner.isEnabled()+" "+spinner.getItemAtPosition(position));
        // Ignores the selection fired during setup, while the spinner is still disabled.
        if (!spinner.isEnabled()) return;
        String period = null;
        // Animates the date row hiding or showing. The row is hidden first, so picking a fixed
        // period after the custom entry removes the range inputs again.
        TransitionManager.beginDelayedTransition((ViewGroup) spinner.getParent(), new Slide(Gravity.BOTTOM));
        rootView.findViewById(R.id.dateLL).setVisibility(View.GONE);
        switch (position) {
            case 0:
                period = "DAY";
                break;
            case 1:
                period = "WEEK";
                break;
            case 2:
                period = "MONTH";
                break;
            case 3:
                // The custom range does not load at once. It waits for chart_dateBtn, after both
                // dates have been picked.
                rootView.findViewById(R.id.dateLL).setVisibility(View.VISIBLE);
                return;
        }
        loadChart(period);

    }

    void loadChart(String period) {
        // Cancels any queued retry or initial load, so only one pending reload exists at a time.
        reloadHandler.removeMessages(1);

        if (stopMe) return;
        // Picks the sampling step per period. DAY uses hourly points, and WEEK and MONTH use daily
        // points. FROM starts hourly and switches to daily when the span is 48 days or more.
        if (period==null)
            period = "WEEK";
        String interval = "HOUR";
        if (period == "DAY")
            interval = "HOUR";
        else if (period == "FROM") {
            // Both ends must be set. Otherwise a short "no dates" snackbar is shown and nothing is
            // requested.
            if (MyApplication.instance.dateFrom == null || MyApplication.instance.dateTo == null) {
                mytoast("Нет дат", false);
                return;
            }
            // The range is rejected as reversed only when the end is earlier and on a different
            // calendar day. Two dates on the same day pass even if their times of day are
            // reversed.
            if (MyApplication.instance.dateTo.before(MyApplication.instance.dateFrom)
                    && !_sdfDMY.format(MyApplication.instance.dateTo.getTime()).equals(_sdfDMY.format(MyApplication.instance.dateFrom.getTime()))) {
                mytoast("Даты перевёрнуты", false);
                return;
            }
            long diff = MyApplication.instance.dateTo.getTimeInMillis() - MyApplication.instance.dateFrom.getTimeInMillis();
            // The span is counted in whole days of 86,400,000 ms. For example, 47.9 days counts as
            // 47 and keeps hourly points, while 50 days switches to daily points.
            long diffDays = Math.round(diff / ( 1000* 60 * 60 * 24));
            if (diffDays>=48) interval = "DAY";
        }
        else
            interval = "DAY";

        // Both progress indicators stay up until the callback hides them, whatever the outcome.
        showProgress(true,true);

        // The request body carries action, sensorId, period and interval. dateFrom and dateTo in
        // dd.MM.yyyy form are added only for the custom range.
        JsonObject params = new JsonObject();
        params.addProperty("action", "chart");
        params.addProperty("sensorId", this.itemJO.get("id").getAsInt());
        params.addProperty("period", period);
        params.addProperty("interval", interval);
        if (period=="FROM" && MyApplication.instance.dateFrom!=null)
            params.addProperty("dateFrom", _sdfDMY.format(MyApplication.instance.dateFrom.getTimeInMillis()));
        if (period=="FROM" && MyApplication.instance.dateTo!=null)
            params.addProperty("dateTo", _sdfDMY.format(MyApplication.instance.dateTo.getTimeInMillis()));
        String request = MyApplication.instance.myServer() + "/ajax.php?action=getHeat";

        Log.d(TAG, "loadChart запрос " + request + "&json=" + params);
        // Ion ties the request to this fragment and gives up after 7000 ms. A timeout comes back
        // as an exception in the callback, which leads to the 2-second retry.
        Ion.with(this).load(request).setTimeout(7000).setJsonObjectBody(params).asJsonObject().
                setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "loadChart done: " + result+", e="+e);
                        showProgress(false,false);
                        if (e == null && result!=null && !result.isJsonNull()) {
                            // A non-empty "error" field shows the server's message and schedules a
                            // reload in 10 seconds.
                            if (result.has("error") && !result.get("error").isJsonNull() && !result.get("error").getAsString().isEmpty()) {
                                reloadHandler.removeMessages(1);
                                reloadHandler.sendMessageDelayed(reloadHandler.obtainMessage(1, ""), 10000);
                                mytoast(result.has("error") && result.get("error")!=null && !result.get("error").getAsString().isEmpty() ? result.get("error").getAsString() : "Серверная ошибка. Попробуйте позднее", false);
                            } else {
                                // A missing or non-object "all" becomes an empty object, so
                                // drawChart still runs and clears the old lines.
                                measurementsJO = result.has("all") && !result.get("all").isJsonNull() && result.get("all").isJsonObject() ? result.getAsJsonObject("all") : new JsonObject();
                                drawChart();
                            }

                        } else {
                            // No response, or a null body, shows a "no connection, retrying"
                            // snackbar with the exception or result and reloads after 2 seconds.
                            // stopMe ends this loop once the fragment pauses.
                            reloadHandler.removeMessages(1);
                            reloadHandler.sendMessageDelayed(reloadHandler.obtainMessage(1, ""), 2000);
                            mytoast("нет связи, повтор... " + (e != null ? (Object)e : (result != null ? result : "")), false);
                        }
                    }
                });

    }
    /**
     * Builds up to three line series from measurementsJO. Each key that is present and holds an
     * array adds one series, and absent keys are skipped. With none present the chart gets empty
     * data.
     */
    void drawChart() {
        // Clears the chart's touch tracking before new data replaces the old.
        chart.resetTracking();

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // Inside temperature. Each element is read as an object with a numeric "time", used as x,
        // and a "value", used as y. The series is plotted on the left axis in red.
        if (measurementsJO.has("T") && measurementsJO.get("T").isJsonArray()) {
            ArrayList<Entry> values = new ArrayList<>();
            JsonArray ja = measurementsJO.getAsJsonArray("T");
            for (int i=0; i<ja.size(); i++) {
                // Logs only the first three timestamps, so large arrays don't flood the log.
                if (i<3) Log.d(TAG, "drawChart: T: "+ja.get(i).getAsJsonObject().get("time").getAsLong());
                values.add(new Entry(ja.get(i).getAsJsonObject().get("time").getAsLong(), ja.get(i).getAsJsonObject().get("value").getAsFloat()));
            }
            LineDataSet d = new LineDataSet(values, "t° внутри");

            d.setAxisDependency(YAxis.AxisDependency.LEFT);
            d.setLineWidth(1.5f);
            d.setColor(Color.RED);
            d.setDrawCircles(false);
            dataSets.add(d);
        }

        // Outside temperature uses the same time/value shape and the same left axis, drawn thicker
        // and in magenta.
        if (measurementsJO.has("outT") && measurementsJO.get("outT").isJsonArray()) {
            ArrayList<Entry> values2 = new ArrayList<>();
            JsonArray ja = measurementsJO.getAsJsonArray("outT");
            for (int i=0; i<ja.size(); i++) {
                if (i<3) Log.d(TAG, "drawChart: outT: "+ja.get(i).getAsJsonObject().get("time").getAsLong());
                values2.add(new Entry(ja.get(i).getAsJsonObject().get("time").getAsLong(), ja.get(i).getAsJsonObject().get("value").getAsFloat()));
            }
            LineDataSet d2 = new LineDataSet(values2, "t° снаружи");

            d2.setAxisDependency(YAxis.AxisDependency.LEFT);
            d2.setLineWidth(2.5f);
            d2.setColor(Color.MAGENTA);
            d2.setDrawCircles(false);
            dataSets.add(d2);
        }

        // Heat consumption uses different field names, "ts" for x and "qo" for y, and plots on the
        // zero-based right axis in blue.
        if (measurementsJO.has("measures") && measurementsJO.get("measures").isJsonArray()) {
            ArrayList<Entry> values3 = new ArrayList<>();
            JsonArray ja = measurementsJO.getAsJsonArray("measures");
            for (int i=0; i<ja.size(); i++) {
                if (i<3) Log.d(TAG, "drawChart: measures: "+ja.get(i).getAsJsonObject().get("ts").getAsLong());
                values3.add(new Entry(ja.get(i).getAsJsonObject().get("ts").getAsLong(), ja.get(i).getAsJsonObject().get("qo").getAsFloat()));
            }
            LineDataSet d3 = new LineDataSet(values3, "Потреб.,\nГкал/ч");

            d3.setAxisDependency(YAxis.AxisDependency.RIGHT);
            d3.setLineWidth(2.5f);
            d3.setDrawCircles(false);
            d3.setColor(Color.BLUE);
            dataSets.add(d3);
        }


        // The value text style applies to every series. invalidate makes the chart redraw with the
        // new data.
        LineData data = new LineData(dataSets);

        data.setValueTextColor(Color.RED);

        data.setValueTextSize(9f);
        chart.setData(data);


        chart.invalidate();
    }








    /**
     * The gesture callbacks below only log, except for the end-of-gesture handler.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture
            lastPerformedGesture) {
        Log.i(TAG, "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture
            lastPerformedGesture) {
        Log.i(TAG, "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            chart.highlightValues(null);
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i(TAG, "Chart long pressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i(TAG, "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i(TAG, "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.i(TAG, "Chart fling. VelocityX: " + velocityX + ", VelocityY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i(TAG, "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i(TAG, "dX: " + dX + ", dY: " + dY);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i(TAG, "Value: " + e.getY() + ", xIndex: " + e.getX()
                + ", DataSet index: " + h.getDataSetIndex());

    }

    @Override
    public void onNothingSelected() { }









    @Override
    public void onClick(View view) {}

    @Override
    public void onNothingSelected (AdapterView<?> adapterView){ }
    @Override
    public void onResume() {
        // Clears the pause flag, so loads and retries run again after a resume.
        stopMe=false;
        // Sizes the dialog window to 95% of the display size stored in MyApplication. For a
        // 1080-pixel-wide display that gives 1026 pixels.
        getDialog().getWindow().setLayout((int) (MyApplication.instance.dispWidth*.95), (int) (MyApplication.instance.dispHeight*.95));
        super.onResume();
    }

    @Override
    public void onPause() {
        // Set before the superclass call, so any reload queued from now on returns without a
        // request.
        stopMe=true;
        super.onPause();
    }

    /**
     * The large and small indicators are toggled separately. INVISIBLE keeps their layout space,
     * so the dialog does not shift while loading.
     */
    private void showProgress(boolean bigVisible, boolean smallVisible) {
        rootView.findViewById(R.id.login_progressBig).setVisibility(bigVisible ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.login_progress).setVisibility(smallVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * isLong picks a long snackbar when true and a short one when false. Every call in this class
     * passes false.
     */
    void mytoast(String text, boolean isLong) {
        // The snackbar is anchored on the placeSnackBar view inside the dialog, so it appears
        // within this popup rather than the activity below.
        Snackbar.make(rootView.findViewById(R.id.placeSnackBar), text, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT)
                .setAction("Ok", null).show();
    }

}
