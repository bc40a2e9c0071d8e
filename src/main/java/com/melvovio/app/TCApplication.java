package com.melvovio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.MessageBus;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.metadata.DatabaseHelper;

/**
 * The application: keeps the application context for code without one, sets the app up once its
 * data is downloaded, and shows the in-app messages of the message bus on the screen in front.
 */
public class TCApplication extends Application {

    /** Set once the app data is downloaded and set up; messages before that are dropped. */
    public static boolean ready;
    public static Context context;

    private static TCApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        DatabaseHelper.initialize(this);
        // Messages posted on the bus are shown over the screen in front.
        MessageBus.subscribe(new MessageCallback());
    }

    public static TCApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Sets the app up from the data just downloaded; done, when given, runs afterwards.
     */
    public static void setup(Context c, Runnable done) {
        context = c.getApplicationContext();
        DatabaseHelper.initialize(context);
        ready = true;
        if (done != null) {
            done.run();
        }
    }

    /**
     * The fragment manager of the screen in front, or null when none is showing.
     */
    public static FragmentManager getFragmentManager() {
        FragmentActivity activity = Navigator.currentActivity;
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity.getSupportFragmentManager();
    }

    public static void showMessage(FragmentManager fm, String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.show(fm, "message");
    }

    public static void setCurrentEventId(Activity activity, String eventId) {
        EventManager.getInstance().setCurrentEvent(activity, eventId);
    }

    /**
     * Makes the event current again, so that its content is loaded anew (after a language change).
     */
    public static void switchEvent(Activity activity, String eventId) {
        setCurrentEventId(activity, eventId);
    }

    /** True when the app holds exactly one event. */
    public static boolean isSingleEventApp() {
        return DatabaseHelper.countRows("events") == 1;
    }

    /** The in-app message shown over the screen in front. */
    public static class MessageDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
