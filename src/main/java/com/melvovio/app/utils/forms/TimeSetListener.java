/*
 * Writes the time chosen in a TimePickerDialog into its PickerField's input box.
 */
package com.melvovio.app.utils.forms;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.melvovio.app.utils.AppDateFormatter;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final PickerField owner;

    TimeSetListener(PickerField owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Starts from the current date and time. Hour 14 and minute 5 become today at 14:05,
        // keeping the current seconds, before formatting.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        owner.input.setText(AppDateFormatter.formatTime(owner.getContext(), cal.getTime()));
    }

}
