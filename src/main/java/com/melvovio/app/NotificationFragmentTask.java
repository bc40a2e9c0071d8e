package com.melvovio.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Once the screen is up, routes the notification it was opened for (routeNotificationClick).
 */
class NotificationFragmentTask implements Runnable {
    final NotificationFragment fragment;

    NotificationFragmentTask(NotificationFragment fragment) {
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
                    fragment.routeNotificationClick();
                }
            }
        });
    }
}
