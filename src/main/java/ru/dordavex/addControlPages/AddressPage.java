/*
 * Wizard page model for the address step: it keeps latitude and longitude strings in its data
 * bundle, creates the AddressFragment that edits them, and lists both values for review.
 */
package ru.dordavex.addControlPages;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class AddressPage extends Page {
    public static final String LAT_DATA_KEY = "lat";
    public static final String LNG_DATA_KEY = "lng";

    public AddressPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return AddressFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem("Latitude", mData.getString(LAT_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Longitude", mData.getString(LNG_DATA_KEY), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // Only the latitude is checked, because setLatLng writes both values together.
        return !TextUtils.isEmpty(mData.getString(LAT_DATA_KEY));
    }
}
