/*
 * Edits a name, a date and a time for a wizard page and stores them as strings under "ref", "date"
 * and "time" in the page's data bundle. The date and time are chosen in picker dialogs that open
 * when their fields gain focus, and they are formatted with the shared "dd.MM" and "HH:mm"
 * patterns. Missing date or time values are filled with the current moment 200 ms after the view
 * is created, and the name is also saved to preferences as "first_name". Every change notifies the
 * page, and onAttach must run before onCreate because onCreate looks the page up through the
 * host's callbacks.
 */
package ru.dordavex.addControlPages;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.dordavex.MyApplication;
import ru.dordavex.R;

public class CredentialsFragment extends Fragment {
    private static final String ARG_KEY = "credentials";
    String TAG ="djd";
    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    private CredentialsPage mPage;

    private TextView mNameView,mDateView,mTimeView;
    /**
     * These shared formats both fill the fields and parse them back when a picker opens, so the
     * stored strings must match them.
     */
    public static SimpleDateFormat parseFromTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static SimpleDateFormat parseFromDate = new SimpleDateFormat("dd.MM", Locale.getDefault());

    public static CredentialsFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        CredentialsFragment fragment = new CredentialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // mCallbacks comes from onAttach, which runs before onCreate.
        mPage = (CredentialsPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.addcontrol_fragment_page_credentials, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());
        mNameView = rootView.findViewById(R.id.your_name);
        mNameView.setText(mPage.getData().getString("ref"));
        mDateView = rootView.findViewById(R.id.ratingDate);
        mDateView.setText(mPage.getData().getString("date"));
        mTimeView = rootView.findViewById(R.id.ratingTime);
        mTimeView.setText(mPage.getData().getString("time"));

        // A saved date and time are kept as they are; defaults are posted only when one of them is
        // missing.
        if (mPage.getData().getString("date") == null || mPage.getData().getString("time") == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each value is checked again inside the runnable, and only missing ones are
                    // filled: at 14:05 on 3 March, a missing date becomes "03.03" and a missing
                    // time becomes "14:05".
                    if (mPage.getData().getString("date") == null) {
                        String defaultDate = parseFromDate.format(new Date());
                        mPage.getData().putString("date", defaultDate);
                        mDateView.setText(defaultDate);
                    }
                    if (mPage.getData().getString("time") == null) {
                        String defaultTime= parseFromTime.format(new Date());
                        mPage.getData().putString("time", defaultTime);
                        mTimeView.setText(defaultTime);
                    }
                    // Listeners are notified even if neither value was missing by the time the
                    // runnable runs.
                    mPage.notifyDataChanged();
                }
            }, 200);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (PageFragmentCallbacks) activity;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // после инициализации элементов
        mNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null)
                    MyApplication.instance.prefs_default.edit().putString("first_name", editable.toString()).apply();
                mPage.getData().putString("ref", (editable != null) ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });
        mDateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The picker opens each time the field gains focus, not only on the first time.
                if (hasFocus) { // if got focus
                    // If the text doesn't parse, the picker opens on today.
                    Calendar today = Calendar.getInstance();
                    // These values from today are kept when the field text does not parse, for
                    // example when it is empty.
                    int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH), day = today.get(Calendar.DAY_OF_MONTH);
                    try {
                        String oldDateString = mDateView.getText().toString();
                        Date oldDate = parseFromDate.parse(oldDateString);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(oldDate);
                        year = cal.get(Calendar.YEAR);
                        month = cal.get(Calendar.MONTH);
                        day = cal.get(Calendar.DAY_OF_MONTH);
                    } catch (ParseException e) {
                        Log.d(TAG, "onFocusChange date parsingFrom error");
                    }

                    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int selYear, int selMonth, int selDay) {
                            // Only the day and month are formatted, so the other fields of the
                            // current time do not matter: day 5 with month index 2 gives "05.03".
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, selYear);
                            cal.set(Calendar.MONTH, selMonth);
                            cal.set(Calendar.DATE, selDay);
                            String newDate = parseFromDate.format(cal.getTime());
                            mDateView.setText(newDate);
                            mPage.getData().putString("date", newDate);
                            mPage.notifyDataChanged();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard, which may have opened when the field took
                            // focus.
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    };
                    DatePickerDialog dialog = new DatePickerDialog(getContext(),
                            dateSetListener,
                            year, month, day);
                    dialog.show();
                }
            }
        });
        mTimeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) { // if got focus
                    // A time that does not parse opens the picker at 00:00, unlike the date
                    // picker, which falls back to today.
                    int hour=0, minute=0;
                    try {
                        String oldTimeString = mTimeView.getText().toString();
                        Date oldDate = parseFromTime.parse(oldTimeString);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(oldDate);
                        hour = cal.get(Calendar.HOUR_OF_DAY);
                        minute = cal.get(Calendar.MINUTE);
                    } catch (ParseException e) {
                        Log.d(TAG, "onFocusChange time parsingFrom error");
                    }
                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int selHour, int selMinute) {
                            Calendar cal = Calendar.getInstance();
                            // For example, 9 and 7 format as "09:07".
                            cal.set(Calendar.HOUR_OF_DAY, selHour);
                            cal.set(Calendar.MINUTE, selMinute);
                            String newTime = parseFromTime.format(cal.getTime());
                            mTimeView.setText(newTime);
                            mPage.getData().putString("time", newTime);
                            mPage.notifyDataChanged();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    };
                    TimePickerDialog dialog = new TimePickerDialog(getContext(),
                            timeSetListener,
                            hour, minute, true);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Hide the keyboard when the page is no longer visible
        if (mNameView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // mNameView is set in onCreateView, so calls made before the view exists skip the
            // keyboard handling.
            if (!menuVisible) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }
}
