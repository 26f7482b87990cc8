/*
 * Wizard page model for up to four photos, stored under photo0 to photo3 in the page data. It
 * lists all four slots for review and decides completion from the mode flags and the
 * minPhotoAmount requirement read from MyApplication.instance.
 */
package ru.dordavex.addtaskPages;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

import ru.dordavex.MyApplication;

public class PhotoPage extends Page {
  public static final String PHOTO0_DATA_KEY = "photo0";
  public static final String PHOTO1_DATA_KEY = "photo1";
  public static final String PHOTO2_DATA_KEY = "photo2";
  public static final String PHOTO3_DATA_KEY = "photo3";
  public static final String PHOTO_NOT_UPLOADED = "PHOTO_NOT_UPLOADED";

    public PhotoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return PhotoFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Each slot is listed even when empty, with its raw stored value.
        dest.add(new ReviewItem("Фото 1", mData.getString(PHOTO0_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Фото 2", mData.getString(PHOTO1_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Фото 3", mData.getString(PHOTO2_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Фото 4", mData.getString(PHOTO3_DATA_KEY), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // Outside fast mode, a minPhotoAmount of N from 1 to 4 checks only slot N-1. For example,
        // a value of 3 passes when photo2 is non-empty, whatever photo0 and photo1 hold. A value
        // of zero accepts the page with no photos, and a missing key or any other value falls back
        // to requiring photo0.
        if(!MyApplication.instance.problemControlFast) {
            JsonObject requirements = MyApplication.instance.requirements;
            if(requirements.has("minPhotoAmount") && requirements.get("minPhotoAmount").getAsInt()==0)
                return true;
            else if(requirements.has("minPhotoAmount") && requirements.get("minPhotoAmount").getAsInt()==1)
                return !TextUtils.isEmpty(mData.getString(PHOTO0_DATA_KEY));
            else if(requirements.has("minPhotoAmount") && requirements.get("minPhotoAmount").getAsInt()==2)
                return !TextUtils.isEmpty(mData.getString(PHOTO1_DATA_KEY));
            else if(requirements.has("minPhotoAmount") && requirements.get("minPhotoAmount").getAsInt()==3)
                return !TextUtils.isEmpty(mData.getString(PHOTO2_DATA_KEY));
            else if(requirements.has("minPhotoAmount") && requirements.get("minPhotoAmount").getAsInt()==4)
                return !TextUtils.isEmpty(mData.getString(PHOTO3_DATA_KEY));
            else
                return !TextUtils.isEmpty(mData.getString(PHOTO0_DATA_KEY));
        } else {
            // In fast mode a good rating needs no photo; otherwise the first slot must be filled.
            if(MyApplication.instance.problemControlFastRatingGood)
                return true;
            else
                return !TextUtils.isEmpty(mData.getString(PHOTO0_DATA_KEY));
        }
    }
}
