package com.melvovio.app.loopdcontainer;

import android.app.Activity;

/**
 * Holds the activity a background set-up works for (AppContextInitRunnable reads its host).
 */
class HostCallback {
    final Activity host;

    HostCallback(Activity host) {
        this.host = host;
    }
}
