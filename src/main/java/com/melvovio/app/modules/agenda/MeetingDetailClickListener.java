/*
 * Opens the session detail screen for a meeting row. The meeting's id goes into an Intent, along
 * with a marker showing that the request came from the agenda meeting list.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

class MeetingDetailClickListener implements View.OnClickListener {

    final PendingMeetingsFragment.MeetingAdapter adapter;
    final DataRecord session;

    MeetingDetailClickListener(PendingMeetingsFragment.MeetingAdapter meetingAdapter, DataRecord dr) {
        this.adapter = meetingAdapter;
        this.session = dr;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        intent.putExtra("id", session.getText("id"));
        intent.putExtra("isFromAgendaMeeting", true);

        // The screen opens as an Activity from the adapter's host context, with a translated
        // session-detail title and the Navigator's request code.
        Navigator.openScreen(adapter.fragment.getHostContext(), intent,
                Navigator.REQUEST_CODE,
                Localization.translateDeprecated(adapter.fragment.getHostContext(), "session_title_detail"),
                Navigator.OpenType.Activity, false);
    }
}
