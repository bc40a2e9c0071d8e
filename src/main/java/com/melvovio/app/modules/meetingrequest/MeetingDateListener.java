/*
 * Receives the date picked for the start or end row of the meeting form. It writes the year, month
 * and day into the matching calendar of MeetingRequestFragment and leaves the hour and minute as
 * they were. It then opens a time picker preset to that calendar's time, with a TimeSetListener
 * built around this listener, so the time is always chosen after the date.
 */
package com.melvovio.app.modules.meetingrequest;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.Calendar;

class MeetingDateListener implements DatePickerDialog.OnDateSetListener {
    final MeetingRequestFragment owner;
    final int viewId;

    MeetingDateListener(MeetingRequestFragment owner, int viewId) {
        this.owner = owner;
        this.viewId = viewId;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = null;

        // viewId is R.id.start or R.id.end, because the fragment creates this listener only from
        // those two rows. Any other id would leave calendar null.
        if (viewId == R.id.start) {
            calendar = owner.startCalendar;
        }
        if (viewId == R.id.end) {
            calendar = owner.endCalendar;
        }

        calendar.set(Calendar.YEAR, year);
        // Both DatePicker and Calendar.MONTH count months from zero, so the value is copied
        // without adjustment.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        if (viewId == R.id.start) {
            owner.startCalendar = calendar;
        }
        if (viewId == R.id.end) {
            owner.endCalendar = calendar;
        }

        AlertDialogs.showTimePicker(owner.getContext(), new TimeSetListener(this), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
}
