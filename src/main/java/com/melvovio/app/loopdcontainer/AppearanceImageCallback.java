/*
 * Image load callback that moves the appearance sequence on by loading the navbar image, whether
 * the previous image loaded or failed.
 */
package com.melvovio.app.loopdcontainer;

import com.melvovio.app.utils.ImageUtil;

class AppearanceImageCallback implements ImageUtil.ImageCallBack {
    final LoopdAccessCodeActivity.AppearanceCallback callback;

    AppearanceImageCallback(LoopdAccessCodeActivity.AppearanceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError() {
        callback.loadNavbarImage();
    }

    @Override
    public void onSuccess() {
        callback.loadNavbarImage();
    }
}
