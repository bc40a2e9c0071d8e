/*
 * Shows a scavenger hunt as a list: either the child groups of the current group, or the catalog
 * items in that group that carry a Scancode metadata value. onActivityCreated reads the groupid
 * and launcherid arguments, loads the launcher record, sets up the description, the one-time
 * splash and the scan button, then fills the list and checks for completion. A scanner result
 * arrives in onActivityResult. The code is checked against the group's scancodes and its scan
 * record, then the row is flashed, the scan is stored and completion is checked again. Scanned
 * codes live in a SharedPreferences file per group, which the adapter also reads to draw a checked
 * or trophy icon on each row.
 */
package com.melvovio.app.modules.scavengerhunt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.modules.Gallery;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScavengerHuntFragment extends AbstractListFragment {

	/**
	 * Only results with this request code are handled as scans; any other result goes to the
	 * superclass.
	 */
	private final int scanRequestCode = 650;
	/**
	 * ID of the info item added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private final int infoMenuId = 16;
	/**
	 * Set by loadCatalogItems when the group has child groups. It decides what a row click opens
	 * and is never set back to false.
	 */
	private boolean hasGroups;
	private DataRecord launcher;
	private String groupId;
	private ScavangerAdapter adapter;
	private String launcherId;

	/**
	 * Each scannable catalog row becomes an Attendee whose value is its scancode, which
	 * indexOfCode and getView match against. A missing name or value becomes "".
	 */
	private void showValueList(List<DataRecord> list) {
		List<Object> objects = new ArrayList<Object>();

		for(DataRecord dr : list)
			objects.add(new Attendee(dr.getText("id"), dr.getTextOrDefault("name", ""), dr.getTextOrDefault("value", ""), null, null));

		adapter = new ScavangerAdapter(getActivity(), objects);
		setListAdapter(adapter);
	}

	/**
	 * Group rows get a null value, so indexOfCode never matches them and getView always gives them
	 * the trophy icon.
	 */
	private void showGroupList(List<DataRecord> list) {
		List<Object> objects = new ArrayList<Object>();

		for(DataRecord dr : list) {
			objects.add(new Attendee(dr.getText("id"), dr.getText("name"), null, null, dr.getTextOrDefault("imageurl", "")));
			dr.hasValue("imageurl");
		}

		adapter = new ScavangerAdapter(getActivity(), objects);
		setListAdapter(adapter);
	}

	/**
	 * True only if the code exactly equals, case-sensitively, a Scancode or scancode metadata
	 * value of a catalog item in the current group. An empty result gives false.
	 */
	private boolean isValidScancode(String scancode) {
			String query = String.format("SELECT metavalues.value FROM metavalues " +
								"INNER JOIN catalog ON metavalues.parentType == 'catalog' AND metavalues.parentId = catalog.id " +
								"INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
								"WHERE LOWER(groupitems.itemtable) == 'catalog' AND groupitems.groupid == '%1$s' AND (metavalues.name == 'Scancode' OR metavalues.name == 'scancode')",
								groupId);

			for(DataRecord record : DatabaseHelper.rawQuery(query)) {
				String value = record.getText("value");
				if (value.equals(scancode))
					 return true;
			}

			return false;
	}

	/**
	 * Same lookup as isValidScancode, but a code already in this group's scan list returns false
	 * first, which leads to the already-scanned message.
	 */
	private boolean canScan(String scancode) {
		if(hasScanned(scancode))
			return false;

		String query = String.format("SELECT metavalues.value FROM metavalues " +
								"INNER JOIN catalog ON metavalues.parentType == 'catalog' AND metavalues.parentId = catalog.id " +
								"INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
								"WHERE LOWER(groupitems.itemtable) == 'catalog' AND groupitems.groupid == '%1$s' AND (metavalues.name == 'Scancode' OR metavalues.name == 'scancode')",
								groupId);

		for(DataRecord record : DatabaseHelper.rawQuery(query)) {
			String value = record.getText("value");

			if (value.equals(scancode))
				 return true;
		}

		return false;
	}

	private void showSplashScreenOnce() {
		// The file is named by the class alone, so the "first" flag is shared by every hunt and
		// group.
		SharedPreferences prefs = getActivity().getSharedPreferences(ScavengerHuntFragment.class.toString(), Context.MODE_PRIVATE);
		if(prefs.getBoolean("first", true) && launcher.hasValue("splashscreenurl")) {
			Intent intent = new Intent(getActivity(),Gallery.class);
			intent.putExtra("urls", launcher.getText("splashscreenurl"));
			intent.putExtra("showClose", true);
			startScreen(intent);
			// The flag is cleared only when a splash was actually shown; a launcher without
			// splashscreenurl leaves it true.
			prefs.edit().putBoolean("first", false).commit();
		}
	}

	/**
	 * isNested is set by onListItemClick when it opens a subgroup; top-level screens report
	 * "launcher".
	 */
	private String getSourceType() {
		boolean isNested = getArguments().getBoolean("isNested", false);
		return isNested ? "group" : "launcher";
	}

	/**
	 * When nested, this returns groupId and also logs a "group" analytics event on every call.
	 * Otherwise it returns the launcherid argument, or null.
	 */
	private String getSourceId() {
		boolean isNested = getArguments().getBoolean("isNested", false);
		String sourceId;

		if(isNested) {
			sourceId = groupId;
			Analytics.tracker.track("group", sourceId);
		} else
			sourceId = getArguments().getString("launcherid", null);

		return sourceId;
	}

	// Scanned codes are stored per group as a comma-separated list.
	private SharedPreferences getScanPrefs() {
		// Appending groupId gives each group its own file, so scans in one group never count
		// toward another.
		return getActivity().getSharedPreferences(ScavengerHuntFragment.class.toString() + groupId, Context.MODE_PRIVATE);
	}

	/**
	 * The hunt is complete when the number of stored scans equals the number of rows. For example,
	 * "" becomes ",A" and then ",A,B", which splits to ["", "A", "B"]; removing "" leaves 2, so a
	 * two-row list is complete. The message shows whenever this holds, including on reopening.
	 */
	private void checkCompletion() {
		SharedPreferences prefs = getScanPrefs();
		String scanset = prefs.getString("scans", "");
		boolean completed = prefs.getBoolean("isScavengerHuntCompleted", false);

		List<String> scans = new ArrayList<String>(Arrays.asList(scanset.split(",")));
		scans.remove("");

		// The scavengerhunt record for this launcher holds the congratulations URL or text.
		DataRecord record = DatabaseHelper.findRecord("scavengerhunt", "launcherid", launcherId);

		if(scans.size() == adapter.getCount()) {
			if(record.hasValue("congratulationsurl")) {
				Intent intent = new Intent();
				String url = record.getText("congratulationsurl");
				// Appends appid and deviceid with "&" if the URL already has a "?", and with "?"
				// otherwise.
				intent.putExtra("url", url + (url.contains("?") ? "&" : "?") + "appid=" + AppConfig.appId + "&deviceid=" + DeviceInfo.getDeviceId(getActivity()));
				Navigator.navigate(getActivity(), intent, Navigator.WEB, "");
			}
			else if(record.hasValue("congratulationstext"))
				AlertDialogs.show(getActivity(), false, "", record.getText("congratulationstext"));

			// This persistent flag makes the completion event tracked once per group, even though
			// the message repeats.
			if (!completed) {
				prefs.edit().putBoolean("isScavengerHuntCompleted", true).commit();
				Analytics.tracker.track("scavengerhuntcomplete", getSourceType(), getSourceId(), groupId);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.tracker.track(getSourceType(), getSourceId());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are the Attendee objects built by showGroupList or showValueList.
		Attendee item = (Attendee)(l.getItemAtPosition(position));
		Intent intent;

		// In group mode the id is a group id and opens a nested screen titled with the group name;
		// otherwise it opens the catalog item detail.
		if(hasGroups) {
			intent = new Intent();
			intent.putExtra("groupid", item.getId());
			intent.putExtra("isNested", true);
			Navigator.navigate(getActivity(), intent, Navigator.GROUP, item.getName());
		}
		else {
			intent = new Intent();
			intent.putExtra("id", item.getId());
			Navigator.navigate(getActivity(), intent, Navigator.CATALOG, Localization.translateDeprecated(getActivity(), "catalog_title_detail"));
		}
	}

	// Expand the groups or return the list of items.
	public void loadCatalogItems() {
		// Adding 0 to order_value makes SQLite sort it numerically, descending, with ties broken
		// by name ignoring case.
		List<DataRecord> groups = DatabaseHelper.queryTable("groups", "parentid", groupId, "order_value +0 DESC, name COLLATE NOCASE");

		if(groups.size() > 0) {
			hasGroups = true;
			showGroupList(groups);
		}
		else {
			String query = String.format("SELECT catalog.*, metavalues.value FROM catalog " +
			  			"INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
						"INNER JOIN metavalues ON metavalues.parentType == 'catalog' AND metavalues.parentId = catalog.id " +
						"WHERE LOWER(groupitems.itemtable) == 'catalog' AND groupitems.groupid == '%1$s' AND (metavalues.name == 'Scancode' OR metavalues.name == 'scancode') " +
						"ORDER BY catalog.order_value +0 DESC, catalog.name COLLATE NOCASE",
						groupId);

			showValueList(DatabaseHelper.rawQuery(query));
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if(item.getItemId() == infoMenuId) {
			// Reloads the launcher before reading splashscreenurl; the item exists only when that
			// value was present at menu creation.
			launcher = DatabaseHelper.findRecord("launchers", "id", launcherId);
			Intent intent = new Intent(getActivity(),Gallery.class);
			intent.putExtra("urls", launcher.getText("splashscreenurl"));
			intent.putExtra("showClose", true);
			startScreen(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Flashes the row for this scancode green. It returns quietly when no row has the code or the
	 * row is scrolled off-screen.
	 */
	public void highlightScanned(String scancode) {
		int index = adapter.indexOfCode(scancode);

		if(index == -1) return;

		final View v = adapter.getVisibleChild(index);

		if(v == null) return;

		v.post(new Runnable() {
			private int count;
			private boolean value;

			@Override
			public void run() {
				// count is tested before it increments, so runs 0 to 7 toggle and the ninth run
				// stops. Eight toggles 125 ms apart give four green flashes over about one second,
				// and the last toggle sets value false, clearing the filter.
				if(count++ == 8)
					return;

				value = !value;
				// Multiplying by 0xFF00FF00 keeps only the green channel of the background.
				ColorFilter colorFilter = (value ? new LightingColorFilter(0xFF00FF00, 1) : null);
				v.getBackground().setColorFilter(colorFilter);

				v.postDelayed(this, 125);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to be called, so the info item can appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ContentTracker.trackScreen(this, ContentTracker.buildTrackingId("92", "list", null));

		groupId = getArguments().getString("groupid");
		launcherId = getArguments().getString("launcherid");
		// This launcher record is later read by showSplashScreenOnce and recordScan.
		launcher = DatabaseHelper.findRecord("launchers", "id", launcherId);

		TextView textView = (TextView) getView().findViewById(R.id.description);
		if(launcher.hasValue("description"))
			textView.setText(launcher.getText("description"));
		else
			textView.setVisibility(View.GONE);

		showSplashScreenOnce();

		ImageView showCodeIcon = ((ImageView)getView().findViewById(R.id.add_button));
		showCodeIcon.setVisibility(View.VISIBLE);

		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(ThemeColors.getColor("navbarColor"));
		// Only on a white navbar is the QR icon swapped for one tinted with navigationColor;
		// otherwise the layout's icon stays.
		if(ThemeColors.getColor("navbarColor") == Color.WHITE)
			showCodeIcon.setImageDrawable(ViewStyler.getTintedDrawable(getActivity(), R.drawable.icon_qr, ThemeColors.getColor("navigationColor")));
		showCodeIcon.setBackgroundDrawable(circle);
		showCodeIcon.setContentDescription(Localization.translateDeprecated(getContext(), "general_action_scan"));

		showCodeIcon.setOnClickListener(new AddButtonListener(this));
		// Must run before checkCompletion, which compares against adapter.getCount().
		loadCatalogItems();
		checkCompletion();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept and reused. On reuse it is detached from its old parent first,
		// because a view can have only one parent.
		if(DeviceUtils.isNull(contentView)) {
			contentView = inflater.inflate(R.layout.fragment_scavenger_hunt, container, false);
		}
		else {
		    isLoaded = true;
			if (contentView.getParent() != null)
				((ViewGroup)contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	/**
	 * Commas are stripped so a code cannot break up the comma-separated list. The row index is
	 * found with the unstripped code, to log that catalog item's id with the launcher's eventid.
	 */
	private void recordScan(String scancode) {
		SharedPreferences prefs = getScanPrefs();
		String scanset = prefs.getString("scans", "");

		prefs.edit().putString("scans", scanset + "," + scancode.replace(",", "")).commit();

		int index = adapter.indexOfCode(scancode);
		Attendee item = (Attendee) adapter.getItem(index);

		ScanLogger.logScan(getActivity(), launcher.getText("eventid"), item.getId());
	}

	 private boolean hasScanned(String scancode) {
		// Strips commas as recordScan does, so stored and queried forms match. An empty store
		// splits to [""], which leaves an empty list once "" is removed.
		scancode = scancode.replace(",", "");

		SharedPreferences prefs = getScanPrefs();
		String scanset = prefs.getString("scans", "");

		List<String> scans = new ArrayList<String>(Arrays.asList(scanset.split(",")));
		scans.remove("");

		return scans.contains(scancode);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reads launcherId and launcher from the arguments itself, so building the menu does not
		// depend on fields set elsewhere.
		launcherId = getArguments().getString("launcherid");
		launcher = DatabaseHelper.findRecord("launchers", "id", launcherId);
		super.onCreateOptionsMenu(menu, inflater);

		if(launcher.hasValue("splashscreenurl")) {
			MenuItem item = menu.add(Menu.NONE,  infoMenuId, Menu.NONE, Localization.translateDeprecated(getActivity(), "scavengerhunt_action_info"));

			item.setIcon(ViewStyler.getTintedDrawable(getActivity(), R.drawable.icon_question_nav, ThemeColors.getColor("navigationColor")));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	/**
	 * Inner class that uses the fragment's ListView and its hasScanned.
	 */
	private class ScavangerAdapter extends ArrayAdapter<Object> {

		public ScavangerAdapter(Context context, List<Object> items) {
			super(context, 0, items);
		}

		/**
		 * Maps an adapter position to a ListView child. With first = 5 and childCount 4, rows 5 to
		 * 8 are visible, and position 7 gives child 2.
		 */
		public View getVisibleChild(int position){
			int first = getListView().getFirstVisiblePosition();
			int last = first + getListView().getChildCount() - 1;

			if (position < first || position > last)
				return null;
			else
				return getListView().getChildAt(position - first);
		}

		/**
		 * Linear search that returns the first row whose value equals the code, or -1. Group rows
		 * have a null value and are skipped.
		 */
		public int indexOfCode(String code) {
			int len = getCount();

			for(int index = 0; index < len; index++) {
				Attendee item = (Attendee)getItem(index);
				if(item.getValue() != null && item.getValue().equals(code))
					return index;

			}

			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Attendee item = (Attendee)getItem(position);

			// Inflates only when no recycled row is given; every field is reset below, so reused
			// rows show no stale state.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_tcobject_square, parent, false);

			TextView lblName = (TextView)convertView.findViewById(R.id.text);
			TextView lblSub1 = (TextView)convertView.findViewById(R.id.sub1);
			TextView lblSub2 = (TextView)convertView.findViewById(R.id.sub2);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			lblName.setText(item.getName());
			lblSub1 .setVisibility(View.GONE);
			lblSub2 .setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);

			// Reads the scan prefs each time a row is bound, so icons follow recordScan whenever
			// the list redraws.
			if(item.getValue() != null && hasScanned(item.getValue()))
				icon.setImageResource(R.drawable.scavenger_checked);
			else
				icon.setImageResource(R.drawable.scavenger_throphy);

			return convertView;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every scanner result is tracked, even rejected ones. An unknown code shows the
		// no-results toast, an already recorded code shows the already-scanned toast, and
		// otherwise the row is flashed, the scan recorded and completion checked.
		if (requestCode == scanRequestCode) {
            if (data != null) {
				String code = data.getStringExtra("SCAN_RESULT");

				Analytics.tracker.track("scannedscavengerhunt", getSourceType(), getSourceId(), code);

				// Is the code relevant?
				if(isValidScancode(code)) {

					// Can the user scan this?
					if(canScan(code)) {
						highlightScanned(code);
						recordScan(code);
						// Must follow recordScan so the newly committed code is counted.
						checkCompletion();
					}
					else
						Toast.makeText(getActivity(), Localization.translateDeprecated(getActivity(), "scavengerhunt_label_already_scanned"), Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(getActivity(), Localization.translateDeprecated(getActivity(), "scavengerhunt_label_no_results_for_this_code"), Toast.LENGTH_SHORT).show();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
	}

}
