package com.melvovio.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Sends in-app messages over the {@link MessageBus}; the last one is kept so that it can be shown
 * again when no screen could take it.
 */
public class MessageDispatcher {

    public static final MessageDispatcher instance = new MessageDispatcher();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MessageEvent pending;

    public void show(String message) {
        pending = new MessageEvent(message);
        MessageBus.post(pending);
    }

    /**
     * Sends the last message again after delay milliseconds, unless a newer one came meanwhile.
     */
    public void showDelayed(Context context, long delay) {
        final MessageEvent event = pending;
        if (event == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pending == event) {
                    MessageBus.post(event);
                }
            }
        }, delay);
    }
}
