package com.melvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app as the tests run it (robolectric.properties names it): after each test it lets the work
 * that the test's screens left running in the background (the app's threads, AsyncTasks and
 * loaders) end, and runs their results on the main looper while the test's app is still up, so
 * that none of them lands in the next test.
 */
public class TestTCApplication extends TCApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (busyThread() == null && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A thread other than this one that runs the app's code or an AsyncTask, or null. */
    private static Thread busyThread() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.melvovio.app.") || frame.getClassName().contains("AsyncTask$")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }
}
