package com.melvovio.app.modules.profile;

import android.view.View;

import com.melvovio.app.utils.DataRecord;

/**
 * One interest shown in the interests screen; a click deletes it on the server.
 */
class InterestEntry implements View.OnClickListener {
	final InterestsFragment owner;
	final DataRecord record;

	InterestEntry(final InterestsFragment owner, final DataRecord record) {
		this.owner = owner;
		this.record = record;
	}

	@Override
	public void onClick(final View v) {
		if (this.owner.loadingDialog != null) {
			this.owner.loadingDialog.show();
		}
		new DeleteInterestTask(this).execute(this.record);
	}
}
