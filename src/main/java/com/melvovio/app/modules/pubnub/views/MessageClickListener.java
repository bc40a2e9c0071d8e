/*
 * Handles taps on a linked chat message. Unless the activity is missing or the message was marked
 * disabled, it resolves the stored link to a route with LinkResolver. It then navigates there with
 * Navigator, or does nothing when resolution returns null.
 */
package com.melvovio.app.modules.pubnub.views;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.LinkResolver;
import com.melvovio.app.utils.Navigator;

class MessageClickListener implements View.OnClickListener {
    final ChatMessageView messageView;
    final FragmentActivity activity;
    final boolean disabled;
    final String link;

    MessageClickListener(final ChatMessageView view, final FragmentActivity activity, final boolean disabled, final String link) {
        this.messageView = view;
        this.activity = activity;
        this.disabled = disabled;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        if (activity == null || disabled) {
            return;
        }

        Navigator.NavigationObject route = LinkResolver.resolve(activity, link);
        if (route != null) {
            Navigator.navigate(activity, route.target, route.arguments, route.options);
        }
    }
}
