/*
 * When run, clears the pushSwitchListener flag reached through the holder's owner and its inner
 * object.
 */
package com.melvovio.app.modules.profile;

class PushSwitchResetRunnable implements Runnable {
	final PushSwitchHolder outer;
	
	PushSwitchResetRunnable(final PushSwitchHolder outer) {
		super();
		this.outer = outer;
	}

	@Override
	public void run() {
		this.outer.owner.inner.pushSwitchListener = false;
	}
}
