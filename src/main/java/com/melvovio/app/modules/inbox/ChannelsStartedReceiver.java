package com.melvovio.app.modules.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The channels started loading: the inbox shows its loading bar until they are loaded.
 */
class ChannelsStartedReceiver extends BroadcastReceiver {
    final InboxFragment fragment;

    ChannelsStartedReceiver(InboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getView() != null && fragment.getLoadingBar() != null) {
            fragment.getLoadingBar().setVisibility(View.VISIBLE);
        }
    }
}
