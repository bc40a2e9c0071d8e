package com.melvovio.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.sync.PersonalDownloadList;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * The salt of the personal-program hashes, and the refresh of the personal program those hashes
 * guard (myprogram/downloadlist into personal_download).
 */
public class SaltProvider {

    public interface onFinishedListener {
        void onFinished();
    }

    public interface OnRefreshedListener {
        void onRefreshed(boolean updated);
    }

    /** The salt is a setting of this build (R.string.hash_salt). */
    public static String getSalt() {
        return TCApplication.getAppContext().getString(R.string.hash_salt);
    }

    /**
     * Downloads the event's personal program in the background; the listener hears on the main
     * thread whether new rows came in.
     */
    public static void refresh(final Context context, final String eventId, final OnRefreshedListener listener) {
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean updated = false;
                if (DeviceUtils.isOnline(appContext)) {
                    int before = countRows(eventId);
                    new PersonalDownloadList(appContext, eventId).runSync();
                    updated = countRows(eventId) != before;
                }
                final boolean result = updated;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRefreshed(result);
                        }
                    });
                }
            }
        }).start();
    }

    private static int countRows(String eventId) {
        return com.melvovio.app.utils.metadata.DatabaseHelper.count("personal_download", "eventid", eventId);
    }
}
