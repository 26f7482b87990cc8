/*
 * Fragment that edits a customer's name, family name and email, mirroring each text field into its
 * CustomerInfoPage data bundle and notifying the page on every change. onAttach takes the host
 * activity as PageFragmentCallbacks, and onCreate resolves the page from the key given to
 * create(). onCreateView fills the fields from stored data, and onViewCreated attaches the
 * watchers afterwards, so that initial fill is not written back. A checkbox shows consent text and
 * opens the terms page in a browser when clicked, and the soft keyboard is hidden when the page
 * stops being the visible one.
 */
package ru.dordavex.addtaskPages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import ru.dordavex.MyApplication;
import ru.dordavex.R;

public class CustomerInfoFragment extends Fragment {
    String TAG = "djd";

    private static final String ARG_KEY = "key";
    private CustomerInfoPage mPage;
    private TextView mNameView;
    private TextView mFamilyView;
    private TextView mEmailView;
    CheckedTextView term_checkbox;
    private String mKey;
    private PageFragmentCallbacks mCallbacks;

    public static CustomerInfoFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        CustomerInfoFragment fragment = new CustomerInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CustomerInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // Relies on onAttach having run first; a key that belongs to another page type would throw
        // ClassCastException here.
        mPage = (CustomerInfoPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.addproblem_fragment_page_customer_info, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        mNameView = rootView.findViewById(R.id.your_name);
        // A missing key gives null, which leaves the field empty.
        mNameView.setText(mPage.getData().getString("name"));

        mFamilyView = rootView.findViewById(R.id.your_family);
        mFamilyView.setText(mPage.getData().getString("family"));
        // The family row is shown only when the default preferences set orderRequireFamily, but
        // the field is still filled and watched while hidden.
        rootView.findViewById(R.id.your_familyParent).setVisibility(MyApplication.instance.prefs_default.getBoolean("orderRequireFamily", false) ? View.VISIBLE : View.GONE);

        mEmailView = rootView.findViewById(R.id.your_email);
        mEmailView.setText(mPage.getData().getString("email"));

        term_checkbox = rootView.findViewById(R.id.term_checkbox);
        // The consent text is parsed as HTML so the terms phrase renders underlined and in blue.
        Spanned text = Html.fromHtml("Нажимая на кнопку ОПУБЛИКОВАТЬ, я выражаю согласие с <u><font color=blue>Условиями обработки персональных данных</font><u>");
        term_checkbox.setText(text);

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
        // Cleared so the fragment keeps no reference to the activity it has left.
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit writes the whole current text and notifies the page, so the page data
                // always matches the field.
                mPage.getData().putString("name", (s != null) ? s.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mFamilyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPage.getData().putString("family", (s != null) ? s.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPage.getData().putString("email", (s != null) ? s.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        // A click builds the terms URL from the server base and the saved cityId, falling back to
        // the city_id resource when none is saved; for example, cityId 3 gives
        // ".../mob_terms.php?city=3".
        term_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "CustomerInfoFragment term_checkbox onclick");
                String url = MyApplication.instance.myServer() + "/mob_terms.php?city=" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id));
                MyApplication.instance.openBrowserWith(url);
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // mNameView stays null until onCreateView runs, so calls that arrive before the view
        // exists skip the keyboard handling.
        if (mNameView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // A pager reports that this page is no longer the current one by passing menuVisible
            // as false, and the keyboard opened for these fields is hidden at that point.
            if (!menuVisible) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }
}
