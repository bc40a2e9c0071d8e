/*
 * Passes each ViewPager page selection to the owning tabs fragment's onTabSelected with the new
 * page index. Scroll progress and scroll-state changes are ignored.
 */
package com.melvovio.app;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final AbstractTabsFragment owner;

    PageChangeListener(AbstractTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //  just do nothing here
    }

    @Override
    public void onPageSelected(int position) {
        owner.onTabSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int value) {
        //  just do nothing here
    }
}
