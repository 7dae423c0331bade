/*
 * A page-change listener that is bound to a ViewPager, with an optional starting position, and
 * that can refresh, jump to an item or take a separate page-change listener.
 */
package com.fennonor.android.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
