package com.melvovio.app.modules.agenda;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.utils.Analytics;

/**
 * Listener that reacts to page changes of the view pager: it switches
 * between the full agenda and my agenda and tracks the change for Analytics
 */

class AgendaPageChangeListener implements ViewPager.OnPageChangeListener {

    private final AgendaFragment owner;

    AgendaPageChangeListener(AgendaFragment owner){
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 1 is the my-agenda page and every other index is the full agenda, so this flag
        // changes on every page selection.
        owner.myAgendaOnly = position == 1;

        //track event to analytics
        if (owner.myAgendaOnly) {
            Analytics.tracker.trackEvent("launcher", owner.getArguments().getString("launcherid", ""), "myagenda");
        } else {
            Analytics.tracker.trackEvent("launcher", owner.getArguments().getString("launcherid", ""), "agenda");
        }


        // Setting the Location filter again forces a refresh, so the location view follows the
        // page that was just selected.
        if(AgendaFragment.FILTER_VIEW_TYPE.Location == owner.filterType){
            owner.setFilterType(AgendaFragment.FILTER_VIEW_TYPE.Location, true);
        }

        // The meetings filter applies only to my agenda, so leaving that page falls back to the
        // filter type the manager has stored.
        if (AgendaFragment.FILTER_VIEW_TYPE.MEETINGS == owner.filterType && !owner.myAgendaOnly) {
            owner.setFilterType(AgendaManager.getInstance().getFilterType(), true);
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
