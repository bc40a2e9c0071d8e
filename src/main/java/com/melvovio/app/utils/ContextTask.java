/*
 * Runnable that, when run, refreshes AppConstants using the context captured when it was built.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.modules.common.AppConstants;

final class ContextTask implements Runnable {

        final Context context;

        ContextTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void run() {
			AppConstants.refresh(context);
        }
}
