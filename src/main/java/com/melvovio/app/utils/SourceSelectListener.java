package com.melvovio.app.utils;

import android.content.DialogInterface;

/**
 * Runs the picker option chosen in its dialog.
 */
class SourceSelectListener implements DialogInterface.OnClickListener {
    final ImagePickerDialog picker;
    final CharSequence[] options;

    SourceSelectListener(ImagePickerDialog picker, CharSequence[] options) {
        this.picker = picker;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        picker.dispatch(options[which]);
    }
}
