/*
 * Broadcast receiver that ignores every broadcast; BaseFragment creates one per fragment as a
 * receiver that does nothing.
 */
package com.melvovio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NoopBroadcastReceiver extends BroadcastReceiver {
    final BaseFragment fragment;

    NoopBroadcastReceiver(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //  just do nothing here
    }
}
