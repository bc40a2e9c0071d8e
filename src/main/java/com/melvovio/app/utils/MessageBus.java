package com.melvovio.app.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands in-app messages to the subscribers, on the main thread.
 */
public class MessageBus {

    public static class Subscriber {
        public interface Callback<T> {
            void onResult(T event);
        }
    }

    private static final List<Subscriber.Callback<MessageEvent>> subscribers = new ArrayList<Subscriber.Callback<MessageEvent>>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void subscribe(Subscriber.Callback<MessageEvent> callback) {
        if (!subscribers.contains(callback)) {
            subscribers.add(callback);
        }
    }

    public static synchronized void unsubscribe(Subscriber.Callback<MessageEvent> callback) {
        subscribers.remove(callback);
    }

    public static void post(final MessageEvent event) {
        final List<Subscriber.Callback<MessageEvent>> targets;
        synchronized (MessageBus.class) {
            targets = new ArrayList<Subscriber.Callback<MessageEvent>>(subscribers);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Subscriber.Callback<MessageEvent> callback : targets) {
                    callback.onResult(event);
                }
            }
        });
    }
}
