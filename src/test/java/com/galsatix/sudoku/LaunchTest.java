/*
 * Launches MainActivity once and checks the state a launch must leave behind. That covers the
 * registered activity and application class, the status bar colour, the orientation lock, a
 * consent-ready native call, a scheduled alarm and an app-level NetworkReceiver for connectivity
 * broadcasts. It then pauses and stops the activity to check that the receiver is gone.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;

import com.galsatix.sudoku.host.NativeSide;
import com.onecmobile.sudoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Asks the application's shadow for receivers matching CONNECTIVITY_ACTION and looks for a
     * NetworkReceiver among them.
     */
    private static boolean receiverRegistered(MainActivity activity) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        return shadowOf(activity.getApplication()).getReceiversForIntent(intent).stream()
                .anyMatch(r -> r instanceof NetworkReceiver);
    }

    @Test
    public void launchReachesResumedWithStatusBarColourAndNetworkReceiver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();

        assertSame(activity, MainActivity.getActivity());
        assertTrue(activity.getApplication() instanceof AppApplication);
        // The window colour must equal the my_statusbar_color resource resolved for this activity.
        assertEquals(ContextCompat.getColor(activity, R.color.my_statusbar_color), activity.getWindow().getStatusBarColor());
        assertTrue(receiverRegistered(activity));
        // Orientation locked, consent info requested, the reminder alarm started.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(1, NativeSide.count("nativeConsentStateReady"));
        // A non-null next alarm means launch scheduled at least one alarm.
        assertNotNull(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        // After pause and stop, no NetworkReceiver may still match the action.
        controller.pause().stop();
        assertTrue(!receiverRegistered(activity));
    }
}
