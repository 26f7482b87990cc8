/*
 * Shows and edits one wizard page's public description and optional confidential text, and keeps
 * the page's data bundle in step with both fields. The hosting activity supplies the page through
 * PageFragmentCallbacks in onAttach, and onCreate looks the page up by the key passed in the
 * arguments. onCreateView then fills the fields from the page data, and onViewCreated adds
 * watchers that write later edits back and notify the page. setRequirements adapts the info
 * button, info text, confidential label and template to the application-wide flags and
 * requirements object. Two local broadcast receivers, active between onStart and onStop, rerun
 * setRequirements on "zatoPagerChanged" and show or hide a bottom hint on "zatoPagerHint".
 */
package ru.dordavex.addtaskPages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.google.gson.JsonObject;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import ru.dordavex.MyApplication;
import ru.dordavex.R;

public class DescriptionFragment extends Fragment {
    /**
     * Argument name under which create stores the page key that onCreate reads back.
     */
    private static final String ARG_KEY = "descr";

    /**
     * Set in onAttach and cleared in onDetach; onCreate depends on it, and the fragment lifecycle
     * runs onAttach before onCreate.
     */
    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    private DescriptionPage mPage;

    private EditText mDescriptionView;
    private EditText mPrivateText;
    String TAG = "djd";
    /**
     * Kept as a field because the receivers and setRequirements look up views in it after
     * onCreateView returns.
     */
    View rootView;
    /**
     * Created in onCreateView and registered only between onStart and onStop.
     */
    BroadcastReceiver brChanged;
    BroadcastReceiver brHint;

    /**
     * The key travels in the arguments bundle, so it is still available when the framework
     * recreates the fragment through the no-argument constructor.
     */
    public static DescriptionFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        DescriptionFragment fragment = new DescriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DescriptionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment was built by create; the key then
        // selects this page from the activity's model.
        mKey = getArguments().getString(ARG_KEY);
        mPage = (DescriptionPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =
                inflater.inflate(R.layout.addproblem_fragment_page_description, container,
                        false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        mDescriptionView = rootView.findViewById(R.id.your_name);
        mDescriptionView.setText(mPage.getData().getString(DescriptionPage.DESCR_DATA_KEY));

        // The confidential field is always filled from page data, but its parent layout is hidden
        // unless the page was built with showPrivate.
        mPrivateText = rootView.findViewById(R.id.privateDescr);
        mPrivateText.setText(mPage.getData().getString(mPage.PRIVATE_DATA_KEY));

        ((LinearLayout) mPrivateText.getParent()).setVisibility(!mPage.showPrivate?View.GONE:View.VISIBLE);

        // Tapping the background container hides the soft keyboard for this fragment's window.
        rootView.findViewById(R.id.containerLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"containerLL click");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });

        // A "zatoPagerChanged" broadcast means the requirements may have changed, so the views are
        // refreshed and the page is notified as if its data had changed.
        brChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setRequirements();
                mPage.notifyDataChanged();
            }
        };
        // Runs once here, after the fields are filled, so the template check sees any confidential
        // text already stored in the page.
        setRequirements();

       rootView.findViewById(R.id.WizardFormInfoBtn).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Animates the info text sliding in from the top while its visibility toggles
               // between shown and gone.
               TransitionManager.beginDelayedTransition((ViewGroup) rootView, new Slide(Gravity.TOP));

               rootView.findViewById(R.id.WizardFormInfoTV).setVisibility(
                       rootView.findViewById(R.id.WizardFormInfoTV).getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE
               );
            }
        });

        // Shows the broadcast's "hint" extra at the bottom. A missing or empty extra hides the
        // hint, and DescriptionPage sends such an extra-less intent once the page is complete.
        brHint = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ((TextView) rootView.findViewById(R.id.WizardFormBottomHint)).setText(intent.getStringExtra("hint"));
                rootView.findViewById(R.id.WizardFormBottomHint)
                        .setVisibility(
                                intent.getStringExtra("hint")!=null && !intent.getStringExtra("hint").isEmpty()
                                        ?View.VISIBLE:View.GONE
                        );
            }
        };

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registered here rather than in onCreateView, so the receivers run only while the
        // fragment is started and its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brChanged, new IntentFilter("zatoPagerChanged"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brHint, new IntentFilter("zatoPagerHint"));
    }

    @Override
    public void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brChanged);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brHint);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here, at attach time, guarantees that the cast below and the onGetPage call in
        // onCreate work.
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

    /**
     * Rebuilds the requirement-driven views from MyApplication.instance. In fast mode the
     * requirements stay an empty object, so the label reads optional and no template is applied,
     * and the info button shows only when the fast rating is not good. Outside fast mode, the
     * button shows only when "description" in the requirements is non-empty, and that text becomes
     * the info text. Example: fast mode with problemControlFastRatingGood true hides the button.
     * With it false, the button shows and the text says a comment and photos are required for a
     * negative rating.
     */
    void setRequirements(){
        JsonObject requirements = new JsonObject();
        if(!MyApplication.instance.problemControlFast)
            requirements = MyApplication.instance.requirements;
        rootView.findViewById(R.id.WizardFormInfoBtn).setVisibility(
                MyApplication.instance.problemControlFast
                        ?(MyApplication.instance.problemControlFastRatingGood?View.GONE:View.VISIBLE)
                        : (requirements.has("description") && !requirements.get("description").getAsString().isEmpty()
                            ?View.VISIBLE:View.GONE)
        );
        ((TextView) rootView.findViewById(R.id.WizardFormInfoTV)).setText(
                MyApplication.instance.problemControlFast
                        ?(MyApplication.instance.problemControlFastRatingGood?"необязательно":"При негативной оценке комментарий и фото обязательны")
                        : (requirements.has("description")?requirements.get("description").getAsString():"")
        );
        ((TextView) rootView.findViewById(R.id.WizardFormConfLabel)).setText(
                requirements.has("confidentialsTemplate")
                    && !requirements.get("confidentialsTemplate").getAsString().isEmpty()
                ? "Конфиденциальные данные (ОБЯЗАТЕЛЬНО)"
                :"Конфиденциальные данные (при необходимости)"
        );

        // The template is written only into an empty field, so user text is never overwritten;
        // it goes into the page data too, as the watchers may not be added yet.
        if(requirements.has("confidentialsTemplate")
                && !requirements.get("confidentialsTemplate").getAsString().isEmpty()
                && mPrivateText.getText().toString().isEmpty()) {
            mPrivateText.setText(requirements.get("confidentialsTemplate").getAsString());
            mPage.getData().putString(DescriptionPage.PRIVATE_DATA_KEY, mPrivateText.getText().toString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The watchers are added after the initial setText calls, so only later edits update page
        // data (setRequirements stores a template itself). A null Editable is stored as null.
        mDescriptionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the full current text under DESCR_DATA_KEY and then notifies
                // the page.
                mPage.getData().putString(DescriptionPage.DESCR_DATA_KEY, (s != null) ? s.toString() : null);
                mPage.notifyDataChanged();
            }
        });
        mPrivateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Same as the description watcher, but under PRIVATE_DATA_KEY.
                mPage.getData().putString(DescriptionPage.PRIVATE_DATA_KEY, (s != null) ? s.toString() : null);
                mPage.notifyDataChanged();
            }
        });

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // The pager may call this before the view exists, so a null mDescriptionView means there is no
        // keyboard to hide. The keyboard is hidden when the page stops being the visible one.
        if (mDescriptionView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!menuVisible ) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }
}
