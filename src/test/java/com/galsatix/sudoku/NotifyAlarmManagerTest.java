/*
 * Checks MainActivity's scheduled notifications through Robolectric's alarm and notification
 * shadows. Each test launches the activity, finds an alarm by when it is due, fires its
 * PendingIntent and idles the main looper so the resulting notification is posted. The tests cover
 * a notification's icon, title, text and tap intent, the one-day and three-day reminder texts, and
 * cancelling by id or all at once.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.onecmobile.sudoku.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyAlarmManagerTest {
    /**
     * One day in ms; the reminders are looked up at one and three days from now.
     */
    private static final long DAY_MS = 86400_000L;
    private MainActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notificationManager;
    private ShadowNotificationManager notifications;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(notificationManager);
    }

    /** The scheduled alarm due about ms from now. */
    private ScheduledAlarm alarmIn(long ms) {
        // The 5000 ms tolerance absorbs the time between scheduling and lookup;
        // showNotification(..., 60, 7) is found at now + 60_000, so its delay is given in seconds.
        long at = System.currentTimeMillis() + ms;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (Math.abs(alarm.getTriggerAtMs() - at) < 5000)
                return alarm;
        throw new AssertionError("no alarm in " + ms + " ms");
    }

    private Notification fire(ScheduledAlarm alarm) throws PendingIntent.CanceledException {
        // Clearing first makes the size check count only the notification this alarm posts.
        notificationManager.cancelAll();
        alarm.operation.send();
        // Idling runs any work the send queued on the main looper before the count.
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications.size());
        return notifications.getAllNotifications().get(0);
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void notificationFiresAndItsTapLaunchesWithItsId() throws Exception {
        MainActivity.showNotification("Come back", 60, 7);
        Notification notification = fire(alarmIn(60_000));
        assertEquals(R.drawable.notify, notification.getSmallIcon().getResId());
        assertEquals(activity.getString(R.string.app_name),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Come back", text(notification));

        // Relaunching with the tap's saved intent makes launchNotificationID return the id 7 given
        // to showNotification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(7, MainActivity.launchNotificationID());
    }

    @Test
    public void reminderShowsSavedTextOrBundledOne() throws Exception {
        // With no saved text the one-day reminder uses the bundled notification_text;
        // javaSaveNotifString replaces it, and javaSaveNotifStringMult sets the three-day
        // reminder's text.
        assertEquals(activity.getString(R.string.notification_text), text(fire(alarmIn(DAY_MS))));
        MainActivity.javaSaveNotifString("Today's puzzle is ready");
        assertEquals("Today's puzzle is ready", text(fire(alarmIn(DAY_MS))));
        MainActivity.javaSaveNotifStringMult("Rivals online");
        assertEquals("Rivals online", text(fire(alarmIn(3 * DAY_MS))));
    }

    @Test
    public void cancellingRemovesAlarmsAndShownNotifications() throws Exception {
        MainActivity.showNotification("Come back", 60, 7);
        MainActivity.showNotificationSequence("Next step", "step1", 120);
        fire(alarmIn(60_000));

        // Cancelling id 7 removes its shown notification but leaves three alarms scheduled.
        MainActivity.cancelNotification(7);
        assertEquals(0, notifications.size());
        assertEquals(3, alarms.getScheduledAlarms().size()); // the sequence and the two reminders

        // The sequence alarm still fires after id 7 was cancelled.
        assertEquals("Next step", text(fire(alarmIn(120_000))));
        MainActivity.cancelAllNotifications();
        assertEquals(0, notifications.size());
        // cancelAllNotifications also removes both reminder alarms.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
