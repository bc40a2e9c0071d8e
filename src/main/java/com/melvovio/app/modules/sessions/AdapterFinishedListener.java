package com.melvovio.app.modules.sessions;

import com.melvovio.app.utils.SaltProvider;

/**
 * Once the salt provider finishes, refreshes the session list on the UI thread.
 */
class AdapterFinishedListener implements SaltProvider.onFinishedListener {

    final SessionListAdapter adapter;

    AdapterFinishedListener(final SessionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFinished() {
        adapter.ia();
        // The refresh is posted only when both ia() and getActivity() give non-null values.
        if (adapter.ia() != null && adapter.b() != null) {
            adapter.b().runOnUiThread(new ListRefreshRunnable(this));
        }
    }
}
