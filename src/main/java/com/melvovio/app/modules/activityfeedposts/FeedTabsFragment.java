/*
 * Hosts the activity feed and, unless the event's settings disable it, a leaderboard, as swipeable
 * tabs. onCreateView inflates the tab layout once and reuses it. onActivityCreated reads the event
 * id, builds the tab list, wires the pager to the tab strip and applies theme colors. Both child
 * fragments share this fragment's loadingDialog. A result code of 415 that comes back without data
 * is passed up to the host activity, together with a link to this launcher, and the activity is
 * then finished.
 */
package com.melvovio.app.modules.activityfeedposts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.fragments.TabItem;
import com.melvovio.app.utils.fragments.TabPagerAdapter;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.PagerSlidingTabStrip;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class FeedTabsFragment extends BaseFragment {

	/**
	 * Read from the arguments in onActivityCreated; it stays null before that call.
	 */
	String eventId;
	private boolean leaderboardEnabled = true;
	@Override
	public void onStart() {
		super.onStart();
		// Expects an arguments bundle; logs the view with the launcherid argument, or null if that
		// argument is absent.
		Analytics.tracker.logEvent("launcher", getArguments().getString("launcherid", null));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when code 415 arrives without data. It builds the intent itself, for example
		// "/launcherId:8" when launcherid is "8". When data is present, this fragment does nothing
		// with it.
		if(resultCode == 415 && data == null) {
			data = new Intent();
			data.putExtra("eventid", eventId);
			data.putExtra("linktomodule", "/launcherId:"+getArguments().getString("launcherid"));
			getActivity().setResult(415, data);
			getActivity().finish();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		eventId = getArguments().getString("eventid");
        ConfigRecord record = DatabaseHelper.getRecord("activityfeedsettings", "eventid", eventId);
		// A missing value or "0" keeps the leaderboard. Any other value, such as "1", removes its
		// tab.
		leaderboardEnabled = record.getTextOrDefault("disable_leaderboard", "0").equals("0");
		List<TabItem> tabitems = new ArrayList<>();

		// The feed tab comes first and is always present. It receives the shared loadingDialog and
		// dismisses it once the feed first updates.
		BaseFragment feedFragment = ActivityFeedFragment.newInstance(eventId, loadingDialog);
		feedFragment.lockTitle();
		tabitems.add(new TabItem(feedFragment, Localization.translateDeprecated(getActivity(),"activityfeed_label_activity_feed")));

		if(leaderboardEnabled) {
			BaseFragment leaderboardFragment = LeaderboardFragment.newInstance(eventId, loadingDialog);
			leaderboardFragment.lockTitle();
			tabitems.add(new TabItem(leaderboardFragment, Localization.translateDeprecated(getActivity(),"activityfeed_label_leadboard")));
		}

		// Uses the child fragment manager because the tab fragments are nested inside this
		// fragment.
		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(tabitems, getChildFragmentManager());
		final ViewPager pager = getView().findViewById(R.id.pager);
		pager.setAdapter(tabPagerAdapter);

		PagerSlidingTabStrip tabs = getView().findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new PageChangeListener(this, tabPagerAdapter));

		View tabsbar = getView().findViewById(R.id.tabscontainer);

		// With the leaderboard disabled there is only one tab, so the whole tab bar is hidden.
		if(tabitems.size() < 2) {
			tabsbar.setVisibility(View.GONE);
		}

		tabsbar.setBackgroundColor(ThemeColors.getColor("topTabBackgroundcolor"));
		tabs.setIndicatorColor(ThemeColors.getColor("topTabBackgroundcolorHigh"));
		tabs.setTextColor(ThemeColors.getColor("topTabTextColor"));
		// Runs AccessibilityRunnable on the tab bar 500 ms after setup.
		tabsbar.postDelayed(new AccessibilityRunnable(this, tabsbar), 500);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

		// Inflates once. On later calls the cached view is detached from its old parent and
		// isLoaded is set.
		if(contentView == null) {
			contentView = inflater .inflate(R.layout.fragment_tabs, container, false);
		}else {
			if (contentView.getParent() != null)
				((ViewGroup) contentView.getParent()).removeView(contentView);
			isLoaded = true;
		}
		return contentView;
	}

}
