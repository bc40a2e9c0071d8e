/*
 * A list screen for choosing meeting invitees for one event. It reads the event id, a comma-joined
 * string of preselected ids and an optional SendInvites callback from its arguments. It lists
 * attendees from the local attendees table, each with a check box, and tapping a row toggles that
 * id in selectedIds. For events with online attendees the list starts empty under a "start typing"
 * prompt, and the search view fills the table through InviteesSearchListener and
 * AttendeeSearchTask. On back navigation it delivers the selection as an activity result and, when
 * given, to the callback.
 */
package com.melvovio.app.modules.meetingrequest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.views.ActionBarHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InviteesFragment extends AbstractListFragment {
	/**
	 * AttendeeSearchTask sends message 1 here after each online search.
	 */
	Handler handler4 = new NotificationViewHolder(this);

	/**
	 * Id of the Done menu item added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	final private int doneMenuId = 584;
	/**
	 * Ids currently checked. The adapter renders from this list, and it is joined back with commas
	 * only when the user confirms.
	 */
	ArrayList<String> selectedIds = new ArrayList<String>();

	String eventId;
	String inviteeIds;
	/**
	 * Set only by the Done item; it decides between an OK and a cancelled result when leaving.
	 */
	private boolean confirmed;

	private ActionBarHelper searchHelper;
	private InviteesFragment.SendInvites invitesListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onCreateView sets isLoaded when it reuses a kept view, so arguments are not re-read and
		// the list is not rebuilt over the current selection.
		if (isLoaded) {
			return;
		}

		eventId = getArguments().getString("eventid");
		inviteeIds = getArguments().getString("invitees");
		// The callback travels inside the arguments bundle, which is why SendInvites extends
		// Serializable.
		invitesListener = (InviteesFragment.SendInvites) getArguments().get("interface");
		// For example "7,9" gives ["7","9"]. An empty string gives an empty list, because
		// TextUtils.split returns no elements for empty text.
		selectedIds = new ArrayList<String>(Arrays.asList(TextUtils.split(inviteeIds, ",")));

		// Online events have no local data before a search, so only the prompt is shown and
		// nothing is queried.
		if (ModuleNames.usesOnlineAttendees(eventId)) {
			getRootView().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
			getRootView().findViewById(R.id.emptyimg).setVisibility(View.GONE);
			((TextView) getRootView().findViewById(R.id.empty)).setText(Localization.translateDeprecated(getActivity(), "attendees_label_start_typing"));
			((TextView) getRootView().findViewById(R.id.empty)).setTextSize(30);
		}
		else {
			loadAttendees();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ActionBar actionBar = ((TCActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == doneMenuId) {
			// The flag must be set before the back press, because allowsBackNavigation reads it on
			// that path.
			confirmed = true;
			getActivity().onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView is kept across view recreations and detached from its old parent before it
		// is returned again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.listview, container, false);
		}
		else {
			if (contentView.getParent() != null)
				((ViewGroup) contentView.getParent()).removeView(contentView);
			isLoaded = true;
		}
		return contentView;
	}

	@Override
	public boolean allowsBackNavigation() {
		if (confirmed) {
			Intent intent = new Intent();
			// inviteeIds is rewritten only here. On a cancel the callback below therefore receives
			// the unchanged argument string. For example, a selection of ["7","9"] is sent as
			// "7,9".
			inviteeIds = TextUtils.join(",", selectedIds);
			intent.putExtra("invitees", inviteeIds);
			deliverActivityResult(Activity.RESULT_OK, intent);
		}
		else {
			deliverActivityResult(Activity.RESULT_CANCELED, null);
		}

		// Runs on both paths when the opener passed a listener; the meeting request form reads
		// the activity result instead.
		if (invitesListener != null) {
			invitesListener.onInviteesSelected(inviteeIds);
		}

		return false;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row's check box is set directly, and the adapter re-reads selectedIds whenever rows
		// are rebound.
		Attendee attendee = (Attendee) l.getItemAtPosition(position);
		CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
		if (selectedIds.contains(attendee.getId())) {
			selectedIds.remove(attendee.getId());
			cb.setChecked(false);
		}
		else {
			selectedIds.add(attendee.getId());
			cb.setChecked(true);
		}
	}

	/**
	 * Stays true until InviteesSearchListener handles the first submitted search.
	 */
	boolean initialState = true;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.add(0, doneMenuId, 0, Localization.translateDeprecated(getActivity(), "meetingrequest_action_done")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// The search view exists only for online events. Typing hides every menu item, including
		// Done, until a query is submitted.
		if (ModuleNames.usesOnlineAttendees(eventId)) {
			searchHelper = new ActionBarHelper(this);
			searchHelper.setupSearch(menu, inflater);
			searchHelper.getSearchView().setOnQueryTextListener(new InviteesSearchListener(this, menu));
		}
	}



	/**
	 * Builds the adapter from the local attendees table, or from an empty list before the first
	 * online search. It then sets the empty-state views and dismisses the loading dialog shown on
	 * search submit.
	 */
	final void loadAttendees() {
		final List<DataRecord> result;

		// Online attendee lists stay empty until the first search has been submitted
		if (ModuleNames.usesOnlineAttendees(eventId) && initialState) {
			result = new ArrayList<>();
		}
		else {
			final String storedUserId = PreferenceHelper.getUserId(getContext());
			if (storedUserId != null) {
				// sqlEscapeString returns a quoted SQL literal, so the placeholders carry no
				// quotes of their own. Rows sort case-insensitively on the combined "firstname
				// name".
				result = DatabaseHelper.query(String.format("SELECT id, firstname || ' ' || name AS name FROM attendees WHERE eventid == %1$s AND id != %2$s ORDER BY name COLLATE NOCASE", DatabaseUtils.sqlEscapeString(eventId), DatabaseUtils.sqlEscapeString(storedUserId)));
			} else {
				result = DatabaseHelper.query(String.format("SELECT id, firstname || ' ' || name AS name FROM attendees WHERE eventid == %1$s ORDER BY name COLLATE NOCASE", DatabaseUtils.sqlEscapeString(eventId)));
			}
		}

		final List<Attendee> attendees = new ArrayList<Attendee>();

		// Rows matching the current user are dropped again in code. When no user id is stored,
		// equals(null) is false for every row, so all rows are kept.
		final String storedUserId = PreferenceHelper.getUserId(getContext());
		for (DataRecord dataRecord : result) {
			if (!dataRecord.getText("id").equals(storedUserId)) {
				final Attendee attendee = new Attendee(dataRecord.getText("id"), dataRecord.getText("name"), null, null, null);
				attendees.add(attendee);
			}
		}

		AttendeesAdapter adapter = new AttendeesAdapter(getActivity(), attendees);
		setListAdapter(adapter);

		// The empty-state text depends on the mode: a typing prompt for online events and a "no
		// items" label otherwise.
		if (attendees.size() == 0) {
			getRootView().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
			getRootView().findViewById(R.id.emptyimg).setVisibility(View.GONE);

			if (ModuleNames.usesOnlineAttendees(eventId)) {
				((TextView) getRootView().findViewById(R.id.empty)).setText(Localization.translateDeprecated(getActivity(), "attendees_label_start_typing"));
				((TextView) getRootView().findViewById(R.id.empty)).setTextSize(30);
			}
			else {
				((TextView) getRootView().findViewById(R.id.empty)).setText(Localization.translateDeprecated(getActivity(), "attendee_label_no_items"));
			}
		}
		else {
			getRootView().findViewById(R.id.emptycontainer).setVisibility(View.GONE);
		}

		((TextView) getRootView().findViewById(R.id.empty)).setText(Localization.translateDeprecated(getActivity(), "attendees_label_start_typing"));
		((TextView) getRootView().findViewById(R.id.empty)).setTextSize(30);

		// loadingDialog is shown by InviteesSearchListener when a search is submitted. It is
		// dismissed here because a reload follows each search.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Rows reuse the checkbox cell layout. The initial, icon and both subtitle views are hidden
	 * once, when a row is first inflated.
	 */
	private class AttendeesAdapter extends ArrayAdapter<Attendee> {

		public AttendeesAdapter(Context context, List<Attendee> attendees) {
			super(context, 0, attendees);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.cell_tcobject_checkbox, parent, false);
				view.findViewById(R.id.initial).setVisibility(View.GONE);
				view.findViewById(R.id.icon).setVisibility(View.GONE);
				view.findViewById(R.id.sub1).setVisibility(View.GONE);
				view.findViewById(R.id.sub2).setVisibility(View.GONE);
			}
			Attendee attendee = getItem(position);

			final TextView nameView = (TextView) view.findViewById(R.id.text);
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

			nameView.setText(attendee.getName());
			// The box is not clickable, so the tap goes to the row and is handled by
			// onListItemClick.
			checkBox.setClickable(false);
			// Recomputed on every bind because recycled rows otherwise keep the previous
			// attendee's check state.
			checkBox.setChecked(selectedIds.contains(attendee.getId()));
			return view;
		}
	}


	/**
	 * Callback for the chosen ids, passed in the arguments under "interface". It is called on
	 * confirm and on cancel alike.
	 */
	interface SendInvites extends Serializable {
		void onInviteesSelected(String inviteeIds);
	}
}
