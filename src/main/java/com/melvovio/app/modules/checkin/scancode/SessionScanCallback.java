/*
 * Callback for a check-in or check-out started from the options menu; only onScanDone acts, while
 * start and error notifications are ignored. It looks up the event or session record, reads the
 * scanner's checked-in state for the value it receives, tracks "checkin" or "checkout" analytics
 * under the "session" category, and retitles the menu item to the next available action.
 */
package com.melvovio.app.modules.checkin.scancode;

import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;

final class SessionScanCallback implements CheckinScanner.ScanDoneCallback
{
    final String sessionId;
    final String eventId;
    final CheckinScanner scanner;
    final MenuItem menuItem;
    final FragmentActivity activity;

    SessionScanCallback(String sessionId, String eventId, CheckinScanner scanner, MenuItem menuItem,
                        FragmentActivity activity)
    {
        this.sessionId = sessionId;
        this.eventId = eventId;
        this.scanner = scanner;
        this.menuItem = menuItem;
        this.activity = activity;
    }

    @Override
    public void onScanStart()
    {
    }

    @Override
    public void onScanError(String qrcode, String eventname, String sessionname)
    {
    }

    @Override
    public void onScanDone(String errorMessage, boolean mandatory)
    {
        // A null sessionId selects the events table keyed by eventId, otherwise the sessions table
        // keyed by sessionId.
        DataRecord recordDetail = DatabaseHelper.findRecord(sessionId == null ? "events" : "sessions", "id", sessionId == null ? eventId : sessionId);
        recordDetail.getText("name");
        // The errorMessage argument is the value checked against the scanner and also used as the
        // analytics label.
        boolean inCheckedInList = scanner.isCheckedIn(errorMessage);

        if (inCheckedInList)
        {
            Analytics.instance.track("checkin", "session", errorMessage);
        }
        else
        {
            Analytics.instance.track("checkout", "session", errorMessage);
        }

        // The title offers the opposite action: a checked-in state shows check-out.
        menuItem.setTitle(Localization.translateDeprecated( activity.getApplicationContext(), inCheckedInList ? "checkin_label_check_out" :
                        "checkin_label_check_in"));

    }
}
