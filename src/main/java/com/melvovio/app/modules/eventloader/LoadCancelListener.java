/*
 * Cancels the wrapped load task, interrupting it if it is running, when the dialog it listens to
 * is cancelled.
 */
package com.melvovio.app.modules.eventloader;

import android.content.DialogInterface;

class LoadCancelListener implements DialogInterface.OnCancelListener {

	final LoadEventFragment.LoadDataTask task;

	LoadCancelListener(LoadEventFragment.LoadDataTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.task.cancel(true);
	}
}
