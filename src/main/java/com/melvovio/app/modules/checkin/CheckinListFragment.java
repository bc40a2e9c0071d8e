/*
 * Shows one event's check-in screen: a header with three counters, an action-bar search box and a
 * list of attendees, each row with check-in and check-out buttons. Counters come from a
 * CheckinScanner built from the parenttype and parentid arguments. They are written on each
 * resume, and syncReceiver listens for a checkin_count_updated broadcast only between onResume and
 * onPause. Submitting a non-empty query starts a RegistrantSearchTask. loadAttendees fills the
 * list from tmp_registrant for the eventid argument. Row buttons call checkIn or checkOut on the
 * shared dataSource with the attendee's scan code.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.modules.checkin.CheckinData.CheckinCountTask;
import com.melvovio.app.modules.checkin.CheckinData.CheckinScanner;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ImageUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.Strings.Localization;
import com.melvovio.app.utils.Database.DatabaseHelper;
import com.melvovio.app.utils.registrantsearch.RegistrantSearchTask;
import com.melvovio.app.views.ActionBarHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

// This is a Checkin attendee list

public class CheckinListFragment extends AbstractListFragment implements ActionBarHelper.TextChangedListener
{
	/**
	 * Taken from the eventid argument in onActivityCreated; filters tmp_registrant and selects the
	 * checkinsettings row.
	 */
	private String eventId;
	private ActionBarHelper searchView;
	private CheckinAttendeeAdapter adapter;
	/**
	 * Stay null until onActivityCreated finds them, which is why updateCounts checks each one.
	 */
	private TextView inCountView, outCountView, totalCountView;
	/**
	 * True when the event's disablecheckout setting is anything but "0"; a missing value defaults
	 * to "0". When true, every row hides its check-out button.
	 */
	private boolean disableCheckout;
	/**
	 * Built once in onActivityCreated and shared by every row's click listeners.
	 */
	private CheckinScanner dataSource;

	/**
	 * Registered in onResume and unregistered in onPause, so it only receives while the fragment
	 * is resumed.
	 */
	private BroadcastReceiver syncReceiver = new CheckinCountReceiver(this);
	Handler handler2 = new Handler();
	Runnable refreshRunnable = new RefreshRunnable(this);

	/**
	 * True from the end of onResume until onPause.
	 */
	boolean resumed;

	public CheckinListFragment() {
		super();
	}

	/**
	 * Reads the three totals from a new CheckinScanner rather than dataSource, so it also works
	 * before onActivityCreated has run. The ints are turned into text with "" + value because
	 * TextView.setText(int) treats an int as a string resource id. For example, total 12 and
	 * checkedIn 7 show as "12" and "7".
	 */
	final void updateCounts() {
		final CheckinScanner data = new CheckinScanner(getActivity(), getArguments().getString("parenttype"), getArguments().getString("parentid"));
		final int total = data.getTotalCount();
		final int checkedOut = data.getCheckedOutCount();
		final int checkedIn = data.getCurrentlyInCount();
		if (totalCountView != null) totalCountView.setText("" + total);
		if (inCountView != null) inCountView.setText("" + checkedIn);
		if (outCountView != null) outCountView.setText("" + checkedOut);
	}

	final void loadAttendees() {

		// IFNULL keeps a missing first or last name from making the whole concatenation NULL;
		// firstname "Ann" with a NULL name gives "Ann ". %1$s is filled with the quote-escaped
		// event id.
		final String query = "SELECT id, IFNULL(firstname, '') || ' ' || IFNULL(name, '') AS name, imageurl, scancode FROM tmp_registrant WHERE eventid == '%1$s' ORDER BY firstname, name";

		// quotes are doubled so the id stays inside the SQL string literal
		final String safeEventId = eventId == null ? null : eventId.replace("'", "''");
		final List<DataRecord> attendees = DatabaseHelper.queryRecords(String.format(query, safeEventId));

		List<Object> attendeeItems = new ArrayList<>();
		for (final DataRecord attendee : attendees) {

			// The scan code becomes the attendee code passed to checkIn and checkOut. A missing
			// image url becomes "", which the adapter tests to choose between initials and a
			// picture.
			Attendee attendeeItem = new Attendee(attendee.getText("scancode"), attendee.getText("name"), null, null, attendee.getTextOrDefault("imageurl", ""));

			attendeeItems.add(attendeeItem);
		}

		// A new adapter replaces the old one on each call, so earlier results are dropped.
		adapter = new CheckinAttendeeAdapter(getActivity(), attendeeItems);
		setListAdapter(adapter);
		// The list is already set (empty) before the no-results alert appears.
		if(attendees.size()==0) {
			AlertDialogs.show(getActivity(), false,"",Localization.translateDeprecated(getActivity(),"inbox_error_no_results"));
		}
	}

	/**
	 * Placeholder shown before any search: a "start typing" prompt with a search image.
	 */
	private void showEmptyState() {
		Localization.setTextById(contentView, R.id.no_content_text, "checkin_label_start_typing");
		((ImageView) contentView.findViewById(R.id.no_content_img)).setImageResource(R.drawable.placeholder_search_contacts);
		contentView.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		final Context applicationContext = getHostContext();
		if (applicationContext != null) {
			applicationContext.unregisterReceiver(syncReceiver);
		}
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateCounts();
		// Local counts are shown first, then CheckinCountTask is started.
		new CheckinCountTask(getHostContext()).execute();

		final Context applicationContext = getHostContext();
		// The action is the package name plus ".checkin_count_updated", so only that exact action
		// reaches syncReceiver.
		if (applicationContext != null) {
			applicationContext.registerReceiver(syncReceiver, new IntentFilter(applicationContext.getPackageName()
					+ ".checkin_count_updated"));
		}

		resumed = true;
		// Handler() binds to the looper of the thread that built the fragment, so refreshRunnable
		// runs on that thread's queue.
		handler2.post(refreshRunnable);
	}

	@Override
	public void onQueryTextSubmit(final String newText) {
		// An empty submission restores the placeholder instead of searching.
		if (newText.equals(""))
			showEmptyState();
		else {
			contentView.findViewById(R.id.no_content).setVisibility(View.GONE);
			new RegistrantSearchTask(new SearchResultListener(this), getActivity()).execute(newText);
		}
	}

	@Override
	public void onTextChanged(final CharSequence text, final int count) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ContentTracker.track(this, ContentTracker.createContent("93", "list", null));

		dataSource = new CheckinScanner(getActivity(), getArguments().getString("parenttype"), getArguments().getString("parentid"));

		eventId = getArguments().getString("eventid");

		// Missing record values default to "0", which leaves check-out enabled.
		disableCheckout = !DatabaseHelper.getRecord("checkinsettings", "eventid", eventId).getTextOrDefault("disablecheckout", "0").equals("0");


		////// Load the counter

		Localization.setTextById(getView(), R.id.checkins_in_lbl, "checkin_label_currently_in");
		Localization.setTextById(getView(), R.id.checkins_total_lbl, "checkin_label_checked_in");
		Localization.setTextById(getView(), R.id.checkins_out_lbl, "checkin_label_checked_out");

		totalCountView = (TextView) getView().findViewById(R.id.checkins_total);
		inCountView = (TextView) getView().findViewById(R.id.checkins_in);
		outCountView = (TextView) getView().findViewById(R.id.checkins_out);

		Localization.setHintById(getView(), R.id.search_box, "general_label_search");

		getView().findViewById(R.id.checkins_counter_wrapper).setBackgroundColor(ThemeColors.getColor("actionbarBackgroundColor"));
		getView().findViewById(R.id.checkins_counter_border_1).setBackgroundColor(ThemeColors.getColor("actionbarContentColor"));
		getView().findViewById(R.id.checkins_counter_border_2).setBackgroundColor(ThemeColors.getColor("actionbarContentColor"));
		((TextView) getView().findViewById(R.id.checkins_in_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
		((TextView) getView().findViewById(R.id.checkins_total_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
		((TextView) getView().findViewById(R.id.checkins_out_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
		totalCountView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
		// The counter areas are looked up in the activity, not the fragment view. Each opens
		// another list through its own listener.
		getActivity().findViewById(R.id.checkins_total_ll).setOnClickListener(new CheckedInClickListener(this));
		inCountView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
		getActivity().findViewById(R.id.checkins_in_ll).setOnClickListener(new CurrentlyInClickListener(this));
		outCountView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
		getActivity().findViewById(R.id.checkins_out_ll).setOnClickListener(new CheckedOutClickListener(this));

		// Receivers kept in inherited fields; this class does not register them.
		offlineReceiver = new NoInternetMessageReceiver(this);
		onlineReceiver = new DismissMessageReceiver(this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// contentView survives view recreation. On reuse it is removed from its old parent,
		// because a view can only have one parent, and isLoaded marks it as already built.
		if(contentView==null)
			contentView = inflater.inflate(R.layout.registrant_listview, container, false);
		else {
			isLoaded = true;
			if (contentView.getParent() != null)
				((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showEmptyState();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item1) {
		// 44 is the id given to the refresh item in onCreateOptionsMenu; pressing it re-fetches
		// counts.
		if (item1.getItemId() == 44) {// Synchroniseren
			new CheckinCountTask(getHostContext()).execute();
		}
		return super.onOptionsItemSelected(item1);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		final MenuItem item1;
		// The two branches differ only in icon: the unsynced icon appears when any checkins row
		// has synced = "0". Both add item 44.
		final boolean hasUnsynced = DatabaseHelper.countRecords("checkins", "synced", "0") > 0;

		if (hasUnsynced) {
			item1 = menu.add(0, 44, 0, "refresh");
			item1.setIcon(R.drawable.navbar_sync_unsynceditems);
			item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			item1 = menu.add(0, 44, 0, "refresh");
			item1.setIcon(R.drawable.navbar_sync);
			item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		searchView = new ActionBarHelper(getHostContext(), this);
		searchView.setupMenu(menu, inflater);
		// Expanded straight away so the search field is open when the screen appears.
		menu.findItem(R.id.search).expandActionView();

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Check-in button of one row; forwards this listener and the clicked view to
	 * ScanFeedbackCallback.
	 */
	class CheckinClickListener implements View.OnClickListener {

		final CheckinListFragment owner = CheckinListFragment.this;
		private Attendee atendee;
		private View view;

		public CheckinClickListener(Attendee atendee, View view) {
			this.atendee = atendee;
			this.view = view;
		}

		@Override
		public void onClick(View clickedView) {

			dataSource.checkIn(atendee.getCode(), new ScanFeedbackCallback(this,clickedView));

		}

	}

	/**
	 * Check-out counterpart of CheckinClickListener, reporting through CheckoutFeedbackCallback.
	 */
	class CheckoutClickListener implements View.OnClickListener {

		final CheckinListFragment owner = CheckinListFragment.this;
		private Attendee attendee;
		View view;

		public CheckoutClickListener(Attendee attendee, View view) {
			this.attendee = attendee;
			this.view = view;
		}

		@Override
		public void onClick(final View clickedView) {
			dataSource.checkOut(attendee.getCode(), new CheckoutFeedbackCallback(this, clickedView));
		}
	}

	/**
	 * Keeps its own copy of the items; getCount and getItem read that copy.
	 */
	private class CheckinAttendeeAdapter extends ArrayAdapter<Object>{

		private List<Object> items = new ArrayList<>();
		private ImageUtils.ImageLoader imageLoader;

		public CheckinAttendeeAdapter(Context context, List<Object> objects) {

			super(context, 0, objects);
			items.addAll(objects);
			imageLoader = new ImageUtils.ImageLoader(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A recycled row is reused as is; styling is only applied when a row is freshly
			// inflated.
			if(view == null){
				view = LayoutInflater.from(getContext()).inflate(R.layout.cell_checkin_out, parent, false);
				ViewStyler.applyStyle((ViewGroup) view);
			}

			Attendee attendee = (Attendee) getItem(position);

			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			TextView initialView = (TextView) view.findViewById(R.id.initial);
			TextView nameView = (TextView) view.findViewById(R.id.text);
			TextView firstLine = (TextView) view.findViewById(R.id.sub1);
			View checkin = view.findViewById(R.id.checkin);
			View checkout = view.findViewById(R.id.checkout);

			if(disableCheckout)
				checkout.setVisibility(View.GONE);

			// No image url shows the upper-cased initials of the name instead of a picture.
			if(attendee.getImageUrl().equals("")) {
				initialView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				initialView.setText(TextFormatter.getInitials(attendee.getName()).toUpperCase());
			} else {
				initialView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(attendee.getImageUrl(), imageView);
			}

			nameView.setText(attendee.getName());
			firstLine.setVisibility(View.GONE);

			// New listeners are set on every bind, so a recycled row acts on the attendee it now
			// shows.
			checkin.setOnClickListener(new CheckinClickListener(attendee, view));
			checkout.setOnClickListener(new CheckoutClickListener(attendee, view));

			return view;
		}
	}
}
