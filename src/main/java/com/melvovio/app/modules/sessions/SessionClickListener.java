package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Strings;

/** A subsession row in the agenda style: opens its detail in the agenda layout, as a child. */
class SessionClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final DataRecord session;

    SessionClickListener(final SessionDetailFragment fragment, final DataRecord session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("id", session.get("id"));
        data.putExtra("isFromAgenda", true);
        data.putExtra("myagenda", session.get("ismyagenda"));
        data.putExtra("isChildAgenda", true);
        Navigator.open(fragment.getActivity(), data, Navigator.SESSION_DETAIL, Strings.Localization.translateDeprecated(fragment.getActivity(), "session_title_detail"));
    }
}
