/*
 * Receives the outcome of answering a meeting request for the fragment's session. On success it
 * stores the answer in the local "persprog" table, refreshes the attendee list, closes the
 * progress dialog, logs analytics and hides the confirm and decline buttons. On error it closes
 * the dialog and shows the message it was given.
 */
package com.melvovio.app.modules.sessions;

import android.content.ContentValues;
import android.view.View;

import com.melvovio.app.modules.meetingrequest.api.MeetingRequestRequest;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.Database;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

class MeetingResponseCallback implements MeetingRequestRequest.MeetingRequestRequestListener {

    final SessionDetailFragment fragment;
    /**
     * View id of the button that was pressed; only R.id.accept counts as confirming, and any other
     * id is stored as "declined".
     */
    final int response;

    MeetingResponseCallback(final SessionDetailFragment fragment, final int response) {
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public void onError(String errorMessage) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        AlertDialogs.showMessage(fragment.getActivity(), false, "", errorMessage);
    }

    @Override
    public void onSuccess() {
        String action = response == R.id.accept ? "confirmed" : "declined";
        ContentValues cv = new ContentValues();
        cv.put("meetingstatus", action);
        // Only the row for this session and the signed-in attendee is updated, and it is written
        // before showAttendees is called.
        Database.DatabaseHelper.update("persprog", cv, "sessionid = " + fragment.sessionId + " AND attendeeid = " + UserUtils.PreferenceHelper.getAttendeeId(fragment.getContext()));
        fragment.showAttendees();
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        if (action.equalsIgnoreCase("confirmed")) {
            Analytics.tracker.trackEvent("acceptmeeting", "session", fragment.sessionId);
        } else {
            Analytics.tracker.trackEvent("declinemeeting", "session", fragment.sessionId);
        }

        fragment.rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.GONE);
    }
}
