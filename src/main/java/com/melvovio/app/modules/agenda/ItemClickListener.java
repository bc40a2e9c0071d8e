/*
 * Acts on a tap on an agenda row, taking one of three paths chosen by comparing the adapter's
 * userType, ignoring case, with AgendaManager2's chat and check-in types. In chat mode it returns
 * a session path and name to the calling activity as an OK result and finishes it. In check-in
 * mode it opens the parent detail screen for the session. Otherwise it opens session detail as an
 * activity.
 */
package com.melvovio.app.modules.agenda;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

class ItemClickListener implements View.OnClickListener {

    /**
     * Despite its name this field holds the adapter; only its activity and userType are read.
     */
    final AgendaAdapter2 fragment;
    final DataRecord item;


    ItemClickListener(AgendaAdapter2 fragment, DataRecord item){
        this.fragment = fragment;
        this.item = item;
    }


    @Override
    public void onClick(View v) {
        // equalsIgnoreCase is called on the constant, so a null userType takes neither of the
        // first two branches and ends in the default branch.
        if (AgendaManager2.chatType.equalsIgnoreCase(fragment.userType)) {
            Intent intent = new Intent();
            // The path combines the sessions launcher id for the current event with the session
            // id: "path:launcherId:" + launcher + "/detailId:" + id.
            intent.putExtra("path", "path:launcherId:"
                    + ModuleNames.getLauncherIdForKey(ModuleNames.sessions, EventManager.getInstance().getEventId()) + "/detailId:"
                    + item.getText("id"));
            intent.putExtra("messagebody", item.getText("name"));
            fragment.activity.setResult(Activity.RESULT_OK, intent);
            fragment.activity.finish();
        } else if (AgendaManager2.checkinType.equalsIgnoreCase(fragment.userType)) {
            Intent intent = new Intent();
            intent.putExtra("parenttype", "session");
            intent.putExtra("parentid", item.getText("id"));
            intent.putExtra("eventid", EventManager.getInstance().getEventId());
            Navigator.openScreen(fragment.activity, intent, Navigator.PARENT_DETAIL,
                    item.getText("name"));
        } else {

            Intent intent = new Intent();
            intent.putExtra("id", item.getText("id"));
            intent.putExtra("isFromAgenda", true);
            // The my-agenda state is forwarded as the raw "ismyagenda" text.
            intent.putExtra("myagenda", item.getText("ismyagenda"));
            intent.putExtra("isModuleAgenda", true);
            Navigator.openScreen(fragment.activity, intent, Navigator.SESSION_DETAIL,
                    Localization.translateDeprecated(fragment.activity, "session_title_detail"), Navigator.OpenType.Activity,false);
        }
    }



}
