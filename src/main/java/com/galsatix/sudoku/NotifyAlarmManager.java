/*
 * Each scheduling call builds a NotifyReceiver intent whose data Uri is the key, wraps it in a
 * broadcast PendingIntent, hands it to AlarmManager and adds the key to a string set in default
 * shared preferences. Cancelling rebuilds the PendingIntent from the same key, cancels the alarm
 * along with any notification already posted under that key, and drops the key from the set. When
 * an alarm fires, NotifyReceiver takes the message from the intent, or for the two reminders asks
 * MainActivity for the text at that moment, and posts it.
 */
package com.galsatix.sudoku;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.onecmobile.sudoku.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications: each alarm is a broadcast to NotifyReceiver, keyed by a "notify:" Uri
 * (notify:id/UID for int uids, notify:seq/UID for sequence uids, notify:reminder/... for the
 * standing reminder). The keys of all alarms set here are kept in preferences so that
 * cancelAllNotifications finds them; the Uri is also the tag of the notification an alarm posts.
 */
public class NotifyAlarmManager {
    private static final String TAG = "NotifyAlarmManager";
    private static final String CHANNEL_ID = "notify";
    private static final String prefAlarmKeys = "prefNotifyAlarmKeys";
    private static final String EXTRA_ICON = "icon";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_MSG = "msg";
    private static final String EXTRA_REMINDER = "reminder";
    private static final String REMINDER_SINGLE = "single";
    private static final String REMINDER_MULT = "mult";
    private static final int DAY_SECONDS = 86400;

    /**
     * Keyed by notify:id/UID, so scheduling the same uid again replaces the earlier alarm and its
     * extras instead of adding a second one. The uid also travels as an extra, so a tap reports it
     * back to MainActivity.
     */
    public static void setNotifyAlarm(Context context, int seconds, int iconRes, int unused, int uid, String msg) {
        Intent intent = alarmIntent(context, "notify:id/" + uid);
        intent.putExtra(EXTRA_ICON, iconRes).putExtra(EXTRA_ID, uid).putExtra(EXTRA_MSG, msg);
        setAlarm(context, intent, seconds);
    }

    public static void setNotifyAlarmSequence(Context context, String uid, int iconRes, int unused, int seconds, String msg) {
        // The uid is Uri-encoded so characters such as "/" or spaces stay inside one path segment
        // and the key remains a single well-formed Uri.
        Intent intent = alarmIntent(context, "notify:seq/" + Uri.encode(uid));
        intent.putExtra(EXTRA_ICON, iconRes).putExtra(EXTRA_MSG, msg);
        setAlarm(context, intent, seconds);
    }

    /**
     * The standing reminder: one notification a day after the launch with getNotifString's text,
     * and one three days after it with getNotifStringMult's text (texts read when they fire).
     * Each launch cancels all alarms first and starts these two again.
     */
    public static void startNotifyAlarm(Context context) {
        // Both reminders use fixed keys, so calling this again moves them to one and three days
        // from now instead of stacking. They carry no message extra.
        setAlarm(context, alarmIntent(context, "notify:reminder/" + REMINDER_SINGLE)
                .putExtra(EXTRA_ICON, R.drawable.notify).putExtra(EXTRA_REMINDER, REMINDER_SINGLE), DAY_SECONDS);
        setAlarm(context, alarmIntent(context, "notify:reminder/" + REMINDER_MULT)
                .putExtra(EXTRA_ICON, R.drawable.notify).putExtra(EXTRA_REMINDER, REMINDER_MULT), 3 * DAY_SECONDS);
    }

    /**
     * Only int-uid alarms can be cancelled singly; sequence and reminder alarms go through
     * cancelAllNotifications.
     */
    public static void cancelNotifyAlarm(Context context, int uid) {
        String key = "notify:id/" + uid;
        cancel(context, key);
        Set<String> keys = alarmKeys(context);
        keys.remove(key);
        saveAlarmKeys(context, keys);
    }

    public static void cancelAllNotifications(Context context) {
        // Works from the stored key set because AlarmManager cannot list pending alarms. A key
        // whose alarm already fired still gets its notification removed.
        for (String key : alarmKeys(context))
            cancel(context, key);
        saveAlarmKeys(context, new HashSet<String>());
    }

    private static Intent alarmIntent(Context context, String key) {
        // PendingIntent matching compares the data Uri but not extras, so request code 0 with
        // distinct Uris still gives one PendingIntent per key.
        return new Intent(context, NotifyReceiver.class).setData(Uri.parse(key));
    }

    private static void setAlarm(Context context, Intent intent, int seconds) {
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent for the same key
        // rather than keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The long factor prevents int overflow. 3 * 86400 s is 259,200,000 ms, but past about
        // 2,147,483 s (some 24 days) an int product would wrap negative.
        long at = System.currentTimeMillis() + seconds * 1000L;
        // From Android M, setAndAllowWhileIdle lets the alarm fire during Doze, though not exactly
        // on time; older versions use plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, pendingIntent);
        Set<String> keys = alarmKeys(context);
        keys.add(intent.getData().toString());
        saveAlarmKeys(context, keys);
        Log.i(TAG, "alarm " + intent.getData() + " in " + seconds + " s");
    }

    private static void cancel(Context context, String key) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent(context, key),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
        // The tag plus id 0 matches NotifyReceiver's notify(key, 0), so a notification already
        // shown for this key is removed too.
        NotificationManagerCompat.from(context).cancel(key, 0);
    }

    private static Set<String> alarmKeys(Context context) {
        // The set returned by getStringSet must not be changed in place, so callers get a copy to
        // edit and save back.
        return new HashSet<>(PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(prefAlarmKeys, new HashSet<String>()));
    }

    private static void saveAlarmKeys(Context context, Set<String> keys) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(prefAlarmKeys, keys).apply();
    }

    /**
     * Posts the notification when an alarm fires; tapping it starts MainActivity with the extras
     * "isNotification" = true and "id" = the alarm's int uid (-1 for a sequence or the reminder).
     */
    public static class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = String.valueOf(intent.getData());
            String msg = intent.getStringExtra(EXTRA_MSG);
            String reminder = intent.getStringExtra(EXTRA_REMINDER);
            if (REMINDER_SINGLE.equals(reminder))
                msg = MainActivity.getNotifString(context);
            else if (REMINDER_MULT.equals(reminder))
                msg = MainActivity.getNotifStringMult(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
            // Putting the alarm's Uri on the tap intent keeps each notification's intent distinct.
            // Without it, request code 0 with FLAG_UPDATE_CURRENT would let one notification
            // overwrite another's extras.
            Intent launch = new Intent(context, MainActivity.class).setData(intent.getData())
                    .putExtra("isNotification", true)
                    .putExtra("id", intent.getIntExtra(EXTRA_ID, -1))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(intent.getIntExtra(EXTRA_ICON, R.drawable.notify))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            NotificationManagerCompat.from(context).notify(key, 0, builder.build());
        }
    }
}
