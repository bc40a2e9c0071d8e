package com.melvovio.app.modules.sessions;

import android.view.View;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ShareUtils;

/** Opens a document attached to the session (its confbag row's link). */
class AttachmentClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final DataRecord file;

    AttachmentClickListener(final SessionDetailFragment fragment, final DataRecord file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        ShareUtils.openUrl(fragment, file.get("documentlink"));
        Analytics.tracker.trackEventWithValue("document", "session", fragment.sessionId, file.get("documentlink"));
    }
}
