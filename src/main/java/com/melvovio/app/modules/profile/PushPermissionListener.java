/*
 * Forwards each checked-state change of a switch to the profile fragment's updatePushPermission,
 * passing the switch and its new state unchanged.
 */
package com.melvovio.app.modules.profile;

import android.widget.CompoundButton;

class PushPermissionListener implements CompoundButton.OnCheckedChangeListener {
	final ProfileFragment outer;
	
	PushPermissionListener(final ProfileFragment outer) {
		super();
		this.outer = outer;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		outer.updatePushPermission(buttonView, isChecked);
	}
}
