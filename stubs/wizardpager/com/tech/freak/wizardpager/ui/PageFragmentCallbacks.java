// Stand-in for WizardPager's PageFragmentCallbacks: the library is not served here.
package com.tech.freak.wizardpager.ui;

import com.tech.freak.wizardpager.model.Page;

/** Implemented by the activity that hosts page fragments: finds a page by its key. */
public interface PageFragmentCallbacks {
    Page onGetPage(String key);
}
