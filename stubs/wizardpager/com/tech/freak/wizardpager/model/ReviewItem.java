// Stand-in for WizardPager's ReviewItem: the library is not served here.
package com.tech.freak.wizardpager.model;

/** One shown value of a page: its label, its value, the page's key and a sort weight. */
public class ReviewItem {
    private final String mTitle;
    private final String mDisplayValue;
    private final String mPageKey;
    private final int mWeight;

    public ReviewItem(String title, String displayValue, String pageKey, int weight) {
        mTitle = title;
        mDisplayValue = displayValue;
        mPageKey = pageKey;
        mWeight = weight;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }
}
