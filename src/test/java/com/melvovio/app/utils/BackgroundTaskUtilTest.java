package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Named background work: done off the main thread, its result handed on on the main thread, and
 * the name counted as running until then.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskUtilTest {

    private static class Task implements BackgroundTaskUtil.IBackgroundTask {
        final List<String> steps = new ArrayList<String>();
        volatile Thread worker;
        Object result;
        Thread resultThread;

        @Override
        public void onPreExecute(String taskName) {
            steps.add("pre " + taskName);
        }

        @Override
        public Object doInBackground(String taskName, Object param) {
            worker = Thread.currentThread();
            return "done " + param;
        }

        @Override
        public void onPostExecute(String taskName, Object result) {
            steps.add("post " + taskName);
            this.result = result;
            resultThread = Thread.currentThread();
        }

        @Override
        public Context getContext() {
            return null;
        }
    }

    @Test
    public void taskRunsOffTheMainThreadAndHandsItsResultOnOnIt() throws Exception {
        Task task = new Task();

        BackgroundTaskUtil.runTask(task, "submit", RuntimeEnvironment.getApplication());
        assertTrue(BackgroundTaskUtil.isRunning("submit"));

        for (int i = 0; i < 100 && task.result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
        assertSame(Looper.getMainLooper().getThread(), task.resultThread);
        assertEquals("done " + RuntimeEnvironment.getApplication(), task.result);
        assertEquals("pre submit", task.steps.get(0));
        assertEquals("post submit", task.steps.get(1));
        assertFalse(BackgroundTaskUtil.isRunning("submit"));
    }
}
