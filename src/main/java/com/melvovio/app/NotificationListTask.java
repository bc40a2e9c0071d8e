package com.melvovio.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Once the list is up, routes the notification it was opened for (handleNotificationClick).
 */
class NotificationListTask implements Runnable {
    final NotificationListFragment fragment;

    NotificationListTask(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.handleNotificationClick();
                }
            }
        });
    }
}
