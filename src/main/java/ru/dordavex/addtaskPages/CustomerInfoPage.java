/*
 * Keeps the customer's name, family name and e-mail as strings in the page's data bundle and shows
 * all three on the wizard's review screen. The page counts as complete once a name is given, plus
 * a family name when the orderRequireFamily setting is on. The entry form is the fragment that
 * createFragment builds for this page's key.
 */
package ru.dordavex.addtaskPages;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

import ru.dordavex.MyApplication;

/**
 * Wizard page with the author's data, keys name, family and email. The family name is needed
 * only when the city asks for it (prefs_default orderRequireFamily).
 */
public class CustomerInfoPage extends Page {
    /**
     * Keys into mData; getReviewItems and isCompleted read the entered values under these keys.
     */
    public static final String NAME_DATA_KEY = "name";
    public static final String FAMILY_DATA_KEY = "family";
    public static final String EMAIL_DATA_KEY = "email";

    public CustomerInfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return CustomerInfoFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem("Имя", mData.getString(NAME_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Фамилия", mData.getString(FAMILY_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("E-mail", mData.getString(EMAIL_DATA_KEY), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // Example: name "Иван" with an empty family is complete while orderRequireFamily is false
        // or unset, and incomplete once it is true; an empty name is never complete.
        return !TextUtils.isEmpty(mData.getString(NAME_DATA_KEY))
                && (!MyApplication.instance.prefs_default.getBoolean("orderRequireFamily", false)
                    || !TextUtils.isEmpty(mData.getString(FAMILY_DATA_KEY)));
    }
}
