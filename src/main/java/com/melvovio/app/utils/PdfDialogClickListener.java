/*
 * When the negative button is pressed, closes the dialog, then tells the owning LinkFormatter's
 * listener, if one is set, that the PDF load finished.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class PdfDialogClickListener implements AlertDialog2.INegativeButtonClickListener {
    final LinkFormatter owner;

    PdfDialogClickListener(LinkFormatter linkFormatter) {
        owner = linkFormatter;
    }

    @Override
    public void onNegativeClick(View view, AlertDialog2 d) {
        d.dismiss();
        // The listener is read at click time, so one set after construction is still called.
        if (owner.pdfLoadFinishedListener != null) {
            owner.pdfLoadFinishedListener.onPdfLoadFinished();
        }
    }
}
