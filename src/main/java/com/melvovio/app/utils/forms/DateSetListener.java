/*
 * Turns the date picked in DateFormField's dialog into text and writes it into that field's input
 * box.
 */
package com.melvovio.app.utils.forms;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.melvovio.app.utils.AppDateFormatter;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final DateFormField owner;

    DateSetListener(DateFormField owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // dd/m/yyyy, the picker's month is zero-based
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

        // Day 5 with zero-based month 2 gives "5/3/" followed by the year. That string and the
        // "dd/MM/yyyy" pattern go to AppDateFormatter, and its result is what the box shows.
        owner.textInput.setText(AppDateFormatter.toLocalDateTime(owner.getContext(), date, "dd/MM/yyyy"));
    }
}
