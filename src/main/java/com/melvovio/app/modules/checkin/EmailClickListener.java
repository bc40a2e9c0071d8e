/*
 * Click handler that opens an email to an attendee: on click it reads the record's "email" field
 * and passes it, with the detail screen's activity, to ShareUtils.sendEmail.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ShareUtils;

class EmailClickListener implements View.OnClickListener {
    final AttendeeDetailActivity activity;
    final DataRecord record;

    EmailClickListener(AttendeeDetailActivity activity, DataRecord r) {
        this.activity = activity;
        record = r;
    }

    @Override
    public void onClick(View v) {
        ShareUtils.sendEmail(activity.getActivity(), record.getText("email"));
    }
}
