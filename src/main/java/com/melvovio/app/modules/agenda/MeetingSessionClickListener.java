/*
 * Opens the session detail activity for a row's record. When "meetingstatus" has any non-null
 * value, the intent is flagged as coming from an agenda meeting; otherwise it carries the agenda
 * flags and the record's my-agenda state. Both paths pass true as the last argument to openScreen.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

class MeetingSessionClickListener implements View.OnClickListener {

    final AgendaFragment2 fragment;
    final DataRecord item;

    MeetingSessionClickListener(AgendaFragment2 fragment, DataRecord item){
        this.fragment = fragment;
        this.item = item;
    }


    @Override
    public void onClick(View view) {

        // The branch depends only on whether meetingstatus is present, not on its value.
        if (item.getText("meetingstatus") != null) {
            Intent intent = new Intent();
            intent.putExtra("id", item.getText("id"));
            intent.putExtra("isFromAgendaMeeting", true);
            Navigator.openScreen(fragment.getActivity(), intent, Navigator.SESSION_DETAIL,
                    Localization.translateDeprecated(fragment.getActivity(), "session_title_detail"), Navigator.OpenType.Activity, true);
        } else {
            Intent intent = new Intent();
            intent.putExtra("id", item.getText("id"));
            intent.putExtra("isFromAgenda", true);
            // The "ismyagenda" text is passed through unchanged.
            intent.putExtra("myagenda", item.getText("ismyagenda"));
            intent.putExtra("isModuleAgenda", true);
            Navigator.openScreen(fragment.getActivity(), intent, Navigator.SESSION_DETAIL,
                    Localization.translateDeprecated(fragment.getActivity(), "session_title_detail"), Navigator.OpenType.Activity, true);
        }
    }
}
