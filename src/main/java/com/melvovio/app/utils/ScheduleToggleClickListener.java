/*
 * Toggles an item in the personal program when its button is tapped, then refreshes the button
 * text. Removal is immediate. Adding a session can first check for a session already scheduled
 * with the same start and end date, if the user settings ask for it. That check either blocks the
 * add, because the clashing session is mandatory, or asks whether to replace the clash through
 * ConflictDialogListener.
 */
package com.melvovio.app.utils;

import android.database.DatabaseUtils;
import android.view.View;

import java.util.List;

import com.melvovio.app.views.AlertDialog2;
import com.melvovio.app.views.AlertDialogs;

class ScheduleToggleClickListener implements View.OnClickListener {

	final PersonalProgramManager item;

	ScheduleToggleClickListener(PersonalProgramManager instance) {
        item = instance;
    }

	@Override
	public void onClick(View v) {
		// Only this local string becomes singular for exhibitors; item.type keeps its enum value,
		// so the session comparison below still works.
		String type = item.type.toString();

		if (type.equals("exhibitors"))
			type = "exhibitor";
		if (item.isScheduled()) {
			Analytics.INSTANCE.logEvent("removepersprog", "persprog", item.itemId);
			item.removeItem(item.itemId, type);
		} else {
			Analytics.INSTANCE.logEvent("addpersprog", "persprog", item.itemId);
			if (item.type == PersonalProgramManager.Type.session) {

				DataRecord pro = Database.DatabaseHelper.getFirstRecord("personalsettings");

				// A missing setting counts as "0"; only the exact text "1" turns on the clash
				// check.
				if (pro.getTextOrDefault("notallowparallelsessions", "0").equals("1")) {
					// search for same date sessions
					DataRecord session = Database.DatabaseHelper.findRecord("sessions", "id", item.itemId);

					// Only exact matches of both startdate and enddate count as a clash; merely
					// overlapping times do not. "+0" makes the mandatory column sort numerically,
					// so any mandatory row comes first.
					String query = String.format("SELECT sessions.id, persprog.mandatory FROM sessions INNER JOIN persprog ON persprog.sessionid == sessions.id WHERE sessions.startdate == %1$s AND sessions.enddate == %2$s ORDER BY persprog.mandatory +0 DESC", DatabaseUtils.sqlEscapeString(String.valueOf(session.getText("startdate"))), DatabaseUtils.sqlEscapeString(String.valueOf(session.getText("enddate"))));

					List<DataRecord> conflictingSessions = Database.DatabaseHelper.rawQuery(query);

					if (conflictingSessions.size() > 0) {
                        // If the top row is not mandatory, no row can rank above it, so the user
                        // is offered a replacement; otherwise only a notice is shown.
                        if (conflictingSessions.get(0)
                                .getTextOrDefault("mandatory", "0").equals("0")) {
                            AlertDialog2.IPositiveButtonClickListener deleteOldSessionAndAddNewSessionListener = new ConflictDialogListener(this, conflictingSessions, type);

                            AlertDialogs.showDialog(item.context, false, "", Strings.Localization.translateDeprecated(item.context, "persprog_alert_message_already_scheduled_session_delete_prev"), Strings.Localization.translateDeprecated(item.context, "general_alert_button_yes"), Strings.Localization.translateDeprecated(item.context, "general_alert_button_no"), deleteOldSessionAndAddNewSessionListener, null);
                        } else {
                            AlertDialogs.showDialog(item.context, false, "", Strings.Localization.translateDeprecated(item.context, "persprog_alert_message_already_scheduled_session"));
                        }

						// Skips registration and updateButtonText; on confirm,
						// ConflictDialogListener does both itself.
						return;
					}
				}
			}
				// Reached for non-session types, when the setting is off, or when no clash was
				// found.
				item.registerItem(type);
		}
		// Runs after both removal and a direct add.
		item.updateButtonText();
	}
}
