package com.melvovio.app.modules.meetingrequest;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.Calendar;

/**
 * Sets the picked time on the calendar whose date was just picked and shows the result in the
 * start or end label.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final MeetingDateListener owner;

    TimeSetListener(MeetingDateListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        MeetingRequestFragment fragment = owner.owner;
        boolean start = owner.viewId == R.id.start;
        Calendar calendar = start ? fragment.startCalendar : fragment.endCalendar;

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        TextView label = start ? fragment.startTimeView : fragment.endTimeView;
        label.setText(AppDateFormatter.formatDateTime(fragment.getContext(), calendar.getTime()));
    }
}
