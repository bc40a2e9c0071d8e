/*
 * Posts, schedules and cancels local notifications. scheduleAlarm sets a wake-up alarm that
 * broadcasts the notification details as extras to AlarmBroadcastReceiver, and cancelAlarm
 * rebuilds the same PendingIntent so AlarmManager can match and cancel it. showNotification and
 * showNotificationWithActions post at once; on Android O and later they first register a channel
 * named from the "app" config row. showNotification records each id in the shared pendingIds list,
 * which cancelNotification and cancelAll work through.
 */
package com.melvovio.app.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper
{
    /**
     * Adds a fixed literal to the end of the key.
     */
    private static String appendSuffix(final String key)
    {
        return key + "3IlTt4lmdfZ";
    }
    
    /**
     * Returns "" when the intent has no "title" extra.
     */
    private static String getTitle(final Intent i)
    {
        String title = "";
        if(i.hasExtra("title"))
            title = i.getStringExtra("title");
        return title;
    }

    /**
     * Shared, unsynchronized list of ids posted by showNotification; showNotificationWithActions
     * does not add to it, so cancelAll leaves those notifications alone.
     */
    public static List<Integer> pendingIds = new ArrayList<Integer>();
    
    /**
     * Returns 0 when the intent has no "icon" extra.
     */
    private static int getIcon(final Intent i)
    {
        int icon = 0;
        if(i.hasExtra("icon"))
            icon = i.getIntExtra("icon", 0);
        return icon;
    }
    
    /**
     * Joins the KeyPrefix value with the URL version suffix, then appends the fixed suffix.
     */
    public static String getKey()
    {
        return appendSuffix(KeyPrefix.value + UrlUtil.getVersionSuffix());
    }

    public static void cancelAll(Context context)
    {
        // The loop works on a copy because cancelNotification removes ids from pendingIds, and
        // removing from the list being iterated would throw ConcurrentModificationException.
        List<Integer> ids = new ArrayList<Integer>();
        ids.addAll(NotificationHelper.pendingIds);

        for(Integer id : ids)
        {
            cancelNotification(context, id);
        }
    }

    public static void cancelNotification(Context context, int id)
    {
        // Any exception is swallowed; if cancel throws, the removal below is skipped and the id
        // stays in pendingIds.
        try
        {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(id);

            if(pendingIds.contains(id))
                pendingIds.remove(Integer.valueOf(id));
        } catch(Exception e)
        {
        }
    }

    /**
     * Cancelling works by building a PendingIntent with the same action, component and request
     * code as scheduleAlarm, because AlarmManager matches alarms by intent filter equality and
     * ignores extras. The id must be a numeric string, or parseInt throws NumberFormatException.
     */
    public static void cancelAlarm(Context context, Intent intent, String id, String title, String message,
            int icon, long time)
    {
        Intent i = new Intent(context, AlarmBroadcastReceiver.class);
        i.setAction("com.melvovio.app.action.notify");
        i.putExtra("intent", intent);
        i.putExtra("id", id);
        i.putExtra("title", title);
        i.putExtra("message", message);
        i.putExtra("icon", icon);
        PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(id), i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pi);
    }

    @SuppressLint("NewApi") public static void scheduleAlarm(Context context, Intent intent, String id, String title, String message,
            int icon, long time)
    {
        Intent i = new Intent(context, AlarmBroadcastReceiver.class);
        i.setAction("com.melvovio.app.action.notify");
        i.putExtra("package", context.getPackageName());
        i.putExtra("intent", intent);
        i.putExtra("id", id);
        i.putExtra("title", title);
        i.putExtra("message", message);
        i.putExtra("icon", icon);
        // The request code is the parsed id, so scheduling again with the same id replaces the
        // earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(id), i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be batched and deliver late, so setExact is used to fire at
        // the exact time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            manager.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else
        {
            manager.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    public static void showNotification(Context context, int id, String title, String message, Intent intent,
            int icon)
    {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Any notification already shown with this id is removed before it is posted again.
        mNotificationManager.cancel(id);

        NotificationCompat.Builder builder;
        // Channels only exist on Android O and later, and the builder there needs a channel id;
        // creating a channel with an existing id does not fail, so doing it on each call is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ConfigRecord config = DatabaseHelper.selectFirst("app", "id", AppConstants.appId);
            final String CHANNEL_ID = AppConstants.appId;
            builder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                config.getTextOrDefault("name", context.getString(R.string.app_name)),
                NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        else
        {
            builder = new NotificationCompat.Builder(context.getApplicationContext());
        }


        // The activity PendingIntent uses the notification id as its request code, so each id gets
        // its own tap target.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pending);
        builder.setSmallIcon(icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // The pattern alternates off and on times: wait 300 ms, vibrate 100 ms, then pause 300 ms.
        long[] pattern = { 300, 100, 300 };
        builder.setVibrate(pattern);
        builder.setWhen(System.currentTimeMillis());

        mNotificationManager.notify(id, builder.build());
        // The contains check keeps the same id from being recorded twice when a notification is
        // reposted.
        if(!pendingIds.contains(id))
            pendingIds.add(id);
    }

    /**
     * All of a notification's action broadcasts share its id as the request code, so with
     * FLAG_UPDATE_CURRENT two action intents that are equal apart from extras collapse into one
     * PendingIntent carrying the last extras.
     */
    private static PendingIntent createActionIntent(Context context, int id, Intent data)
    {
        return PendingIntent.getBroadcast(context, id, data, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void showNotificationWithActions(Context context, int id, String title, String message,
            Intent[] actions, Intent intent, int icon)
    {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ConfigRecord config = DatabaseHelper.selectFirst("app", "id", AppConstants.appId);
            final String CHANNEL_ID = AppConstants.appId;
            builder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    config.getTextOrDefault("name", context.getString(R.string.app_name)),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        else
        {
            builder = new NotificationCompat.Builder(context.getApplicationContext());
        }



        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Only the first three entries of actions are used and the rest are ignored; the array
        // itself must not be null.
        Intent action1data = null;
        if(actions.length > 0) action1data = actions[0];

        Intent action2data = null;
        if(actions.length > 1) action2data = actions[1];

        Intent action3data = null;
        if(actions.length > 2) action3data = actions[2];

        NotificationCompat.Action action1 = null;
        if(action1data != null)
        {
            // Each button takes its icon and label from its own intent's "icon" and "title"
            // extras, which default to 0 and "".
            action1 = new NotificationCompat.Action.Builder(getIcon(action1data),
                    getTitle(action1data), createActionIntent(context, id, action1data)).build();
        }

        NotificationCompat.Action action2 = null;
        if(action2data != null)
        {
            action2 = new NotificationCompat.Action.Builder(getIcon(action2data),
                    getTitle(action2data), createActionIntent(context, id, action2data)).build();
        }

        NotificationCompat.Action action3 = null;
        if(action3data != null)
        {
            action3 = new NotificationCompat.Action.Builder(getIcon(action3data),
                    getTitle(action3data), createActionIntent(context, id, action3data)).build();
        }

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pending);
        builder.setSmallIcon( icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        long[] pattern = { 300, 100, 300 };
        builder.setVibrate(pattern);
        builder.setWhen(System.currentTimeMillis());

        if(action1 != null)builder.addAction(action1);
        if(action2 != null)builder.addAction(action2);
        if(action3 != null)builder.addAction(action3);

        mNotificationManager.notify(id, builder.build());
    }
}
