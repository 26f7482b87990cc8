/*
 * Wizard page model for the description step: it holds the description and the confidential text
 * in its data bundle, lists both for review, and decides when the step is complete. isCompleted
 * reads the mode flags and requirements from MyApplication.instance. As a side effect, it sends
 * "zatoPagerHint" local broadcasts that DescriptionFragment shows or clears.
 */
package ru.dordavex.addtaskPages;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.Mapbox;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

import ru.dordavex.MyApplication;

public class DescriptionPage extends Page {
    public static final String DESCR_DATA_KEY = "description";
    public static final String PRIVATE_DATA_KEY = "private";
    /**
     * Read by DescriptionFragment to decide whether the confidential field's container is visible.
     */
    boolean showPrivate = false;

    public DescriptionPage(ModelCallbacks callbacks, String title, boolean showPrivate) {
        super(callbacks, title);
        this.showPrivate = showPrivate;
    }

    @Override
    public Fragment createFragment() {
        return DescriptionFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Both items carry this page's key and the raw stored strings, which may be null.
        dest.add(new ReviewItem("Описание", mData.getString(DESCR_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Конфиденциально", mData.getString(PRIVATE_DATA_KEY), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // Passes only with more than 10 characters: an 11-character description passes, and a
        // 5-character one fails.
        boolean ok = !TextUtils.isEmpty(mData.getString(DESCR_DATA_KEY))
                && (mData.getString(DESCR_DATA_KEY) != null && mData.getString(DESCR_DATA_KEY).length() > 10)
                ;
        if(!MyApplication.instance.problemControlFast) {

            // Outside fast mode, a short non-empty description sends a hint asking for more
            // detail.
            if (!ok
                    && !TextUtils.isEmpty(mData.getString(DESCR_DATA_KEY))
                    && (mData.getString(DESCR_DATA_KEY) != null && mData.getString(DESCR_DATA_KEY).length() < 10))
                LocalBroadcastManager.getInstance(Mapbox.getApplicationContext()).sendBroadcast(new Intent("zatoPagerHint").putExtra("hint", "напишите подробнее"));

            if (ok) {
                JsonObject requirements = MyApplication.instance.requirements;
                // With a non-empty confidentialsTemplate, the confidential text must be longer
                // than the template by more than 10 characters; for example, a 20-character
                // template needs at least 31 characters.
                ok = !requirements.has("confidentialsTemplate") || requirements.get("confidentialsTemplate").getAsString().isEmpty()
                        || (
                        !TextUtils.isEmpty(mData.getString(PRIVATE_DATA_KEY))
                                && mData.getString(PRIVATE_DATA_KEY).length() > requirements.get("confidentialsTemplate").getAsString().length() + 10
                );
                if (!ok)
                    LocalBroadcastManager.getInstance(Mapbox.getApplicationContext()).sendBroadcast(new Intent("zatoPagerHint").putExtra("hint", "допишите конфиденциальные сведения"));
            }
        } else {
            // In fast mode only the description length counts, unless the fast rating is good,
            // which accepts the page outright.
            if(MyApplication.instance.problemControlFastRatingGood)
                ok = true;
        }

         // An intent with no hint extra makes the fragment hide its hint.
         if(ok)
             LocalBroadcastManager.getInstance(Mapbox.getApplicationContext()).sendBroadcast(new Intent("zatoPagerHint"));

         return ok;
    }

}
