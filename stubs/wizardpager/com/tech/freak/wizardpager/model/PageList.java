// Stand-in for WizardPager's PageList: the library is not served here.
package com.tech.freak.wizardpager.model;

import java.util.ArrayList;
import java.util.Arrays;

/** The pages of a wizard, in order. */
public class PageList extends ArrayList<Page> {
    public PageList(Page... pages) {
        super(Arrays.asList(pages));
    }
}
