package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.askaquestion.AskQuestionFragment;
import com.melvovio.app.utils.Navigator;

/**
 * Opens the session's question list in the user's role: a moderator or the session's speaker
 * manages the questions, others see the listed ones.
 */
class QandAManageListener implements View.OnClickListener {

    final SessionDetailFragment fragment;

    QandAManageListener(final SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("eventid", fragment.session.get("eventid"));
        data.putExtra("sessionid", fragment.sessionId);
        data.putExtra("registrant_role", fragment.userRole);
        Navigator.open(fragment.getActivity(), data, AskQuestionFragment.class, fragment.session.get("name", ""));
    }
}
