// Stand-in for WizardPager's ModelCallbacks: the library is not served here.
package com.tech.freak.wizardpager.model;

/** Told when a page's data or the list of pages changes. */
public interface ModelCallbacks {
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
