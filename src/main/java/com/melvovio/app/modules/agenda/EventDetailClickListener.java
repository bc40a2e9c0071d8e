/*
 * Handles a tap by opening the event detail screen for the owning fragment's event when the
 * fragment allows agenda use, and otherwise starts the login flow.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.Navigator;

class EventDetailClickListener implements View.OnClickListener {

    final AgendaFragment2 fragment;

    EventDetailClickListener(AgendaFragment2 fragment){
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {

        // canUseAgenda() gates the action; the event id goes into the "eventid" extra and is also
        // used to look up the screen title.
        if(fragment.canUseAgenda()){
            Intent intent = new Intent();
            intent.putExtra("eventid", fragment.eventId);
            Navigator.openScreen(fragment.getActivity(), intent, Navigator.EVENT_DETAIL, ModuleNames.getLauncherTitle("95", fragment.eventId));
        }else{
            fragment.startLogin();
        }
    }

}
