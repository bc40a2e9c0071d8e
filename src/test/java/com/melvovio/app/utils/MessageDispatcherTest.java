package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app messages reach the subscribers on the main thread; one no screen could take is sent
 * again after the delay asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {

    @Test
    public void messageReachesSubscribersAndIsSentAgainAfterTheDelay() {
        final List<String> shown = new ArrayList<String>();
        MessageBus.Subscriber.Callback<MessageEvent> subscriber = new MessageBus.Subscriber.Callback<MessageEvent>() {
            @Override
            public void onResult(MessageEvent event) {
                shown.add(event.getMessage());
            }
        };
        MessageBus.subscribe(subscriber);
        try {
            MessageDispatcher.instance.show("Session moved to room 2");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, shown.size());

            MessageDispatcher.instance.showDelayed(RuntimeEnvironment.getApplication(), 200L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(1, shown.size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(2, shown.size());
            assertEquals("Session moved to room 2", shown.get(1));
        } finally {
            MessageBus.unsubscribe(subscriber);
        }
    }
}
