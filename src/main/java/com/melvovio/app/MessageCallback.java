/*
 * Shows each MessageEvent received from the MessageBus only while TCApplication is ready and has a
 * context; otherwise the event is dropped without any message.
 */
package com.melvovio.app;

import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.melvovio.app.utils.MessageBus;
import com.melvovio.app.utils.MessageDispatcher;
import com.melvovio.app.utils.MessageEvent;

final class MessageCallback implements MessageBus.Subscriber.Callback<MessageEvent> {
    @Override
    public void onResult(MessageEvent event) {
        if (TCApplication.ready && TCApplication.context != null) {
            FragmentManager fm = TCApplication.getFragmentManager();
            if (fm != null) {
                // With a fragment manager the message goes through showMessage; without one it
                // falls back to a short toast and asks MessageDispatcher to show again after 200
                // ms.
                TCApplication.showMessage(fm, event.getMessage());
            } else {
                Toast.makeText(TCApplication.context, event.getMessage(), Toast.LENGTH_SHORT).show();
                MessageDispatcher.instance.showDelayed(TCApplication.context, 200L);
            }
        }
    }
}
