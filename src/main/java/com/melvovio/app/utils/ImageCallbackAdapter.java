package com.melvovio.app.utils;

import com.squareup.picasso.Callback;

/**
 * Forwards success and error from a Picasso load to an ImageUtil callback.
 */
final class ImageCallbackAdapter implements Callback {
    final ImageUtil.ImageCallBack callback;

    ImageCallbackAdapter(ImageUtil.ImageCallBack imageCallBack) {
        this.callback = imageCallBack;
    }

    @Override
    public void onError(Exception e) {
        this.callback.onError();
    }

    @Override
    public void onSuccess() {
        this.callback.onSuccess();
    }
}
