package com.melvovio.app.modules.agenda;

import android.text.format.DateFormat;

import com.melvovio.app.modules.agenda.horizontalcalendar.listener.CalendarListener;

import java.util.Calendar;

/**
 * When a calendar day is picked, it updates the month header, sets filterId to "yyyy-MM-dd" (for
 * example "2020-03-05"), reloads the agenda, and has the pager rebuild its pages.
 */
class CalendarDateSelectListener extends CalendarListener {
    final AgendaFragment outer;

    CalendarDateSelectListener(AgendaFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onDateSelected(Calendar date, int position) {
        // Date Item clicked.
        String selectedDate = DateFormat.format("EEE, MMM d, yyyy", date).toString();
        outer.monthYearText.setText(DateFormat.format("MMMM yyyy", date).toString().toUpperCase());
        outer.filterId = DateFormat.format("yyyy-MM-dd", date).toString();
        // Empty strings pass no date or sort override, so the reload relies on filterId.
        outer.reloadWithDates("", "");
        outer.pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCalendarUpdated() {
    }
}
