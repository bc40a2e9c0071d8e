/*
 * Starts a leaderboard fetch when the tab pager scrolls over the leaderboard page, showing the tab
 * fragment's shared loadingDialog first if it is not already visible.
 */
package com.melvovio.app.modules.activityfeedposts;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.modules.activityfeedposts.FeedApi.ActivityFeedApi;
import com.melvovio.app.utils.fragments.TabPagerAdapter;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final FeedTabsFragment handler;
    final TabPagerAdapter pager;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This runs on every scroll callback, not only on selection, so a drag over the
        // leaderboard page can call fetchLeaderboard many times. The fragment is passed as the
        // listener for the fetch.
        Fragment fragment = pager.getItem(position);
        if (fragment.getClass() == LeaderboardFragment.class) {
            if (handler.loadingDialog != null && !handler.loadingDialog.isShowing())
            {
                handler.loadingDialog.show();
            }
            ActivityFeedApi.fetchLeaderboard(handler.getActivity(), (LeaderboardFragment)fragment, handler.eventId);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    PageChangeListener(FeedTabsFragment feedtabsfragment, TabPagerAdapter tabpageradapter) {
        handler = feedtabsfragment;
        pager = tabpageradapter;
    }
}
