/*
 * When run, stores the given app id under AppConfig.appId with AppInfo.saveValue, then builds an
 * AgendaManager2 for the held context and loads its meetings, always saving the id before loading.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.modules.agenda.AgendaManager2;

class AgendaRefreshTask implements Runnable {
    final EventManager em;
    final Context c;
    final String appId;

    AgendaRefreshTask(final EventManager em, final Context c, final String appId) {
        this.em = em;
        this.c = c;
        this.appId = appId;
    }

    @Override
    public void run() {
        AppInfo.saveValue(c, AppConfig.appId, appId);
        AgendaManager2 am = new AgendaManager2(c);
        am.loadMeetings(c);
    }
}
