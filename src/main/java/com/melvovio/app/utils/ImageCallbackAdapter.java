package com.melvovio.app.utils;

import com.melvovio.app.utils.UserUtils;

/**
 * Forwards success and error from the UserUtils interface to an ImageUtil callback.
 */
final class ImageCallbackAdapter implements UserUtils {
    final ImageUtil.ImageCallBack callback;

    ImageCallbackAdapter(ImageUtil.ImageCallBack imageCallBack) {
        this.callback = imageCallBack;
    }

    @Override
    public void onError() {
        this.callback.onError();
    }

    @Override
    public void onSuccess() {
        this.callback.onSuccess();
    }
}
