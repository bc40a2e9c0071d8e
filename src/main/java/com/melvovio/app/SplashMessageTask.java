/*
 * Runnable that sends empty message 0 to the splash handler at once.
 */
package com.melvovio.app;

class SplashMessageTask implements Runnable {
    final Splash splash;

    SplashMessageTask(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        splash.handler.sendEmptyMessage(0);
    }
}
