/*
 * Splash-screen callback for the app fetch. With a non-blank event id, validation moves straight
 * to the next screen and returns false instead of running the base check. A successful load
 * records the app id as seen and loads app data. A failure closes the splash, and a login failure
 * opens the login screen for a result.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.sync.AppGetRequest;

class SplashAppGetCallback extends AppGetRequest.AppGetRequestCallback {
    final LoopdSplashActivity activity;
    final String eventId;

    SplashAppGetCallback(LoopdSplashActivity activity, Context context, String appId, String eventId) {
        super(context, appId);
        this.activity = activity;
        this.eventId = eventId;
    }

    @Override
    protected boolean onValidate(String response) {
        if(!StringUtils.isBlank(eventId)) {
            activity.routeToNextScreen();
            return false;
        }
        return super.onValidate(response);
    }

    @Override
    public void onLoaded(String appId) {
        activity.seenAppIds.add(appId);
        activity.loadAppData();
    }

    @Override
    public void onFailed(String appId) {
        activity.finish();
    }

    @Override
    public void onLoginFailed() {
        Intent loginIntent = new Intent(activity, LoopdLoginActivity.class);
        loginIntent.putExtra("eventid", activity.getIntent().getStringExtra("eventid"));
        // The incorrect-credentials message is added only when both a login and a passHash are
        // stored.
        if(!StringUtils.isBlank(activity.login) && !StringUtils.isBlank(activity.passHash))
            loginIntent.putExtra("error", Localization.translate("login_alert_message_incorrect_credentials"));
        activity.startActivityForResult(loginIntent, LoopdLoginActivity.REQUEST_CODE_LOGIN);
    }
}
