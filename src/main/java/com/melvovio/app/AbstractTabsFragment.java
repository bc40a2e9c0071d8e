/*
 * Shows the TabItem list as pages of a ViewPager, with a PagerSlidingTabStrip above them. The
 * content view is inflated once and handed back again on later onCreateView calls. Subclasses fill
 * fragments and then call initTabs or setupTabs once the view exists, because setupTabs reads its
 * widgets from getView(). After that, page changes reach onTabSelected through PageChangeListener.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.fragments.TabItem;
import com.melvovio.app.utils.fragments.TabPagerAdapter;
import com.melvovio.app.views.PagerSlidingTabStrip;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTabsFragment extends BaseFragment {
    /**
     * Filled by subclasses before setupTabs; its size decides whether the tab bar is shown.
     */
    public List<TabItem> fragments = new ArrayList<>();
    public String eventId;
    protected TabPagerAdapter tabsAdapter;
    protected PagerSlidingTabStrip tabStrip;

    protected abstract void onTabSelected(int position);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation: the layout's add button and fab are hidden for all tab screens.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_tabs, container, false);

            contentView.findViewById(R.id.add_button).setVisibility(View.GONE);
            contentView.findViewById(R.id.fab).setVisibility(View.GONE);
        } else {
            // A kept view can still be attached to its old container, and a view that has a parent
            // cannot be added to another one, so it is detached first; isLoaded then marks that
            // the content was built before.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            isLoaded = true;
        }

        return contentView;
    }

    protected void setupTabs(int position) {
        tabsAdapter = new TabPagerAdapter(fragments, getChildFragmentManager());

        // Must run after onCreateView has returned, since getView() is dereferenced without a
        // check.
        ViewPager mPager = (ViewPager) getView().findViewById(R.id.pager);
        mPager.setAdapter(tabsAdapter);

        tabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        tabStrip.setShouldExpand(true);


        tabStrip.setViewPager(mPager);

        View tabsContainer = getView().findViewById(R.id.tabscontainer);
        // Position 0 is the pager's default page, so only other positions move the strip and the
        // pager; for example, setupTabs(2) opens the third tab.
        if (position != 0) {
            tabStrip.scrollToTab(position, 0);
            mPager.setCurrentItem(position);
        }

        // With zero or one tab the whole tab bar is hidden, as there is nothing to switch between.
        if (fragments.size() < 2) {
            tabsContainer.setVisibility(View.GONE);
        }

        for (TabItem fragment : fragments) {
            fragment.fragment.lockTitle();
        }

        tabStrip.init(getActivity(), tabsContainer);
        // Half a second later, AccessibilityRunnable marks the tab container as important for
        // accessibility.
        tabsContainer.postDelayed(new AccessibilityRunnable(this, tabsContainer), 500);
        mPager.setOnPageChangeListener(new PageChangeListener(this));
    }

    protected void initTabs() {
        setupTabs(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires non-null arguments; a missing "eventid" falls back to the event that
        // EventManager currently holds.
        eventId = getArguments().getString("eventid");
        if (eventId == null) {
            eventId = EventManager.getInstance().getEventId();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 415 result that comes without data is passed upward: the activity returns 415 with
        // this event id and a "/launcherId:" link built from the launcherid argument, then
        // finishes.
        if (resultCode == 415 && data == null) {
            Intent intent = new Intent();
            intent.putExtra("eventid", eventId);
            intent.putExtra("linktomodule", "/launcherId:" + getArguments().getString("launcherid"));
            getActivity().setResult(415, intent);
            getActivity().finish();
        }
    }
}
