/*
 * Handler that calls onBackPressed on the activity held by host when a message's what is 2, and
 * ignores every other message.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Handler;
import android.os.Message;

class BackHandler extends Handler {
    final HostActivityHolder host;
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            host.getActivity().onBackPressed();
        }
    }

    BackHandler(HostActivityHolder activityHolder) {
        host = activityHolder;
    }
}
