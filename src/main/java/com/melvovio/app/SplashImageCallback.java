/*
 * Whether the splash image loads or fails, the splash handler gets message 0 three seconds later,
 * so the splash continues either way.
 */
package com.melvovio.app;

import com.melvovio.app.utils.ImageUtil;

class SplashImageCallback implements ImageUtil.ImageCallBack {
    final Splash splash;

    SplashImageCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onError() {
        splash.handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onSuccess() {
        splash.handler.sendEmptyMessageDelayed(0, 3000);
    }
}
