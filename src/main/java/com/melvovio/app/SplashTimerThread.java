/*
 * Thread that waits three seconds and then calls finishSplash; an interrupt during the wait skips
 * finishSplash.
 */
package com.melvovio.app;

class SplashTimerThread extends Thread {
    final Splash splash;

    SplashTimerThread(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        try {
            sleep(3000);
            splash.finishSplash();
        } catch (InterruptedException ignored) {

        }
    }
}
