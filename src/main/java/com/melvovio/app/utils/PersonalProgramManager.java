package com.melvovio.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An item's place in the user's personal program (table persprog): whether it is in, adding it
 * (registered with the server by {@link SessionRegistrationTask}), taking it out, and the reminder
 * shown before a scheduled session starts.
 */
public class PersonalProgramManager {

    public enum Type {session, exhibitors}

    /** How long before a session its reminder shows. */
    static final long REMINDER_LEAD_MILLIS = 15 * 60 * 1000L;

    public Context context;
    public String itemId;
    public String eventId;
    public Type type;
    /** The server's message when registering failed. */
    public String title;

    private View view;
    private boolean capacityShown = true;

    public PersonalProgramManager() {
    }

    public PersonalProgramManager(Activity activity, View view, Type type, String itemId, String eventId) {
        this.context = activity;
        this.view = view;
        this.type = type;
        this.itemId = itemId;
        this.eventId = eventId;
    }

    private String column(String type) {
        return (type.equals("exhibitors") ? "exhibitor" : type) + "id";
    }

    /** True when the item is in the user's personal program. */
    public boolean isScheduled() {
        return DatabaseHelper.count("persprog", column(type.toString()) + " = ? AND eventid = ?", new String[]{itemId, eventId}) > 0;
    }

    /**
     * Registration is offered where the event has the personal program (module 43).
     */
    public boolean isRegistrationVisible() {
        return type == Type.session && EventUtils.hasModule(eventId, "43");
    }

    /** The session has no capacity limit, so it can never be full. */
    public void hideCapacity() {
        capacityShown = false;
    }

    /**
     * Adds the item: the server registers it in the background, then it is stored and its reminder
     * set; a refusal is shown to the user.
     */
    public void registerItem(String type) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(Localization.translateDeprecated(context, "general_alert_message_loading"));
        progressDialog.show();
        Handler errorHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String message = msg.getData().getString("registrationErrorMessage");
                Toast.makeText(context, StringUtils.isBlank(message)
                        ? Localization.translateDeprecated(context, "general_alert_message_something_wrong") : message, Toast.LENGTH_LONG).show();
            }
        };
        Handler updateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                updateButtonText();
            }
        };
        new Thread(new SessionRegistrationTask(this, errorHandler, progressDialog, updateHandler)).start();
    }

    /**
     * Takes an item out: the stored row and its reminder go at once, the server is told in the
     * background.
     */
    public void removeItem(final String id, final String type) {
        DatabaseHelper.delete("persprog", column(type) + " = ? AND eventid = ?", new String[]{id, eventId});
        if (type.equals("session")) {
            cancelSessionNotification(context, id);
        }
        final Context appContext = context.getApplicationContext();
        final String userId = PreferenceHelper.getUserId(appContext);
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", AppConfig.appId));
        params.add(new BasicNameValuePair("userid", userId));
        params.add(new BasicNameValuePair("externaluserid", ""));
        params.add(new BasicNameValuePair("personalhash", TextFormatter.hash("tcadm" + SaltProvider.getSalt() + userId + type + id)));
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("object", type));
        params.add(new BasicNameValuePair("objectid", id));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDataClient.postString("myprogram/remove", params, appContext);
            }
        }).start();
    }

    /**
     * Shows the register or the unregister button of the screen, whichever fits; a full session
     * with a capacity cannot be registered for.
     */
    public void updateButtonText() {
        if (view == null) {
            return;
        }
        boolean scheduled = isScheduled();
        boolean full = capacityShown && DatabaseHelper.findRecord("sessions", "id", itemId).getTextOrDefault("isfull", "0").equals("1");
        int[][] buttons = {{R.id.session_register_button, R.id.session_unregister_button},
                {R.id.session_register_button_prev, R.id.session_unregister_button_prev}};
        for (int[] pair : buttons) {
            View register = view.findViewById(pair[0]);
            View unregister = view.findViewById(pair[1]);
            if (register != null) {
                register.setVisibility(!scheduled && !full ? View.VISIBLE : View.GONE);
            }
            if (unregister != null) {
                unregister.setVisibility(scheduled ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sets the reminder of a session in the personal program; sessions already started get none.
     */
    public void scheduleSessionNotification(Context context, String sessionId, String eventId) {
        DataRecord session = DatabaseHelper.findRecord("sessions", "id", sessionId);
        long start = startTime(session);
        if (start < 0 || start - REMINDER_LEAD_MILLIS <= System.currentTimeMillis()) {
            return;
        }
        try {
            NotificationHelper.scheduleAlarm(context, openIntent(context, sessionId, eventId), sessionId,
                    session.getTextOrDefault("name", ""), session.getTextOrDefault("starttime", ""),
                    context.getApplicationInfo().icon, start - REMINDER_LEAD_MILLIS);
        } catch (NumberFormatException e) {
            AppConfig.Dev.logWithTag("PersonalProgram", "No reminder for session " + sessionId);
        }
    }

    /**
     * Sets the reminders of all sessions in the personal program again (for one event, or all
     * when eventId is blank), e.g. after the time zone changed; cancel drops the old ones first.
     */
    public void rescheduleNotifications(Context context, String eventId, boolean cancel) {
        List<DataRecord> rows = StringUtils.isBlank(eventId)
                ? DatabaseHelper.query("SELECT sessionid, eventid FROM persprog WHERE sessionid IS NOT NULL")
                : DatabaseHelper.query("SELECT sessionid, eventid FROM persprog WHERE sessionid IS NOT NULL AND eventid = " + android.database.DatabaseUtils.sqlEscapeString(eventId));
        for (DataRecord row : rows) {
            String sessionId = row.getText("sessionid");
            if (cancel) {
                cancelSessionNotification(context, sessionId);
            }
            scheduleSessionNotification(context, sessionId, row.getText("eventid"));
        }
    }

    private void cancelSessionNotification(Context context, String sessionId) {
        try {
            NotificationHelper.cancelAlarm(context, null, sessionId, "", "", 0, 0);
        } catch (NumberFormatException e) {
            AppConfig.Dev.logWithTag("PersonalProgram", "No reminder for session " + sessionId);
        }
    }

    /** What the reminder opens: the app, at the session of its event. */
    private static Intent openIntent(Context context, String sessionId, String eventId) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("eventid", eventId);
        intent.putExtra("sessionid", sessionId);
        return intent;
    }

    /** The session's start on this device's clock, -1 when its date or time can't be read. */
    private static long startTime(DataRecord session) {
        String date = session.getText("startdate");
        String time = session.getText("starttime");
        if (StringUtils.isBlank(date) || StringUtils.isBlank(time)) {
            return -1;
        }
        try {
            Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(date.split(" ")[0] + " " + time.replace("h", ":"));
            return start.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
