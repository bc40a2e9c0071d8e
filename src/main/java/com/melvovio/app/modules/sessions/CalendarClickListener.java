package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import com.melvovio.app.utils.Analytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Hands the session to the device's calendar as a new event: its name, description, place and
 * start and end.
 */
class CalendarClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final String location;

    CalendarClickListener(final SessionDetailFragment fragment, final String location) {
        this.fragment = fragment;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, fragment.session.get("name"));
        intent.putExtra(CalendarContract.Events.DESCRIPTION, fragment.session.get("description", ""));
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, format.parse(fragment.session.get("startdate", "")).getTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, format.parse(fragment.session.get("enddate", "")).getTime());
        } catch (ParseException e) {
            // without a readable time the calendar asks for one
        }
        fragment.startActivity(intent);
        Analytics.tracker.trackEvent("addtocalendar", "session", fragment.sessionId);
    }
}
