/*
 * Reacts to a selection in the launcher's events list. While launcher.active is set, the callback
 * only clears that flag, so the next selection is the first to navigate. A ConfigRecord item opens
 * LoopdSplashActivity for its id, marked as coming from the navbar. The string 'MORE' opens
 * LoopdEventTimelineActivity, reordered to the front and kept out of history. Both paths finish
 * the launcher; any other item is ignored.
 */
package com.melvovio.app.modules.launcher;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melvovio.app.loopdcontainer.LoopdEventTimelineActivity;
import com.melvovio.app.loopdcontainer.LoopdSplashActivity;
import com.melvovio.app.utils.ConfigRecord;

class EventSelectionListener implements AdapterView.OnItemSelectedListener {
    final BaseLauncher launcher;
    final BaseLauncher.EventsAdapter adapter;

    EventSelectionListener(BaseLauncher launcher, BaseLauncher.EventsAdapter adapter) {
        this.launcher = launcher;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(launcher.active){
            launcher.active = false;
        }else{
            // The adapter item decides the target, so the adapter must hold ConfigRecord rows or
            // the 'MORE' string.
            Object clicked = adapter.getItem(position);
            if(clicked instanceof ConfigRecord){
                ConfigRecord eventInfo = (ConfigRecord)clicked;
                Intent i = new Intent(launcher, LoopdSplashActivity.class);
                i.putExtra("eventid", eventInfo.getText("id"));
                i.putExtra(LoopdSplashActivity.fromNavbarExtra, true);
                launcher.startActivity(i);
                launcher.finish();
            } else if(clicked instanceof String) {
                String eventTitle = (String) clicked;
                if (eventTitle != null && eventTitle.equals("MORE")) {
                    Intent j = new Intent(launcher, LoopdEventTimelineActivity.class);
                    j.setFlags(
                            j.getFlags() |
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    );
                    launcher.startActivity(j);
                    launcher.finish();
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
