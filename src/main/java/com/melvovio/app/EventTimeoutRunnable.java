/*
 * When run, handles a timeout for the event held in an EventTimeoutObject: it calls
 * handleEventTimeout on the object's outer instance, checks the session timeout for the object's
 * activity and event, and then logs the end. The activity passed to the constructor is stored but
 * run uses the one inside the object.
 */
package com.melvovio.app;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.timeout.SessionTimeout;

class EventTimeoutRunnable implements Runnable {
    final TCActivity.EventTimeoutObject eventObject;
    final TCActivity activity;

    EventTimeoutRunnable(TCActivity.EventTimeoutObject eventObject, TCActivity activity) {
        this.eventObject = eventObject;
        this.activity = activity;
    }

    @Override
    public void run() {
        eventObject.outer.handleEventTimeout(eventObject.eventId);
        SessionTimeout.checkTimeout(eventObject.activity, eventObject.eventId);
        AppConfig.Dev.logWithTag("FRD_TIMEOUT TIME FINISH", eventObject.eventId);
    }
}
