package com.melvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app as the tests run it (robolectric.properties names it): after each test it lets the work
 * that the test's screens left running in the background (the app's threads, AsyncTasks and
 * loaders) end, and runs their results on the main looper while the test's app is still up, so
 * that none of them lands in the next test. A result run there may start more work (a loader's
 * result that loads the next page), handed to an executor that no thread has taken it from yet:
 * the app counts as quiet only when two looks in a row, 20 ms apart, find no busy thread, no
 * task in the AsyncTask and loader pools and nothing due on the main looper.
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
        int quietLooks = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean quiet = busyThread() == null && idle(AsyncTask.THREAD_POOL_EXECUTOR)
                    && idle(loaderPool()) && shadowOf(Looper.getMainLooper()).isIdle();
            quietLooks = quiet ? quietLooks + 1 : 0;
            if (quietLooks == 2) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The pool that androidx's loaders run their loads on (its class is not public). */
    private static Executor loaderPool() {
        try {
            java.lang.reflect.Field pool = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            pool.setAccessible(true);
            return (Executor) pool.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the pool runs no task and has none waiting. */
    private static boolean idle(Executor pool) {
        return ((ThreadPoolExecutor) pool).getActiveCount() == 0 && ((ThreadPoolExecutor) pool).getQueue().isEmpty();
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
