/*
 * Opens the notes screen for the fragment's session, keyed by type "sessions" and the session id,
 * and logs a "notes" analytics event.
 */
package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.Navigator;

class NotesClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;

    NotesClickListener(final SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("type", "sessions");
        data.putExtra("typeid", fragment.sessionId);
        data.putExtra("eventid", fragment.session.getText("eventid"));
        data.putExtra("displayTitle", fragment.session.getText("name"));

        // The screen title falls back to an empty string when the session has no name, while the
        // displayTitle extra passes getText's result unchanged.
        Navigator.navigate(fragment.getActivity(), data, Navigator.NOTES, fragment.session.getTextOrDefault("name", ""));

        Analytics.tracker.trackEvent("notes", "session", fragment.sessionId);
    }
}
