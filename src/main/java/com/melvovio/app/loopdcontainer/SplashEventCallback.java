/*
 * Chooses where the splash goes after the event fetch. onContinue opens the event timeline and
 * finishes the splash, except in four cases. These are a launch from the event list, a launch from
 * the navbar, a caller request to skip the timeline, or an app record whose initialbrandscreen is
 * eventdetail. In those cases it opens the current session's event. onNoAccess opens login for a
 * result, flagged as coming from the splash.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.EventUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.sync.EventRequest;

class SplashEventCallback extends EventRequest.GetEventRequestCallback {
    final LoopdSplashActivity activity;
    final boolean skipTimeline;

    SplashEventCallback(LoopdSplashActivity activity, boolean skipTimeline) {
        this.activity = activity;
        this.skipTimeline = skipTimeline;
    }

    @Override
    public void onContinue() {
        // The findRecord result is used directly, so the app row for AppConfig.appId must exist. A
        // missing initialbrandscreen gives "", which is not eventdetail and so opens the timeline.
        String initialScreen = DatabaseHelper.findRecord("app", "id", AppConfig.appId).getTextOrDefault("initialbrandscreen", "");
        boolean openTimeline = !initialScreen.equals("eventdetail");
        if(!activity.hasEventListExtra && !activity.hasNavbarExtra && !skipTimeline && openTimeline) {
            Intent i = new Intent(activity, LoopdEventTimelineActivity.class);
            i.putExtra(LoopdLoginActivity.EXTRA_LOGIN_FROM_SPLASH, true);
            activity.startActivity(i);
            activity.finish();
            return;
        }

        EventUtils.openEvent(activity, activity.getIntent(), EventManager.getInstance().getSession());
    }

    @Override
    public void onNoAccess() {
        Intent loginIntent = new Intent(activity, LoopdLoginActivity.class);
        loginIntent.putExtra("eventid", activity.getIntent().getStringExtra("eventid"));
        loginIntent.putExtra(LoopdLoginActivity.EXTRA_LOGIN_FROM_SPLASH, true);
        // The error message is added only when both a login and a passHash are stored.
        if(!StringUtils.isBlank(activity.login) && !StringUtils.isBlank(activity.passHash))
            loginIntent.putExtra("error", Localization.translate("login_alert_message_incorrect_credentials"));
        activity.startActivityForResult(loginIntent, LoopdLoginActivity.REQUEST_CODE_LOGIN);
    }
}
