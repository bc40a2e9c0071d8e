package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvovio.app.utils.EventManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    private TCActivity activity;

    @Before
    public void setUp() {
        EventManager.getInstance().setCurrentEvent(RuntimeEnvironment.getApplication(), null);
        activity = Robolectric.buildActivity(TCActivity.class).setup().get();
    }

    /** Without an open event an ordinary screen closes itself when it comes to the front. */
    @Test
    public void screenClosesWithoutAnEvent() {
        show(new Screen(), null);
        assertTrue(activity.isFinishing());
    }

    /**
     * With an event open, the screen stays, shows its title in the action bar, and hears the
     * current network state at once (a null intent to the receiver for that state).
     */
    @Test
    public void screenWithEventShowsTitleAndNetworkState() {
        EventManager.getInstance().setCurrentEvent(activity, "42");
        Screen screen = new Screen();
        final List<String> heard = new ArrayList<>();
        screen.onlineReceiver = new Recorder("online", heard);
        screen.offlineReceiver = new Recorder("offline", heard);
        Bundle args = new Bundle();
        args.putString(BaseFragment.TITLE_KEY, "Agenda");
        show(screen, args);

        assertFalse(activity.isFinishing());
        assertEquals("Agenda", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, heard.size());

        assertNotNull(screen.loadingDialog);
        screen.loadingDialog.show();
        screen.dismissLoader();
        assertFalse(screen.loadingDialog.isShowing());
    }

    /** A granted call permission (request 81) places the call that was waiting for it, once. */
    @Test
    public void grantedCallPermissionPlacesTheWaitingCall() {
        EventManager.getInstance().setCurrentEvent(activity, "42");
        Screen screen = new Screen();
        show(screen, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.pendingPermissions.add(new BaseFragment.RequestPermissionObject(81, "tel:0123"));

        screen.onRequestPermissionsResult(81, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0123", call.getDataString());
        assertTrue(screen.pendingPermissions.isEmpty());
        screen.onRequestPermissionsResult(81, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void show(BaseFragment fragment, Bundle args) {
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
    }

    public static class Screen extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    private static class Recorder extends BroadcastReceiver {
        private final String name;
        private final List<String> heard;

        Recorder(String name, List<String> heard) {
            this.name = name;
            this.heard = heard;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            heard.add(name + (intent == null ? "" : ":" + intent.getAction()));
        }
    }
}
