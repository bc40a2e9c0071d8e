package com.melvovio.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.service.UpdateService;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * The first screen: shows the splash image while UpdateService downloads the app (and its event,
 * when there is one), for at least 3 seconds. Then it opens the launcher, or the login the server
 * asks for (SplashIntentReceiver).
 */
public class Splash extends TCActivity {

    /** Message 0: the splash has been shown long enough. */
    Handler handler;
    Intent pendingIntent;
    boolean intentReceived;
    boolean stopped;
    boolean updatingEvent;

    private boolean shown;
    private SplashIntentReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    shown = true;
                    // What arrived while the splash was still showing is handled now.
                    if (intentReceived && !stopped) {
                        receiver.onReceive(Splash.this, pendingIntent);
                    }
                }
                return true;
            }
        });

        receiver = new SplashIntentReceiver(this);
        IntentFilter filter = new IntentFilter(getPackageName() + ".update");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        startService(new Intent(this, UpdateService.class));

        String image = ThemeColors.getThemeValue("splashscreeniPhone5");
        if (StringUtils.isBlank(image)) {
            new SplashTimerThread(this).start();
        } else {
            ImageUtil.loadImageWithCallback(this, (ImageView) findViewById(R.id.splash), image, new SplashImageCallback(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        if (shown && intentReceived) {
            receiver.onReceive(this, pendingIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /** The 3 seconds have passed (called off the main thread). */
    void finishSplash() {
        runOnUiThread(new SplashMessageTask(this));
    }

    /**
     * Opens the launcher: the event (one event, or the one asked for) or the list of events.
     */
    void openNextScreen() {
        // Wait until the splash has been shown long enough; message 0 comes back here.
        if (!shown || isFinishing()) {
            return;
        }
        String eventId = getIntent().getStringExtra("eventid");
        if (StringUtils.isBlank(eventId) && TCApplication.isSingleEventApp()) {
            eventId = DatabaseHelper.findFirst("events").getText("id");
        }
        DataRecord event = StringUtils.isBlank(eventId) ? null : DatabaseHelper.findRecord("events", "id", eventId);
        if (event != null && event.hasValue("id")) {
            EventManager.getInstance().setCurrentEvent(this, eventId);
            Intent intent = new Intent();
            intent.putExtra("eventid", eventId);
            // An event whose data is not loaded yet (or was dropped, as for a new language) is
            // loaded first, as the list of events does.
            Navigator.open(this, intent, event.hasValue("timestamp") ? Navigator.LAUNCHER : Navigator.REQUEST_CODE_FORWARD, event.getText("name"));
        } else {
            Intent intent = new Intent(this, Launcher.class);
            intent.putExtra("type", "appid");
            intent.putExtra("typeid", AppConfig.appId);
            startActivity(intent);
        }
        finish();
    }
}
