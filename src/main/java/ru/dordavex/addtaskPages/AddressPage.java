/*
 * Wizard page model for an address with latitude and longitude, kept as strings in the page's data
 * and rendered by AddressFragment under this page's key. Review lists the address and both
 * coordinates, while completion requires only a non-empty address and latitude; longitude is not
 * checked.
 */
package ru.dordavex.addtaskPages;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class AddressPage extends Page {

    /**
     * Whatever fills this page must write under these exact key strings, or review shows null and
     * completion fails.
     */
    public static final String ADDRESS_DATA_KEY = "address";
    public static final String LAT_DATA_KEY = "lat";
    public static final String LNG_DATA_KEY = "lng";
    public static final String IS_ACTIVE = "is_active";


    public AddressPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return AddressFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem("Адрес", mData.getString(ADDRESS_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Latitude", mData.getString(LAT_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Longitude", mData.getString(LNG_DATA_KEY), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString(ADDRESS_DATA_KEY)) && !TextUtils.isEmpty(mData.getString(LAT_DATA_KEY));
    }
}
