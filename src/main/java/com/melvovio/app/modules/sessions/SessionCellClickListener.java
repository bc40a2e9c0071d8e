package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Strings;

/** A subsession row: opens the subsession's own detail. */
class SessionCellClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final DataRecord session;

    SessionCellClickListener(final SessionDetailFragment fragment, final DataRecord session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("id", session.get("id"));
        Navigator.open(fragment.getActivity(), data, Navigator.SESSION_DETAIL, Strings.Localization.translateDeprecated(fragment.getActivity(), "session_title_detail"));
    }
}
