package com.melvovio.app.modules.agenda.horizontalcalendar.listener;

import java.util.Calendar;

/**
 * Receives the day picked in the horizontal calendar.
 */
public abstract class CalendarListener {

    public abstract void onDateSelected(Calendar date, int position);

    public abstract void onCalendarUpdated();
}
