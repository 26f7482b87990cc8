// Stand-in for WizardPager's ReviewFragment: the library is not served here. The app only
// implements its Callbacks; no review screen is shown.
package com.tech.freak.wizardpager.ui;

import com.tech.freak.wizardpager.model.AbstractWizardModel;

public class ReviewFragment {
    public interface Callbacks {
        AbstractWizardModel onGetModel();

        void onEditScreenAfterReview(String pageKey);
    }
}
