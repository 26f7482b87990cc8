/*
 * Wizard page model that keeps a name, a date and a time as strings in the page's data bundle,
 * hands rendering to CredentialsFragment under this page's key, and lists all three values as
 * review items. The page counts as complete once date and time are both non-empty; the name is
 * shown in review but is not required.
 */
package ru.dordavex.addControlPages;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class CredentialsPage extends Page {
    String TAG = "djd";

    /**
     * The name is stored under "ref", not "name", so whatever fills this page must write that
     * exact key.
     */
    public static final String NAME_DATA_KEY = "ref";
    public static final String DATE_DATA_KEY = "date";
    public static final String TIME_DATA_KEY = "time";

    public CredentialsPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return CredentialsFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem("Имя", mData.getString(NAME_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Дата", mData.getString(DATE_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Время", mData.getString(TIME_DATA_KEY), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString(DATE_DATA_KEY)) && !TextUtils.isEmpty(mData.getString(TIME_DATA_KEY));
    }
}
