/*
 * When the appearance request completes, opens the splash screen for the stored eventId, through
 * the activity held by the wrapped AppearanceCallback.
 */
package com.melvovio.app.loopdcontainer;

import com.melvovio.app.utils.callback.Callback;

class AccessCodeAppearanceCallback extends Callback {
    final LoopdAccessCodeActivity.AppearanceCallback appearanceCallback;

    AccessCodeAppearanceCallback(LoopdAccessCodeActivity.AppearanceCallback appearanceCallback) {
        this.appearanceCallback = appearanceCallback;
    }

    @Override
    public void onComplete() {
        appearanceCallback.activity.openSplash(appearanceCallback.eventId);
    }
}
