/*
 * Wizard page model for a set of star ratings. ratings maps rating ids to titles and ratingsOrder
 * maps positions to ids for PollsFragment, while the chosen values live in the page's data under
 * "rating"+id. The page is complete when each rating not flagged "hideOnFast"+id has a non-empty
 * value other than "0.0".
 */
package ru.dordavex.addControlPages;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.dordavex.MyApplication;

public class PollsPage extends Page {

    HashMap<Integer, String> ratings;
    HashMap<Integer, Integer> ratingsOrder;

    public PollsPage(ModelCallbacks callbacks, String title, HashMap<Integer, String> ratings, HashMap<Integer, Integer> ratingsOrder) {
        super(callbacks, title);
        this.ratings = ratings;
        this.ratingsOrder = ratingsOrder;
    }

    @Override
    public Fragment createFragment() {
        return PollsFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        for (Map.Entry<Integer, String> entry: ratings.entrySet()
             ) {
            // Review entries follow ratings, not ratingsOrder, and label each rating by its id
            // rather than its title.
            dest.add(new ReviewItem("Рейтинг " + entry.getKey(), mData.getString("rating" + entry.getKey()), getKey(), -1));
        }
    }

    @Override
    public boolean isCompleted() {
        boolean res = true;
        for (Map.Entry<Integer, String> entry: ratings.entrySet()
        ) {
            Integer ratingId = entry.getKey();

            boolean hideOnFast = mData.getBoolean("hideOnFast"+ratingId);

            if (!hideOnFast && (mData.getString("rating" + ratingId)==null || mData.getString("rating" + ratingId).isEmpty() || mData.getString("rating" + ratingId).equals("0.0"))) {
                res = false;
                break;
            }
        }

        // As a side effect, in fast mode isCompleted also sets a global flag that is true only
        // when ratings 5 and 6 both parse to at least 4; for example, "4.0" and "5.0" set it to
        // true, and a missing "rating6" sets it to false.
        if (MyApplication.instance.problemControlFast)
            MyApplication.instance.problemControlFastRatingGood = (mData.getString("rating5") != null && !mData.getString("rating5").isEmpty() && Float.parseFloat(mData.getString("rating5")) >= 4) && (mData.getString("rating6") != null && !mData.getString("rating6").isEmpty() && Float.parseFloat(mData.getString("rating6")) >= 4);

        return res;
    }
}
