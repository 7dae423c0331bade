/*
 * Gives a drawable resource id for each page index, next to the page count.
 */
package com.fennonor.android.widget.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
