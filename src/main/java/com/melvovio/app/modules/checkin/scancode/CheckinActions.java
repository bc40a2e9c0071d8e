/*
 * Adds a self-service check-in/check-out control to a screen, either as a Cell in a ViewGroup or
 * as an options menu item, and runs the toggle when it is tapped or selected. Both paths apply the
 * same gate: the checkin module must have a launcher for the event, a logged-in user must have an
 * id and a scancode, and the event's checkinsettings row must enable self-service at event or
 * session level. A CheckinScanner scoped to "event" with the event id, or to "session" with the
 * session id, decides through isCheckedIn whether the label and action are check-in or check-out.
 * The menu path depends on addCheckinMenuItem adding item id 68434 and onCheckinMenuItemSelected
 * matching that same id.
 */
package com.melvovio.app.modules.checkin.scancode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UserUtils.PreferenceHelper;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.Cell;
import com.melvovio.questsoftwareevents300001293.R;

public class CheckinActions
{
    public static void addCheckinCell(ViewGroup group, String eventId, String sessionId,
                                      FragmentActivity activity, boolean icon, boolean showProgress, boolean toolBar)
    {
        // Without a checkin launcher for this event, no cell is added at all.
        if (!ModuleNames.hasLauncherForKey(ModuleNames.checkin, eventId))
        {
            return;
        }
        
        DataRecord userRecord;
        // Logged-out users get no cell here; login is only started from the click and menu
        // handlers.
        if (PreferenceHelper.isLoggedIn(activity))
        {
            userRecord = PreferenceHelper.getUserRecord(activity);
        }
        else
        {
            return;
        }
        
        if (!userRecord.hasValue("id"))
        {
            return;
        }

        if (!userRecord.hasValue("scancode"))
        {
            return;
        }
        
        // A null sessionId means event-level check-in, so the event setting column is read;
        // otherwise the session column.
        String settingKey = sessionId == null ? "selfserviceeventcheckin" : "selfservicesessioncheckin";
        DataRecord checkinSettings = DatabaseHelper.findRecord("checkinsettings", "eventid", eventId);
        // A missing setting defaults to "0", which disables self-service; only the exact text "0"
        // disables, any other value enables.
        if (checkinSettings.getTextOrDefault(settingKey, "0").equals("0"))
        {
            return;
        }

        // Scanner scope: null sessionId gives ("event", eventId), otherwise ("session",
        // sessionId).
        CheckinScanner scanner = new CheckinScanner(
                activity,
                sessionId == null ? "event" : "session",
                sessionId == null ? eventId : sessionId
        );
        // The label names the action a tap would perform, so a user already checked in sees the
        // check-out label.
        final boolean inCheckedInList = scanner.isCheckedIn(userRecord.getTextOrDefault("scancode", null));

        Cell c = null;
        // Three layouts: icon with toolbar uses the tinted check-in icon, icon without toolbar
        // picks separate check-in or check-out drawables, and no icon builds a separated cell with
        // the tinted icon and a separator color.
        if (icon)
        {
            if (toolBar) 
            {
                c = ViewStyler.createCell(group, Localization.translateDeprecated(group.getContext(), inCheckedInList ? "checkin_label_check_out" : "checkin_label_check_in"), null, ViewStyler.getTintedIcon(group.getContext(), R.drawable.icon_checkin, ThemeColors.getColor("actionImageOverlayColor")));
            }
            else 
            {
                c = ViewStyler.createCell(group, Localization.translateDeprecated(group.getContext(), inCheckedInList ? "checkin_label_check_out" : "checkin_label_check_in"), null, group.getResources().getDrawable(inCheckedInList ? R.drawable.ic_checkout : R.drawable.ic_checkin));
            }

        }
        else
        {
            c = ViewStyler.createSeparatedCell(group, Localization.translateDeprecated(group.getContext(), inCheckedInList ? "checkin_label_check_out" : "checkin_label_check_in"), null, ViewStyler.getTintedIcon(group.getContext(), R.drawable.icon_checkin, ThemeColors.getColor("actionImageOverlayColor")));
            c.setSeparatorColor();
        }

        // The listener re-reads login and checked-in state on every click instead of reusing
        // inCheckedInList, so a state change between building and tapping is honoured.
        c.setOnClickListener(new CellClickListener(c, eventId, sessionId, activity, showProgress, toolBar));
        c.setBackgroundDrawable(ViewStyler.getCellBackground());
    }

    /**
     * Toggles check-in for the logged-in user from the menu; onCheckinMenuItemSelected calls it
     * only after confirming login. The callback receives the menu item so it can retitle it when
     * the scan finishes.
     */
    private static void scanFromMenu(MenuItem item, String eventId, String sessionId, FragmentActivity activity)
    {
        DataRecord userRecord = PreferenceHelper.getUserRecord(activity);

        CheckinScanner scanner = new CheckinScanner(
                activity,
                sessionId == null ? "event" : "session",
                sessionId == null ? eventId : sessionId
        );

        CheckinScanner.ScanDoneCallback sessionScanCallback = new SessionScanCallback(sessionId, eventId, scanner, item, activity);
        // The same scancode drives both the state check and the action: checked in leads to
        // checkOut, otherwise checkIn, both with the same callback.
        if (scanner.isCheckedIn(userRecord.getText("scancode")))
        {
            scanner.checkOut(userRecord.getText("scancode"), sessionScanCallback);
        }
        else
        {
            scanner.checkIn(userRecord.getText("scancode"), sessionScanCallback);
        }
    }

    /**
     * Opens the login screen for a result with request code 0, passing true for both the
     * "homebutton" and "restart" extras.
     */
    private static void startLogin(Activity activity)
    {
        Intent i = Login.createIntent(activity);
        i.putExtra("homebutton", true);
        i.putExtra("restart", true);
        activity.startActivityForResult(i, 0);
    }

    public static void addCheckinMenuItem(Menu menu, MenuInflater menuInflater, String eventId,
                                          String sessionId, FragmentActivity activity)
    {
        
        // Same gate as addCheckinCell, plus one extra rule below: an enabled myProfile module
        // suppresses the menu item.
        if (!ModuleNames.hasLauncherForKey(ModuleNames.checkin, eventId)) 
        {
            return;
        }
        
        if (ModuleNames.isModuleEnabled(ModuleNames.myProfile))
        {
            return;
        }

        // Stays null when logged out, which the null check below turns into an early return.
        DataRecord userRecord = null;
        if (PreferenceHelper.isLoggedIn(activity))
        {
            userRecord = PreferenceHelper.getUserRecord(activity.getApplicationContext());
        }
        
        if (userRecord == null) 
        { 
            return;
        }
        
        if (!userRecord.hasValue("id"))
        {
            return;
        }

        if (!userRecord.hasValue("scancode"))
        {
            return;
        }

        //sett is for eventcheckin or sessioncheckin
        String sett = sessionId == null ? "selfserviceeventcheckin" : "selfservicesessioncheckin";
        DataRecord checkinSettings = DatabaseHelper.findRecord("checkinsettings", "eventid", eventId);

        if (checkinSettings.getTextOrDefault(sett, "0").equals("0"))
        {
            return;
        }

        // Counted before adding, so the new item is the only one exactly when the menu was empty.
        int i = menu.size();
        
        // A session whose "meeting" value is "1" gets no menu item; a missing value defaults to ""
        // and passes.
        if (sessionId != null)
        {
            DataRecord sessionRecord = DatabaseHelper.findRecord("sessions", "id", sessionId);
            if (sessionRecord.getTextOrDefault("meeting", "").equals("1"))
            {
                return;
            }
        }

        CheckinScanner scanner = new CheckinScanner(
                activity,
                sessionId == null ? "event" : "session",
                sessionId == null ? eventId : sessionId
        );
        String title = scanner.isCheckedIn(userRecord.getText("scancode")) ? "checkin_label_check_out" : "checkin_label_check_in";
        String titleString = Localization.translateDeprecated(activity.getApplicationContext(), title);
        // Id 68434 is the value onCheckinMenuItemSelected matches; order 0 places it first among
        // items with default order.
        MenuItem scan = menu.add(Menu.NONE, 68434, 0, titleString);
        
        // Only when the menu was otherwise empty is the item shown as an action with an icon
        // tinted in navigationColor; otherwise it has no icon and shows as text.
        if (i == 0)
        {
            scan.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            scan.setIcon(ViewStyler.getTintedIcon(activity, R.drawable.ic_checkin, ThemeColors.getColor("navigationColor")));
        }
        else
        {
            scan.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    public static void onCheckinMenuItemSelected(final MenuItem item, final String eventId, String sessionId, FragmentActivity activity)
    {
        // Other item ids are ignored, so callers can forward every selection here.
        if (item.getItemId() == 68434)
        {
            if (!PreferenceHelper.isLoggedIn(activity))
            {
                startLogin(activity);
            }
            else
            {
                scanFromMenu(item, eventId, sessionId, activity);
            }
        }
    }
    //when user is already logged in
    static class CellClickListener implements View.OnClickListener
    {
        Cell cell;
        String eventId;
        String sessionId;
        FragmentActivity activity;
        /**
         * Created lazily on the first showProgress and reused on later clicks.
         */
        private ProgressDialog progressDialog;

        private boolean showProgressDialog;
        boolean toolBar;

        public CellClickListener(Cell cell, String eventId, String sessionId,
                                 FragmentActivity activity, boolean showProgressDialog, boolean toolBar)
        {
            this.cell = cell;
            this.eventId = eventId;
            this.sessionId = sessionId;
            this.activity = activity;
            this.showProgressDialog = showProgressDialog;
            this.toolBar = toolBar;
        }

        /**
         * Dismisses only when dialogs were requested, one exists, and it is showing, so calling it
         * with no dialog is harmless. It is package-private, unlike showProgress.
         */
        final void hideProgress()
        {
            if (showProgressDialog && progressDialog != null)
            {
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        }

        private void showProgress()
        {
            if (showProgressDialog)
            {
                // Built once with a non-cancelable loading message, so the user cannot dismiss it
                // while the request runs.
                if (progressDialog == null)
                {
                    progressDialog = new ProgressDialog(activity);
                    String message = Localization.translateDeprecated(activity.getApplicationContext(), "general_alert_message_loading");
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        }

        @Override
        public void onClick(View v)
        {
            // Disabled to block repeated taps; the login branch re-enables it at once, otherwise
            // the view is handed to the callback.
            v.setEnabled(false);

            if (!PreferenceHelper.isLoggedIn(activity))
            {
                startLogin(activity);
                v.setEnabled(true);
                return;
            }

            showProgress();

            DataRecord userRecord = PreferenceHelper.getUserRecord(activity);

            CheckinScanner scanner = new CheckinScanner(
                    activity,
                    sessionId == null ? "event" : "session",
                    sessionId == null ? eventId : sessionId
            );
            // checkOut receives a LocalCheckinCallback and checkIn a RemoteCheckinCallback, each
            // given this listener, the scanner, the user record and the tapped view.
            if (scanner.isCheckedIn(userRecord.getText("scancode")))
            {
                scanner.checkOut(userRecord.getText("scancode"), new LocalCheckinCallback(this, scanner, userRecord, v));
            }
            else
            {
                scanner.checkIn(userRecord.getText("scancode"), new RemoteCheckinCallback(this, scanner, userRecord, v));
            }
        }

    }
}
