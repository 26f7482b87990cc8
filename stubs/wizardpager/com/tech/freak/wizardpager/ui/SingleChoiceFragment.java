// Stand-in for WizardPager's choice fragment: the library is not served here.
package com.tech.freak.wizardpager.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

/** Shows a SingleFixedChoicePage's choices as a list; a tap stores the choice in the page. */
public class SingleChoiceFragment extends Fragment {
    private static final String ARG_KEY = "key";
    private SingleFixedChoicePage mPage;

    public static SingleChoiceFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        SingleChoiceFragment fragment = new SingleChoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cast here without a check, so an activity that does not implement
        // PageFragmentCallbacks fails with a bare ClassCastException, unlike WizardPager's
        // fragment, which checks this in onAttach and throws with an explanatory message.
        mPage = (SingleFixedChoicePage) ((PageFragmentCallbacks) getActivity()).onGetPage(getArguments().getString(ARG_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setText(mPage.getTitle());
        title.setTextSize(18);
        title.setPadding(pad, pad, pad, pad / 2);
        root.addView(title);

        final ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, mPage.getChoices()));
        int chosen = mPage.getChoices().indexOf(mPage.getData().getString(Page.SIMPLE_DATA_KEY));
        if (chosen >= 0) {
            list.setItemChecked(chosen, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPage.getData().putString(Page.SIMPLE_DATA_KEY, mPage.getChoices().get(position));
                mPage.notifyDataChanged();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
