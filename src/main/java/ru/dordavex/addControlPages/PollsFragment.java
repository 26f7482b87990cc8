/*
 * Fragment that shows one star-rating row per entry of its PollsPage's ratingsOrder and writes the
 * user's changes back into the page's data bundle. onAttach takes the hosting activity as
 * PageFragmentCallbacks, onCreate uses it to look up the page by the key passed through create(),
 * and onCreateView builds rows from that page, so attach must come before create. Each rating is
 * stored as a float string under "rating"+id. Rows flagged "hideOnFast"+id start hidden behind an
 * unhide button, and onRatingChanged saves only user-made changes and notifies the page.
 */
package ru.dordavex.addControlPages;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import java.util.Map;

import ru.dordavex.R;

public class PollsFragment extends Fragment implements RatingBar.OnRatingBarChangeListener {
    String TAG = "djd";

    /**
     * Hint labels indexed by the integer part of a rating in onRatingChanged; for example, a
     * rating of 3.5 becomes index 3, "Нормально".
     */
    String[] taskRatingRange = new String[]{"Неопределено", "Неуд.", "Плохо", "Нормально", "Хорошо", "Отлично", "Фантастика!"};

    private static final String ARG_KEY = "polls";
    private PollsPage mPage;
    private TextView mNameView;
    private String mKey;
    private PageFragmentCallbacks mCallbacks;

    /**
     * The page key travels in the fragment arguments so it survives recreation of the fragment;
     * onCreate reads it back.
     */
    public static PollsFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        PollsFragment fragment = new PollsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public PollsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // mCallbacks is set in onAttach, which runs before onCreate; the cast assumes the key
        // resolves to a PollsPage.
        mPage = (PollsPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.addcontrol_fragment_page_polls, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        final LinearLayout ratingLLparent = rootView.findViewById(R.id.ratingLLparent);
        // Clears any views already in the container so each call builds the row list afresh.
        ratingLLparent.removeAllViews();

        boolean wasHidden = false;
        // Each value is a rating id, and the row order follows this HashMap's iteration order,
        // which is not tied to its keys.
        for (Map.Entry<Integer, Integer> entry: mPage.ratingsOrder.entrySet()
                ) {
            final View ratingLL = getLayoutInflater().inflate(R.layout.control_poll_item, null);
            float rating = -1;
            Integer ratingId = entry.getValue();

            String ratingName = "rating" + ratingId;
            String ratingVal = mPage.getData().getString(ratingName);
            // getBoolean yields false when the flag is absent, so a row stays visible unless the
            // flag was explicitly set.
            boolean hideOnFast = mPage.getData().getBoolean("hideOnFast"+ratingId);
            if (hideOnFast) wasHidden = true;

            try {
                // A missing rating shows 0 stars. An unparsable one is logged and leaves rating at
                // -1, which is also what the delayed post applies.
                rating = ratingVal != null ? Float.parseFloat(ratingVal) : 0;
                ((RatingBar) ratingLL.findViewById(R.id.rating)).setRating(rating);
            } catch (Exception e) {
                Log.e(TAG, "pollsFrag: " + e);
            }

            Log.d(TAG, "pollsFrag onCreateView["+ratingId+"](hideOnFast=" + hideOnFast + "): for ratingName=" + mPage.ratings.get(ratingId));
            ((TextView) ratingLL.findViewById(R.id.ratingTV)).setText(mPage.ratings.get(ratingId));
            // The tag carries the data key, so the one shared listener knows which entry to write
            // for this bar.
            ratingLL.findViewById(R.id.rating).setTag(ratingName);
            ((RatingBar) ratingLL.findViewById(R.id.rating)).setOnRatingBarChangeListener(this);

            // Copied into a final local so the Runnable can capture the value this row ended up
            // with.
            final float finalRating = rating;
            ratingLL.setVisibility(hideOnFast ? View.GONE:View.VISIBLE);
            ratingLLparent.addView(ratingLL);
            // re-apply the rating once the item has been laid out
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((RatingBar) ratingLL.findViewById(R.id.rating)).setRating(finalRating);
                }
            }, 50);
        }
        // The unhide button appears only if at least one row started hidden.
        if (!wasHidden)
            rootView.findViewById(R.id.unhide_button).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.unhide_button).setVisibility(View.VISIBLE);
        Log.d(TAG, "pollsFrag onCreateView: wasHidden=" + wasHidden);
        if (wasHidden) {
            rootView.findViewById(R.id.unhide_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.findViewById(R.id.unhide_button).setVisibility(View.GONE);
                    // Unhide shows every row, including ones that were never hidden, and hides the
                    // button itself; the hideOnFast flags in the data are left as they are.
                    for (int i = 0; i < ratingLLparent.getChildCount(); i++) {
                        ratingLLparent.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Linear scan of ratings comparing each integer key as text with ratingId; for "5" it returns
     * the title stored under key 5, or "" when no key matches.
     */
    public String getRatingTitle(String ratingId){
        String res = "";
        for (Map.Entry<Integer, String> entry: mPage.ratings.entrySet()
        ) {
            Log.d(TAG, "getRatingTitle: getKey()=" + entry.getKey() + " vs " + ratingId);
            if (((entry.getKey()) + "").equals(ratingId)) {
                res = entry.getValue();
                break;
            }
        }

        Log.d(TAG, "getRatingTitle: res=" + res);
        return res;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time because onCreate depends on mCallbacks to find the page.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it is no longer attached to.
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        String ratingName = (String) ratingBar.getTag();
        // Programmatic setRating calls, such as those in onCreateView and the delayed post, arrive
        // with fromUser false and are not saved.
        if (fromUser) {
            // Saved as the float's string form, so 4 stars becomes "4.0", which is the format
            // PollsPage.isCompleted compares against "0.0".
            mPage.getData().putString(ratingName, rating + "");
            mPage.notifyDataChanged();

            // Assumes the RatingBar's direct parent is the row layout that also holds the hint
            // text view.
            LinearLayout mainLL = (LinearLayout) ratingBar.getParent();
            ((TextView) mainLL.findViewById(R.id.ratinghint)).setText(taskRatingRange[(int) rating]);
            Log.d(TAG, "pollsFrag selfcheck, onRatingChanged: for ratingName=" + ratingName + " rating="+mPage.getData().getString(ratingName));
        }
    }
}
