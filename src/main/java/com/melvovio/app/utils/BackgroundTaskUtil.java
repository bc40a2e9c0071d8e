package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs a named task off the main thread: onPreExecute and onPostExecute on the main thread,
 * doInBackground in between on its own thread. With a message, a progress dialog shows meanwhile.
 * A task's name stays "running" until its result is handed on.
 */
public class BackgroundTaskUtil {

    public interface IBackgroundTask {
        void onPreExecute(String taskName);

        Object doInBackground(String taskName, Object param);

        default void onProgressUpdate(String taskName, Object progress) {
        }

        void onPostExecute(String taskName, Object result);

        Context getContext();
    }

    private static final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isRunning(String taskName) {
        return running.contains(taskName);
    }

    public static void execute(IBackgroundTask task, Fragment fragment, String taskName, Object param) {
        runTask(task, fragment, taskName, param, null);
    }

    public static void execute(IBackgroundTask task, Fragment fragment, String taskName, Object param, String message) {
        runTask(task, fragment, taskName, param, message);
    }

    public static void runTask(IBackgroundTask task, Fragment fragment, String taskName, Object param) {
        runTask(task, fragment, taskName, param, null);
    }

    /**
     * The result is handed on only while the fragment is still attached.
     */
    public static void runTask(final IBackgroundTask task, final Fragment fragment, final String taskName, final Object param, final String message) {
        ProgressDialog dialog = null;
        if (message != null && fragment != null && fragment.getActivity() != null) {
            dialog = new ProgressDialog(fragment.getActivity());
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        }
        start(task, fragment, taskName, param, dialog);
    }

    /**
     * Runs a task that belongs to no screen; the context is its input.
     */
    public static void runTask(IBackgroundTask task, String taskName, Context context) {
        start(task, null, taskName, context, null);
    }

    private static void start(final IBackgroundTask task, final Fragment fragment, final String taskName, final Object param, final ProgressDialog dialog) {
        running.add(taskName);
        task.onPreExecute(taskName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = task.doInBackground(taskName, param);
                } finally {
                    final Object done = result;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            running.remove(taskName);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (fragment == null || fragment.isAdded()) {
                                task.onPostExecute(taskName, done);
                            }
                        }
                    });
                }
            }
        }, taskName).start();
    }
}
