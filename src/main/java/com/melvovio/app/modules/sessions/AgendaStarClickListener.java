/*
 * Handles a tap on a session's agenda star by adding the session to the user's agenda or asking to
 * remove it. AgendaManager.isLocalAgenda() picks the path: the local path saves through the
 * fragment's saveAgendaLocally. The other path needs a network connection and a stored user with
 * an id, and adds through addToAgenda. Both paths refuse when the agenda is read-only, send
 * clashes to confirmRemoveAgenda when overlaps are not allowed, and stop when the session is full.
 * Removal goes through the confirmation built by confirmRemoveAgendaItems on both paths.
 */
package com.melvovio.app.modules.sessions;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.modules.agenda.AgendaManager;
import com.melvovio.app.modules.agenda.AgendaManager2;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

class AgendaStarClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final DataRecord agenda;
    /**
     * Set at construction; a tap does not reread it from the record's "ismyagenda" value.
     */
    final boolean isInAgenda;
    /**
     * The row holder that bindAgendaHolder refreshes after an add, and that the removal
     * confirmation receives.
     */
    final SessionDetailFragment.AgendaViewHolder holder;

    AgendaStarClickListener(
            final SessionDetailFragment fragment,
            final DataRecord agenda,
            final boolean isInAgenda,
            final SessionDetailFragment.AgendaViewHolder holder
    ) {
        this.fragment = fragment;
        this.agenda = agenda;
        this.isInAgenda = isInAgenda;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String date = agenda.getText("date");
        // Times are expected as H:MM, with the colon turned into "h" and the part after it kept as
        // minutes, so "09:30" becomes "09h30" and start "30". A time with neither ':' nor 'h'
        // gives a single part, and index 1 then throws.
        String start_time = agenda.getText("starttime").replace(":", "h");
        String start = start_time.split("h")[1];
        String end_time = agenda.getText("endtime").replace(":", "h");
        String end = end_time.split("h")[1];
        // start_date and end_date, together with date, are the values given to every overlap query
        // below.
        String start_date = AgendaManager2.toHourFormat(start_time, start);
        String end_date = AgendaManager2.toHourFormat(end_time, end);
        boolean isFull = false;
        // Only "1", in any letter case, marks the session full; any other text leaves isFull
        // false.
        if (agenda.getText("isfull").equalsIgnoreCase("1")) {isFull = true;}

        if (AgendaManager.getInstance().isLocalAgenda()) {
            // The read-only check comes first, so a read-only agenda shows the message before any
            // overlap or capacity check.
            if (AgendaManager.getInstance().isReadOnly()) {
                Snackbar.make(v, Strings.Localization.translateDeprecated(fragment.getActivity(), "agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();
                return;
            }

            if (!isInAgenda) {
                if (!AgendaManager.getInstance().allowsOverlap()) {
                    // When overlaps are not allowed, a clash passes the overlapping sessions and
                    // this one to confirmRemoveAgenda (true on this local path), and the add does
                    // not happen here.
                    if (AgendaManager.getInstance().hasSessionAt(date, start_date, end_date)) {
                        List<DataRecord> intersectAgendaItems = AgendaManager.getInstance().getSessionsAt(date, start_date, end_date);
                        fragment.confirmRemoveAgenda(intersectAgendaItems, true, Strings.Localization.translateDeprecated(fragment.getActivity(), "persprog_alert_message_already_scheduled_session_delete_prev"), agenda);
                        return;
                    }
                }

                // The capacity check runs after the clash check, so a full session that clashes
                // still gets the replacement dialog first.
                if (isFull) {
                    Snackbar.make(v, Strings.Localization.translateDeprecated(fragment.getActivity(), "session_label_full"), Snackbar.LENGTH_LONG).show();
                    return;
                }

                // show warning if there are session for same timeframe
                if (AgendaManager.getInstance().hasSessionAt(date, start_date, end_date)) {
                    Snackbar.make(v, Strings.Localization.translateDeprecated(fragment.getActivity(), "persprog_alert_message_already_scheduled_session"), Snackbar.LENGTH_LONG).show();
                }
                // After the clash check above, this warning can only show when overlaps are
                // allowed, and it does not stop the add. The flag is set before saving so the
                // record and the rebound holder both show the session as added.
                agenda.values.put("ismyagenda", "1");
                // Save locally
                fragment.saveAgendaLocally(agenda, false);
                fragment.bindAgendaHolder(holder, agenda);
            } else {
                // Removal wraps the single record in a list because the confirmation works on
                // lists; the second argument is true on the local path and false on the online
                // path.
                List<DataRecord> list = new ArrayList<>();
                list.add(agenda);
                fragment.confirmRemoveAgendaItems(list, true, Strings.Localization.translateDeprecated(fragment.getActivity(), "agenda_remove_alert_message"), true, holder);
            }
        } else {
            // The non-local agenda is changed only while the device is online; otherwise the
            // offline message is shown.
            if (DeviceUtils.isOnline(fragment.getActivity())) {
                if (AgendaManager.getInstance().isReadOnly()) {
                    Snackbar.make(v, Strings.Localization.translateDeprecated(fragment.getActivity(), "agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();
                    return;
                }

                // A stored user whose "id" is non-null counts as signed in; without one, the login
                // popup opens and the agenda is not changed.
                if (UserUtils.PreferenceHelper.getUser(fragment.getActivity()) != null && UserUtils.PreferenceHelper.getUser(fragment.getActivity()).getText("id") != null) {
                    if (!isInAgenda) {
                        if (!AgendaManager.getInstance().allowsOverlap()) {
                            if (AgendaManager.getInstance().hasSessionAt(date, start_date, end_date)) {
                                List<DataRecord> intersectAgendaItems = AgendaManager.getInstance().getSessionsAt(date, start_date, end_date);
                                fragment.confirmRemoveAgenda(intersectAgendaItems, false, Strings.Localization.translateDeprecated(fragment.getActivity(), "persprog_alert_message_already_scheduled_session_delete_prev"), agenda);
                                return;
                            }
                        }

                        if (isFull) {
                            Snackbar.make(v, Strings.Localization.translateDeprecated(fragment.getActivity(), "session_label_full"), Snackbar.LENGTH_LONG).show();
                            return;
                        }

                        // show warning if there are session for same timeframe
                        if (AgendaManager.getInstance().hasSessionAt(date, start_date, end_date)) {
                            Snackbar.make(v, Strings.Localization.translateDeprecated(fragment.getActivity(), "persprog_alert_message_already_scheduled_session"), Snackbar.LENGTH_LONG).show();
                        }

                        agenda.values.put("ismyagenda", "1");
                        // Same checks and order as the local path, except the add goes through
                        // addToAgenda instead of a local save.
                        fragment.addToAgenda(agenda);
                        fragment.bindAgendaHolder(holder, agenda);
                    } else {
                        List<DataRecord> list = new ArrayList<>();
                        list.add(agenda);
                        fragment.confirmRemoveAgendaItems(list, false, Strings.Localization.translateDeprecated(fragment.getActivity(), "agenda_remove_alert_message"), true, holder);
                    }
                } else {
                    // open login popup
                    fragment.openLogin();
                }
            } else {
                Snackbar.make(v, Strings.Localization.translateDeprecated(fragment.getActivity(), AppConstants.OFFLINE_MESSAGE_KEY), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
