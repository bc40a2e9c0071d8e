/*
 * Handles the add or remove button on a session row of the agenda fragment. It parses the
 * session's date and times, then picks a path by login state. A logged-in user adds through
 * onAddToAgenda. Otherwise the device must be online and a stored current user with an id must
 * exist before onToggleMyAgenda runs; without such a user, login starts. Removal goes through a
 * confirmation dialog. Each add or remove that goes ahead saves the scroll position.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.localization.Localization;

import java.util.ArrayList;
import java.util.List;

class SessionAgendaClickListener implements View.OnClickListener {
    final AgendaFragment2 agenda;
    final DataRecord session;
    /**
     * True makes the tap ask to remove the session; false tries to add it.
     */
    final boolean remove;
    final AgendaFragment2.AgendaViewHolder holder;

    SessionAgendaClickListener(AgendaFragment2 agendaFragment2, DataRecord record, boolean b, AgendaFragment2.AgendaViewHolder vh) {
        this.agenda = agendaFragment2;
        this.session = record;
        this.remove = b;
        this.holder = vh;
    }

    @Override
    public void onClick(View view) {

        String date = session.getText("date");
        String startTime = session.getText("starttime");
        String endTime = session.getText("endtime");

        // Times are split on the colon, so "09:30" becomes "09h30" and split("h")[1] gives "30". A
        // time without a colon, or an empty one, has no second part, and indexing it throws
        // ArrayIndexOutOfBoundsException.
        String starth = startTime.replace(":", "h");
        String startm = starth.split("h")[1];
        String endh = endTime.replace(":", "h");
        String endm = endh.split("h")[1];

        // toHourFormat gets the whole "09h30" string plus the minutes; its results are the start
        // and end values that the conflict checks compare.
        String startx = AgendaManager2.toHourFormat(starth, startm);
        String endx = AgendaManager2.toHourFormat(endh, endm);

        // Any value other than "1" counts as not full.
        boolean full = session.getText("isfull").equalsIgnoreCase("1");

        if(AgendaManager.getInstance().isLoggedIn()){
            // Read-only mode blocks both adding and removing with a message, whatever the login
            // state.
            if(AgendaManager.getInstance().isReadOnly()){
                Snackbar.make(view, Localization.translateDeprecated(agenda.getHostContext(), "agenda_info_msg_not_allow_to_perform_this_action"),Snackbar.LENGTH_LONG).show();
            }else{
                if(!remove){

                    // When the user is not checked in, a clash with an already scheduled session
                    // opens a dialog listing the clashing sessions, passes the new session along,
                    // and stops. This runs before the full check, so a full session that clashes
                    // still gets the dialog.
                    if (!AgendaManager.getInstance().isCheckedIn()&&AgendaManager.getInstance().hasConflict(date, startx, endx)) {
                        List<DataRecord> conflicts = AgendaManager.getInstance().getConflicts(date, startx, endx);
                        agenda.showConfirmWithSession(holder, conflicts, true, Localization.translateDeprecated(agenda.getHostContext(), "persprog_alert_message_already_scheduled_session_delete_prev"), session);
                        return;
                    }

                    // A full session is refused with a message and is not added.
                    if (full) {
                        Snackbar.make(view, Localization.translateDeprecated(agenda.getHostContext(), "session_label_full"),Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    // A conflict reaches this point only when the user is checked in. The user is
                    // warned on the list, but the session is still added.
                    if (AgendaManager.getInstance().hasConflict(date, startx, endx)) {
                        Snackbar.make(agenda.recyclerView, Localization.translateDeprecated(agenda.getHostContext(), "persprog_alert_message_already_scheduled_session"),Snackbar.LENGTH_LONG).show();
                    }

                    // The flag is written first, so the record already reads as scheduled when
                    // onAddToAgenda receives it.
                    session.values.put("ismyagenda","1");
                    agenda.onAddToAgenda(session);
                    agenda.saveScrollPosition();
                }else{
                    // The dialog takes a list, so the single session is wrapped in one. The true
                    // passed here, against false in the other branch, is the only difference
                    // between the two calls.
                    List list = new ArrayList();
                    list.add(session);
                    agenda.showConfirmDialog(holder, list, true, Localization.translateDeprecated(agenda.getHostContext(), "agenda_remove_alert_message"));
                    agenda.saveScrollPosition();
                }
            }
        }else{
            // Without a connection the tap stops with the default message, before the read-only
            // check is reached.
            if(!DeviceUtils.isOnline(agenda.getHostContext())) {
                Snackbar.make(view, Localization.translateDeprecated(agenda.getHostContext(), AppConstants.DEFAULT_MESSAGE_KEY),Snackbar.LENGTH_LONG).show();
                return;
            }

            if(AgendaManager.getInstance().isReadOnly()){
                Snackbar.make(view, Localization.translateDeprecated(agenda.getHostContext(), "agenda_info_msg_not_allow_to_perform_this_action"),Snackbar.LENGTH_LONG).show();
            }else{
                // The current user is read from preferences twice; a missing user or a missing id
                // sends the tap to login instead.
                if(UserUtils.PreferenceHelper.getCurrentUser(agenda.getHostContext()) != null && UserUtils.PreferenceHelper.getCurrentUser(agenda.getHostContext()).getText("id") != null ){
                    if(!remove){

                        if (!AgendaManager.getInstance().isCheckedIn()&&AgendaManager.getInstance().hasConflict(date, startx, endx)) {
                            List<DataRecord> conflicts = AgendaManager.getInstance().getConflicts(date, startx, endx);
                            agenda.showConfirmWithSession(holder, conflicts, false, Localization.translateDeprecated(agenda.getHostContext(), "persprog_alert_message_already_scheduled_session_delete_prev"), session);
                            return;
                        }

                        if (full) {
                            Snackbar.make(view, Localization.translateDeprecated(agenda.getHostContext(), "session_label_full"),Snackbar.LENGTH_LONG).show();
                            return;
                        }

                        if (AgendaManager.getInstance().hasConflict(date, startx, endx)) {
                            Snackbar.make(agenda.recyclerView, Localization.translateDeprecated(agenda.getHostContext(), "persprog_alert_message_already_scheduled_session"),Snackbar.LENGTH_LONG).show();
                        }

                        session.values.put("ismyagenda","1");
                        // The progress bar is shown before onToggleMyAgenda, which this branch
                        // calls in place of onAddToAgenda.
                        agenda.progressBar.setVisibility(View.VISIBLE);
                        agenda.onToggleMyAgenda(session);
                        agenda.saveScrollPosition();
                    }else{
                        List list = new ArrayList();
                        list.add(session);
                        agenda.showConfirmDialog(holder, list, false, Localization.translateDeprecated(agenda.getHostContext(), "agenda_remove_alert_message"));
                        agenda.saveScrollPosition();
                    }
                }else{
                    agenda.startLogin();
                }
            }
        }
    }
}
