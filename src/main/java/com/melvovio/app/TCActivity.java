package com.melvovio.app;

import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.metadata.DatabaseHelper;

/**
 * Base of the app's activities. The activity in front is the one Navigator opens screens from.
 * While an event with a login timeout (loginsettings: timeoutenabled, timeout in minutes) is
 * open, the event times out after that many minutes without a touch. When the app comes back to
 * the front, its data is refreshed in the background.
 */
public class TCActivity extends AppCompatActivity {

    private static int startedActivities;
    private static boolean wasInBackground;

    private Handler timeoutHandler;
    private EventTimeoutObject timeoutObject;

    /** What the timeout runnable needs: the activity that set it and the event it belongs to. */
    static class EventTimeoutObject {
        final TCActivity outer;
        final String eventId;
        final Context activity;

        EventTimeoutObject(TCActivity outer, String eventId, Context activity) {
            this.outer = outer;
            this.eventId = eventId;
            this.activity = activity;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back from the background (no activity of the app was started): refresh silently.
        if (startedActivities++ == 0 && wasInBackground) {
            new Thread(new AppDataLoader(this)).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (--startedActivities == 0) {
            wasInBackground = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Navigator.currentActivity = this;
        startEventTimeout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopEventTimeout();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch starts the timeout again.
        stopEventTimeout();
        startEventTimeout();
    }

    private void startEventTimeout() {
        String eventId = EventManager.getInstance().getEventId();
        if (eventId == null) {
            return;
        }
        DataRecord settings = DatabaseHelper.findRecord("loginsettings", "eventid", eventId);
        if (settings == null || !settings.getTextOrDefault("timeoutenabled", "0").equals("1")) {
            return;
        }
        long minutes;
        try {
            minutes = Long.parseLong(settings.getTextOrDefault("timeout", "0"));
        } catch (NumberFormatException e) {
            return;
        }
        if (minutes <= 0) {
            return;
        }
        AppConfig.Dev.logWithTag("FRD_TIMEOUT TIME START", eventId);
        timeoutObject = new EventTimeoutObject(this, eventId, this);
        timeoutHandler = new Handler(new EventTimeoutCallback(timeoutObject, this));
        timeoutHandler.postDelayed(new EventTimeoutRunnable(timeoutObject, this), minutes * 60 * 1000);
    }

    private void stopEventTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        timeoutObject = null;
    }

    /**
     * The event's timeout has run out: its timer ends here, SessionTimeout then expires the event.
     */
    public void handleEventTimeout(String eventId) {
        if (timeoutObject != null && timeoutObject.eventId.equals(eventId)) {
            stopEventTimeout();
        }
    }
}
