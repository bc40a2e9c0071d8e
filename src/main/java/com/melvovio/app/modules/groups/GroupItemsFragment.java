/*
 * Shows the contents of one group as a list: either the subgroups and items filed under a parent
 * group, or the groups an item belongs to, with premium entries on top. onActivityCreated reads
 * the mode and id from the fragment arguments. It then builds SQLite query text with the
 * build*Query methods, turns the rows into list objects through ListHelper, and picks an adapter
 * and cell layout from the first entry's key prefix. Each row's id is a "module:id" key that
 * onListItemClick splits to choose a Navigator screen. The options menu can add an exhibitors
 * shortcut, and a floorplan entry when the group holds exhibitors with map positions.
 */
package com.melvovio.app.modules.groups;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.Attendee.TCListObjectAdapter;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ListHelper;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupItemsFragment extends AbstractListFragment {

	String itemId;
	private final int exhibitorMenuId = 3231;
	private final int floorplanMenuId = 49843;
	/**
	 * Either "parentid" (list what is inside group itemId) or a groupitems.itemtable value (list
	 * the groups that item itemId is filed in); every query builder branches on it.
	 */
	private String listType;
	private String eventId;
	private boolean showExhibitorMenu;


	/**
	 * Selects the same seven columns as the item queries (id, text, sub1, sub2, img, order_value,
	 * premium) so the results can be joined with UNION; ids get the "group:" prefix that
	 * onListItemClick splits on.
	 */
	private String buildGroupsQuery(){
		String sql;

		if(listType.equals("parentid")){
			sql = "SELECT 'group:' || id AS id, name AS text, '' AS sub1, '' AS sub2, imageurl AS img, order_value +0 AS order_value, '' AS premium FROM groups WHERE parentid == '" + escapeLiteral(itemId) + "' ";
		} else{
			sql = "SELECT 'group:' || groups.id AS id, groups.name AS text, '' AS sub1, '' AS sub2, groups.imageurl AS img, order_value +0 AS order_value, '' AS premium FROM groups INNER JOIN groupitems ON groupitems.groupid == groups.id AND groupitems.itemtable == '"+ escapeLiteral(listType) +"' AND groupitems.itemid == '" + escapeLiteral(itemId) + "' ";
		}
		return sql;
	}

	/**
	 * Doubles single quotes so a value stays inside its SQL string literal, e.g. O'Neil becomes
	 * O''Neil.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns an empty string unless listType is "parentid".
	 */
	private String buildAllItemsQuery(){
		String base = "";
		if(listType.equals("parentid")){
			String allItems =
				buildItemQuery("exhibitors", "exhibitor", "name", "booth", "", "imageurl", itemId);
				allItems+= " UNION ";
				allItems+= buildItemQuery("catalog", "catalog", "name", "", "", "imageurl", itemId);
				allItems+= " UNION ";
				allItems+= buildItemQuery("speakers", "speaker", "name", "", "", "imageurl", itemId);
				allItems+= " UNION ";
				allItems+= buildItemQuery("attendees", "attendees", "firstname || ' ' || attendees.name", "company", "", "imageurl", itemId);

			base = allItems;
			// In a compound query this ORDER BY sorts the whole UNION: highest numeric order_value
			// first, then by text. loadList appends COLLATE NOCASE right after "text", so ties
			// sort case-insensitively.
			base+= " ORDER BY order_value +0 DESC, text";
		}
		return base;
	}

	/**
	 * Uses the INNER JOIN variant, so only rows with a matching premium entry come back. Speakers
	 * are not queried here, and no ORDER BY is added.
	 */
	private String buildPremiumItemsQuery(){
		String base = "";

		if(listType.equals("parentid")){
			String allItems =
				buildItemQueryWithPremium("exhibitors", "exhibitor", "name", "booth", "", "imageurl", itemId, true);
				allItems+= " UNION ";
				allItems+= buildItemQueryWithPremium("catalog", "catalog", "name", "", "", "imageurl", itemId, true);
				allItems+= " UNION ";
				allItems+= buildItemQueryWithPremium("attendees", "attendees", "firstname || ' ' || attendees.name", "company", "", "imageurl", itemId, true);

			base = allItems;
		}
		return base;
	}

	
	/**
	 * Decides whether the adapter gets a placeholder image; it returns true when at least one
	 * listed group or item has a non-empty imageurl.
	 */
	private boolean hasItemsWithImages(){
		String query;
		if(listType.equals("parentid")){
			// UNION drops repeated count rows, e.g. 3, 3, 0, 0 collapses to 3 and 0, so SUM can be
			// below the true total. It is still nonzero exactly when any count is nonzero, which
			// is all the check at the end needs.
			query = String.format("SELECT SUM(num) AS total FROM (SELECT COUNT(groups.imageurl) AS num FROM groups WHERE parentid = '%1$s' AND imageurl IS NOT NULL AND imageurl != '' " +
					"UNION " +
					"SELECT COUNT(catalog.imageurl) AS num FROM catalog INNER JOIN groupitems ON catalog.id = groupitems.itemid WHERE " +
					" groupitems.groupid = '%1$s' AND imageurl IS NOT NULL AND imageurl != '' " +
					"UNION " +
					"SELECT COUNT(exhibitors.imageurl) AS num FROM exhibitors INNER JOIN groupitems ON exhibitors.id = groupitems.itemid WHERE " +
					" groupitems.groupid = '%1$s' AND imageurl IS NOT NULL AND imageurl != '' " +
					"UNION " +
					"SELECT COUNT(attendees.imageurl) AS num FROM attendees INNER JOIN groupitems ON attendees.id = groupitems.itemid WHERE " +
					" groupitems.groupid = '%1$s' AND imageurl IS NOT NULL AND imageurl != '')", escapeLiteral(itemId));
		} else{
			query = String.format("SELECT COUNT(groups.imageurl) AS total FROM groups INNER JOIN groupitems ON groupitems.groupid == groups.id AND groupitems.itemid == '%1$s' " +
					"WHERE imageurl IS NOT NULL AND imageurl != ''", escapeLiteral(itemId));
		}

		List<DataRecord> result = DatabaseHelper.query(query);

		// An aggregate query always yields one row, so get(0) has a row to read; any total other
		// than "0" means some image exists.
		return !result.get(0).getText("total").equals("0");
	}

	/**
	 * Runs once from onActivityCreated, after the argument fields are set, because every query
	 * builder reads listType and itemId.
	 */
	private void loadList() {

		// Premium rows are read with the "premium" column, so they carry the premium title; the
		// main list passes null there.
		ArrayList<Object> premium = ListHelper.createList(buildPremiumItemsQuery(), new ListHelper.TCListHelperObject("text", "sub1", "sub2", "premium", "img", false, null), false);
		ArrayList<Object> objects = ListHelper.createList(StringUtils.join(" UNION ", buildGroupsQuery(), buildAllItemsQuery()) + " COLLATE NOCASE", new ListHelper.TCListHelperObject("text", "sub1", "sub2", null, "img", false, null), true);

		ArrayList<Object> objectsWithAds = new ArrayList<Object>();

		// Add PremiumHeader fake item
		if (premium.size() > 0) {
			Object object = premium.get(0);
			if (object.getClass() == DataRecord.class) {
				objectsWithAds.add(((DataRecord) object).getText("premium"));
			}

			// The premium block goes first: a header string taken from the first premium row's
			// title, then the premium rows, then the regular list.
			objectsWithAds.addAll(premium);
		}
		objectsWithAds.addAll(objects);
		// The first Attendee's key prefix picks the layout: a first key of "exhibitor:42" gives
		// "exhibitor". A first key like "group:7" matches no branch and keeps the default adapter.
		String itemType = "";
		for (Object o : objectsWithAds) {
			if (o instanceof Attendee) {
				itemType = ((Attendee) o).getKey().split(":")[0];
				break;
			}
		}

		// 0 is passed instead of a placeholder drawable when hasItemsWithImages finds no image in
		// the listed data.
		TCListObjectAdapter adapter = new TCListObjectAdapter(getActivity(), objectsWithAds,
				hasItemsWithImages() ? com.melvovio.questsoftwareevents300001293.R.drawable.l_def_exhibitors : 0, true, true);
		if (itemType.equalsIgnoreCase("exhibitor")) {
			adapter.setItemLayout(com.melvovio.questsoftwareevents300001293.R.layout.cell_tcobject_rectangle);
		} else if (itemType.equalsIgnoreCase("catalog")) {
			// Catalog lists get a new adapter with their own placeholder, square cells and a false
			// final flag, instead of the one built above.
			adapter = new TCListObjectAdapter(getActivity(), objectsWithAds,
					hasItemsWithImages() ? com.melvovio.questsoftwareevents300001293.R.drawable.catalog_placeholder : 0, true, false);
			adapter.setItemLayout(com.melvovio.questsoftwareevents300001293.R.layout.cell_tcobject_square);
			// With a single catalog entry, the posted FirstItemClicker opens that entry right
			// away. The catalog branch of onListItemClick then finishes this activity, since the
			// list has only one row.
			if (1 == objectsWithAds.size()) {
				new Handler().post(new FirstItemClicker(this));
			}
		} else if (itemType.equals("attendees")) {
			adapter = new TCListObjectAdapter(getActivity(), objectsWithAds, com.melvovio.questsoftwareevents300001293.R.drawable.icon_attendee, true, true);
		}

		setListAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// "group" mode is tracked with the item id; every other mode reports the launcherid
		// argument, which may be null.
		if(listType.equals("group")){
			Analytics.tracker.trackEvent("group", itemId);
		}else {
			Analytics.tracker.trackEvent("launcher", getArguments().getString("launcherid", null));
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Only Attendee rows react; the premium header string and other objects are ignored.
		Object o = l.getItemAtPosition(position);
		if (o instanceof Attendee) {
			Attendee attendee = (Attendee) o;
			// Keys are built as "prefix:" || id by the queries, so index 0 is the module and index
			// 1 the row id.
			String[] splitted = attendee.getKey().split(":");
			String module = splitted[0];

			String itemId = splitted[1];

			if(module.equals("group")){
				Intent i = new Intent();
				// Opening a subgroup passes "type" "parentid" and "typeid", the same argument keys
				// onActivityCreated reads, so the next screen lists that group's contents.
				i.putExtra("type", "parentid");
				i.putExtra("typeid", itemId);
				i.putExtra("eventid", eventId);


				DataRecord record = DatabaseHelper.queryFirst("groups", "id", itemId);
				if(record.hasValue("loggingpath")){
					i.putExtra("loggingpath", record.getText("loggingpath"));
				}

				Navigator.open(getActivity(), i, Navigator.GROUP, attendee.getTitle());
			}

			if (module.equals("exhibitor")) {
				Intent i = new Intent();
				i.putExtra("id", itemId);
				Navigator.open(getActivity(), i, Navigator.EXHIBITOR, Localization.translateDeprecated(getActivity(), "exhibitor_title_detail"));
			} else if (module.equals("catalog")) {
				Intent i = new Intent();
				i.putExtra("id", itemId);
				Navigator.open(getActivity(), i, Navigator.CATALOG, Localization.translateDeprecated(getActivity(), "catalog_title_detail"));
				// A one-row catalog list was only a pass-through, so the activity is closed once
				// the detail is open.
				if (1 == l.getCount()) {
					getActivity().finish();
				}
			} else if (module.equals("speaker")) {
				Intent i = new Intent();
				i.putExtra("id", itemId);
				Navigator.open(getActivity(), i, Navigator.SPEAKER, Localization.translateDeprecated(getActivity(), "speaker_title_detail"));
			} else if(module.equals("places")) {
				Intent i = new Intent();
				i.putExtra("id", itemId);
				Navigator.open(getActivity(), i, Navigator.PLACE, Localization.translateDeprecated(getActivity(), "place_title_detail"));
			} else if(module.equals("attendees")) {
				Intent i = new Intent();
				i.putExtra("id", itemId);
				Navigator.open(getActivity(), i, Navigator.ATTENDEE_DETAIL, Localization.translateDeprecated(getActivity(), "attendee_title_detail"));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == exhibitorMenuId) {

			// The launcher row whose moduletypeid is "2" supplies the event id and title; the menu
			// title in onCreateOptionsMenu comes from the same row.
			DataRecord exhibitors_module = DatabaseHelper.queryFirst("launchers", "moduletypeid", "2");
			Intent i = new Intent();
			i.putExtra("eventid", exhibitors_module.getText("eventid"));
			Navigator.open(getActivity(), i, Navigator.LAUNCHER, exhibitors_module.getText("title"));
		}

		if(item.getItemId() == floorplanMenuId){

			// Collects the distinct maps that hold this group's exhibitors with non-zero x1 and y1
			// coordinates, the same filter onCreateOptionsMenu uses to decide whether to show this
			// entry.
			List<DataRecord> maps = DatabaseHelper.query(String.format("SELECT DISTINCT(mapid) FROM groupitems " +
					"INNER JOIN exhibitors ON exhibitors.id == groupitems.itemid AND groupitems.itemtable == 'exhibitor' " +
					"WHERE exhibitors.x1 != 0 AND exhibitors.y1 != 0 AND groupitems.groupid == '%1$s'", escapeLiteral(itemId)));

			// Several maps open the group floorplan screen, exactly one opens that map directly,
			// and zero opens nothing.
			if(maps.size() > 1){


				Intent i = new Intent();
				i.putExtra("groupid", itemId);
				i.putExtra("eventid", eventId);
				Navigator.open(getActivity(), i, Navigator.FLOORPLAN_GROUP, this.getTitle());
			}else if( maps.size() == 1){

				Intent i = new Intent();
				i.putExtra("groupid", new GroupIdExtra(this));
				i.putExtra("mapid", maps.get(0).getText("mapid"));
				i.putExtra("eventid", eventId);
				Navigator.open(getActivity(), i, Navigator.FLOORPLAN_MAP, this.getTitle());
			}

		}


		// Reached for every item, including the two custom ids handled above.
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turning on options-menu callbacks before super.onCreate lets onCreateOptionsMenu and
		// onOptionsItemSelected run for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();

		// Missing arguments fall back to "parentid" mode with group id "0"; eventId stays null
		// when absent.
		listType = bundle.getString("type", "parentid");
		itemId = bundle.getString("typeid", "0");
		eventId = bundle.getString("eventid");
		showExhibitorMenu =  bundle.getBoolean("showExhiMenu", false);

		ContentTracker.track(this, ContentTracker.buildParams("2", "list", null));
		// Must come after the fields above are assigned, since loadList and the queries it builds
		// read them.
		loadList();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		ActionBarHelper barHelper = new ActionBarHelper(this);
		barHelper.populateMenu(menu, inflater);
		
		// The exhibitors shortcut appears only when the "showExhiMenu" argument is true.
		if(showExhibitorMenu){
		
			String title = "";
			DataRecord exhibitors_module = DatabaseHelper.queryFirst("launchers", "moduletypeid", "2");
			title = exhibitors_module.getText("title", "");
	
			MenuItem exhibitor = menu.add(Menu.NONE, exhibitorMenuId, 0, title);
			exhibitor.setIcon(ViewStyler.tintIcon(getActivity(), com.melvovio.questsoftwareevents300001293.R.drawable.icon_exhibitors, ThemeColors.getColor("navigationColor")));
	
			exhibitor.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
		if(listType.equals("parentid")){

			List<DataRecord> result = DatabaseHelper.query(String.format("SELECT COUNT(*) AS count FROM groupitems " +
					"INNER JOIN exhibitors ON exhibitors.id == groupitems.itemid AND groupitems.itemtable == 'exhibitor' " +
					"WHERE exhibitors.x1 != 0 AND exhibitors.y1 != 0 AND groupitems.groupid == '%1$s' ", escapeLiteral(itemId)));
			// The floorplan item is added only when at least one exhibitor in this group has
			// non-zero x1 and y1 coordinates.
			if(!result.get(0).getText("count").equals("0")){

				DataRecord floor_maps = DatabaseHelper.queryFirst("launchers", "moduletypeid", "72");

				// Falls back to the launcher with moduletypeid "5" when the one with "72" has no
				// title.
				if(!floor_maps.hasValue("title")){
					floor_maps = DatabaseHelper.queryFirst("launchers", "moduletypeid", "5");
				}

				MenuItem exhibitor = menu.add(Menu.NONE, floorplanMenuId, 0, Localization.translateDeprecated(getActivity(),"group_action_show_on")+" "+floor_maps.getText("title"));
				exhibitor.setIcon(ViewStyler.tintIcon(getActivity(), com.melvovio.questsoftwareevents300001293.R.drawable.icon_floorplan, ThemeColors.getColor("navigationColor")));
				exhibitor.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier creation is reused, so the loaded list survives recreation.
		if (contentView == null) {
			contentView = inflater.inflate(com.melvovio.questsoftwareevents300001293.R.layout.listview, container, false);
		} else {
			// A View can have only one parent, so the reused view is detached from its old
			// container before it is returned to the new one.
			if (contentView.getParent() != null)
				((ViewGroup) contentView.getParent()).removeView(contentView);
			isLoaded = true;
		}
		return contentView;
	}

	private String buildItemQuery(String table, String itemTable, String name, String subtitle1, String subtitle2, String image, String groupid){
		return buildItemQueryWithPremium(table, itemTable, name, subtitle1, subtitle2, image, groupid, false);
	}

	/**
	 * Builds one item SELECT for a format string. %1$s is the table, %2$s the key prefix and
	 * itemtable value, %3$s to %6$s the column expressions, and %7$s the escaped group id. An
	 * empty column argument becomes a '' literal so every branch keeps the same columns.
	 */
	private String buildItemQueryWithPremium(String table, String itemTable, String name, String subtitle1, String subtitle2, String image, String groupid, boolean premium){
		String base = "SELECT '%2$s:' || %1$s.id AS id";
		
		if(!name.equals("")){
			// The table prefix applies only to the start of the expression: "firstname || ' ' ||
			// attendees.name" becomes "attendees.firstname || ' ' || attendees.name".
			base+= ", %1$s.%3$s AS text";
		}else{
			base+= ", '' AS text";
		}
		
		if(!subtitle1.equals("")){
			base+= ", %1$s.%4$s AS sub1";
		}else{
			base+= ", '' AS sub1";
		}
		
		if(!subtitle2.equals("")){
			base+= ", %1$s.%5$s AS sub2";
		}else{
			base+= ", '' AS sub2";
		}
		
		if(!image.equals("")){
			base+= ", %1$s.%6$s AS img";
		}else{
			base+= ", '' AS img";
		}
		// When no premium row matches, premium.title is NULL, and the CASE turns it into '' so the
		// premium column is never NULL.
		base+=", order_value +0 AS order_value, CASE WHEN premium.title IS NULL THEN '' ELSE premium.title END AS premium FROM groupitems ";

		base+= "INNER JOIN %1$s ON %1$s.id == groupitems.itemid AND LOWER(groupitems.itemtable) == '%2$s' ";

		// With premium set, the INNER JOIN keeps only items that have a premium entry; otherwise
		// the LEFT OUTER JOIN keeps every item. In "parentid" mode, premium entries count only if
		// their groupid is this group, '0' or NULL.
		if (premium) {
			if (listType.equals("parentid")) {
				base +=
						"INNER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' AND (premium.groupid == '%7$s' OR premium.groupid == '0' OR premium.groupid IS NULL) ";
			} else {
				base += "INNER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' ";
			}
		} else{
			if (listType.equals("parentid")) {
				base +=
						"LEFT OUTER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' AND (premium.groupid == '%7$s' OR premium.groupid == '0' OR premium.groupid IS NULL)";
			} else {
				base += "LEFT OUTER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' ";
			}
		}
		base+="WHERE groupitems.groupid == '%7$s'";

		// Only groupid is escaped; the other arguments are written into the SQL as given, so
		// callers pass table and column names here. For example, "speakers", "speaker", "name" and
		// group "5" give "SELECT 'speaker:' || speakers.id AS id, speakers.name AS text, ... WHERE
		// groupitems.groupid == '5'".
		return String.format(base, table, itemTable, name, subtitle1, subtitle2, image, escapeLiteral(groupid));
	}
}
