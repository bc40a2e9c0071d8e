/*
 * Dialog click listener that ignores every click.
 */
package com.melvovio.app.utils;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
