/*
 * Handles broadcasts for the splash screen. Each intent is stored on the Splash and marked as
 * received before anything else, so a stopped splash keeps it for later. While running, the intent
 * either sets the updating flag, opens the next screen, or starts Login with the forwarded extras
 * and closes the splash.
 */
package com.melvovio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.StringUtils;

class SplashIntentReceiver extends BroadcastReceiver {

    final Splash splash;

    SplashIntentReceiver(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        splash.pendingIntent = intent;
        splash.intentReceived = true;
        if (splash.stopped) return;
        boolean update = intent.getBooleanExtra("updatingEvent", false);
        // Presence of the extra decides the branch, so "updatingEvent"=false still only clears the
        // flag and opens nothing.
        if (intent.hasExtra("updatingEvent")) {
            splash.updatingEvent = update;
        } else if (intent.getBooleanExtra("startnext", false)) {
            splash.openNextScreen();
        } else {
            Intent i = Login.createIntent(splash);
            i.putExtra("homebutton", intent.getBooleanExtra("loginintent", false));
            i.putExtra("isPincode", intent.getBooleanExtra("isPincode", false));
            // The event id is forwarded only when it is present and not blank.
            if (intent.hasExtra("eventid") && !StringUtils.isBlank(intent.getStringExtra("eventid"))) {
                i.putExtra("eventid", intent.getStringExtra("eventid"));
            }

            splash.startActivity(i);
            splash.finish();
        }
    }
}
