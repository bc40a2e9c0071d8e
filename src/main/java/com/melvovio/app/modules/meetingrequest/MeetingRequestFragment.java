/*
 * A form for creating a meeting request for one event, with title, message, location, start and
 * end date-time, and invitees. The start and end rows open a date picker and then a time picker
 * that update startCalendar and endCalendar. The invitees row opens the invitee picker for a
 * result, which returns a comma-joined id string kept in inviteeIds. The Add menu item validates
 * the form, shows a non-cancelable progress dialog and sends the request through
 * MeetingRequests.send with a MeetingRequestCallback. Setup in onActivityCreated runs once per
 * kept view, guarded by isLoaded.
 */
package com.melvovio.app.modules.meetingrequest;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.modules.meetingrequest.api.MeetingRequests.MeetingRequestRequestListener;
import com.melvovio.app.modules.meetingrequest.api.MeetingRequests;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MeetingRequestFragment extends BaseFragment implements View.OnClickListener {
    private String eventId;

    /**
     * Id of the Add menu item, matched in onOptionsItemSelected.
     */
    private final int addMenuId = 18987;

    private EditText titleField;
    private EditText messageField;
    private EditText locationField;
    TextView startTimeView;
    TextView endTimeView;
    private TextView inviteesCountView;
    private SimpleDateFormat dateFormat;
    ProgressDialog progressDialog;
    /**
     * Request code that onActivityResult matches to recognise the invitee picker's answer.
     */
    final private int inviteesRequestCode = 17887;
    /**
     * These calendars are package-private so MeetingDateListener can write picked dates into them.
     * Both start at the time the fragment is created.
     */
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    /**
     * Comma-joined invitee ids. An empty string means no invitees, which submitMeetingRequest
     * rejects.
     */
    private String inviteeIds = "";
    private MeetingRequestRequestListener meetingRequestListener = new MeetingRequestCallback(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
            case R.id.end:
                // Hides any keyboard left open by the text fields before the picker dialog
                // appears.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                showDatePicker(v.getId());
                break;
            case R.id.invitees:
                pickInvitees();
                break;
            default:
                break;
        }
    }

    private void showDatePicker(int id) {
        Calendar dateToDisplay = null;

        if (id == R.id.start) {
            dateToDisplay = startCalendar;
        }
        if (id == R.id.end) {
            dateToDisplay = endCalendar;
        }
        // The picker opens on the calendar's current day, so reopening it shows the date chosen
        // last time.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new MeetingDateListener(this, id), dateToDisplay.get(Calendar.YEAR), dateToDisplay.get(Calendar.MONTH), dateToDisplay.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tracking runs before the isLoaded guard, so a reused view is tracked again.
        ContentTracker.track(this, ContentTracker.buildTrackingParams("95", "detail", null));

        if (isLoaded) {
            return;
        }

        eventId = getArguments().getString("eventid");

        // The fixed pattern and English locale keep the start and end strings sent to the server
        // independent of the device locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        titleField = (EditText) getRootView().findViewById(R.id.title);
        messageField = (EditText) getRootView().findViewById(R.id.message);
        locationField = (EditText) getRootView().findViewById(R.id.location);
        startTimeView = (TextView) getRootView().findViewById(R.id.starttime);
        endTimeView = (TextView) getRootView().findViewById(R.id.endtime);
        inviteesCountView = (TextView) getRootView().findViewById(R.id.inviteescount);

        final String attendeeId = getArguments().getString("attendeeid");

        // Opening the form from an attendee preselects that single invitee, which is why the count
        // is set to 1.
        if (attendeeId != null) {
            inviteeIds = attendeeId;
            inviteesCountView.setText("1");
        }

        Localization.setHintText(titleField,  "meetingrequest_label_title");
        Localization.setHintText(messageField, "meetingrequest_label_message");
        Localization.setHintText(locationField, "meetingrequest_label_location");

        Localization.setTextById(contentView, R.id.starttxt, "meetingrequest_label_starts");
        Localization.setTextById(contentView, R.id.endtxt, "meetingrequest_label_ends");
        Localization.setTextById(contentView, R.id.invitieestxt, "meetingrequest_label_invitees");

        getRootView().findViewById(R.id.start).setOnClickListener(this);
        getRootView().findViewById(R.id.end).setOnClickListener(this);
        getRootView().findViewById(R.id.invitees).setOnClickListener(this);

        getRootView().findViewById(R.id.start).setBackgroundDrawable(ViewStyler.getButtonBackground());
        getRootView().findViewById(R.id.end).setBackgroundDrawable(ViewStyler.getButtonBackground());
        getRootView().findViewById(R.id.invitees).setBackgroundDrawable(ViewStyler.getButtonBackground());

        // Both labels show the current time, matching the calendars' initial values.
        startTimeView.setText(AppDateFormatter.formatDateTime(getActivity(), new Date()));
        endTimeView.setText(AppDateFormatter.formatDateTime(getActivity(), new Date()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == addMenuId) {
            submitMeetingRequest();
        }

        return super.onOptionsItemSelected(item);
    }

    private void submitMeetingRequest() {
        // Title, location and at least one invitee are required; the message may be empty.
        if (titleField.getText().length() == 0 || inviteeIds.length() == 0 || locationField.getText().length() == 0) {
            Toast.makeText(getActivity(), Localization.translateDeprecated(getActivity(), "meetingrequest_alert_message_complete_form"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only an end strictly before the start is rejected, so equal times pass.
        if (endCalendar.getTimeInMillis() < startCalendar.getTimeInMillis()) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getContext(), "meetingrequest_error_endtime_greater_than_starttime"), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(Localization.translateDeprecated(getContext(), "general_alert_message_loading"));
        // The user cannot dismiss the dialog by back or by tapping outside it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Times are sent in dateFormat's pattern. Only the location is trimmed; title and message
        // go as typed.
        MeetingRequests.send(getActivity(), meetingRequestListener, eventId, titleField.getText().toString(), messageField.getText().toString(), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()), locationField.getText().toString().trim(), inviteeIds);
    }

    private void pickInvitees() {
        Intent intent = new Intent();
        // Passes the current ids under the same keys InviteesFragment reads, so the picker opens
        // with them checked.
        intent.putExtra("invitees", inviteeIds);
        intent.putExtra("eventid", eventId);
        Navigator.startForResult(getActivity(), intent, Navigator.SHOW_HOME_AS_UP_KEY, Localization.translateDeprecated(getContext(), "meetingrequest_label_invitees"), inviteesRequestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and detached from its old parent before reuse. isLoaded then
        // makes onActivityCreated skip setup.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_add_meeting_request, container, false);
        }
        else {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            isLoaded = true;
        }
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves inviteeIds and the shown count unchanged.
        if (requestCode == inviteesRequestCode && resultCode == Activity.RESULT_OK) {
            inviteeIds = data.getStringExtra("invitees");
            // For example "4,9,12" gives a count of 3, and an empty string gives 0.
            final String[] split = TextUtils.split(inviteeIds, ",");
            inviteesCountView.setText(split.length + "");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, addMenuId, 0, Localization.translateDeprecated(getActivity(), "meetingrequest_action_add")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }
}
