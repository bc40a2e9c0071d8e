/*
 * Opens the Q&A entry linked to the session, either as a native launcher screen or as a web page,
 * depending on the record's "displaytype".
 */
package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ShareUtils;

class QandAClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final DataRecord record;

    QandAClickListener(final SessionDetailFragment fragment, final DataRecord record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public void onClick(View v) {
        // Only the exact value "native" takes the launcher path; a missing displaytype becomes ""
        // and leads to the web page.
        if (record.getTextOrDefault("displaytype", "").equals("native")) {
            Intent data = new Intent();
            // The query lists the names of the speakers joined to this session through
            // speaker_session.
            String query = String.format("SELECT speakers.name FROM speakers INNER JOIN speaker_session ON speaker_session.speakerid == speakers.id WHERE speaker_session.sessionid == '%1$s'", fragment.sessionId);
            data.putExtra("launcherid", record.getText("id"));
            data.putExtra("query", query);
            Navigator.navigate(fragment.getActivity(), data, Navigator.LAUNCHER, record.getText("title"));
        } else {
            // The added parameters begin with "&", so mobileurl is expected to carry a query
            // string already. For example, "…?x=1" with session 42 gives
            // "…?x=1&datasource=speaker&datasourceparent=session&datasourceparentid=42".
            String url = record.getTextOrDefault("mobileurl", "") + "&datasource=speaker&datasourceparent=session&datasourceparentid=" + fragment.sessionId;
            ShareUtils.openUrl(fragment, url);
        }
    }
}
