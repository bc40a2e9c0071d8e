/*
 * Forwards a notification for one event. It reads an event id and a forward intent from its
 * arguments. If the user is logged in to that event, it logs the EventManager in, starts a
 * forwarding activity carrying both values, and closes itself.
 */
package com.melvovio.app.utils.notification;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UserUtils.PreferenceHelper;

public class NotificationFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before onCreate, holding the eventid and forwardIntent keys.
        Bundle bundle = getArguments();
        Intent intent = bundle.getParcelable("forwardIntent");
        String eventId = bundle.getString("eventid");

        // A blank event id leaves nothing to check a login against, so the fragment closes at
        // once.
        if (StringUtils.isBlank(eventId)) {
            AppConfig.Dev.logWithTag("NotificationFragment", "Event Id is empty");
            Navigator.closeFragment(this);
            return;
        }

        // The EventManager login runs before the forwarding activity is started.
        if (PreferenceHelper.isLoggedIn(getContext(), eventId)) {

            EventManager.getInstance().login(getContext(), eventId);

            Intent dIntent = new Intent();

            dIntent.putExtra("eventid", eventId);
            dIntent.putExtra("forwardIntent", intent);
            Navigator.startActivityForResult(getActivity(), dIntent, Navigator.REQUEST_CODE_FORWARD, "");
            Navigator.closeFragment(this);

        } else {
            // When the user is not logged in, only a log line is written and the fragment stays
            // open.
            AppConfig.Dev.logWithTag("NotificationFragment", "User is not login to event : " + eventId);
        }

    }

}
