/*
 * Opens the session detail activity for the row's record and always marks it as coming from an
 * agenda meeting, whatever its meeting status; unlike the fragment-based meeting listener it
 * passes false as the last argument to openScreen.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

class SessionDetailClickListener implements View.OnClickListener {

    /**
     * Despite its name this field holds the adapter; only its activity is used.
     */
    final AgendaAdapter2 fragment;
    final DataRecord item;

    SessionDetailClickListener(AgendaAdapter2 fragment, DataRecord item){
        this.fragment = fragment;
        this.item = item;
    }


    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        intent.putExtra("id", item.getText("id"));
        intent.putExtra("isFromAgendaMeeting", true);
        Navigator.openScreen(fragment.activity, intent, Navigator.SESSION_DETAIL,
                Localization.translateDeprecated(fragment.activity, "session_title_detail"), Navigator.OpenType.Activity,false);
    }
}
