package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.askaquestion.AskQuestionFragment;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.Navigator;

/** Opens the session's questions for asking one, as an attendee. */
class QandAOpenListener implements View.OnClickListener {

    final SessionDetailFragment fragment;

    QandAOpenListener(final SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("eventid", fragment.session.get("eventid"));
        data.putExtra("sessionid", fragment.sessionId);
        Navigator.open(fragment.getActivity(), data, AskQuestionFragment.class, fragment.session.get("name", ""));
        Analytics.tracker.trackEvent("askaquestion", "session", fragment.sessionId);
    }
}
