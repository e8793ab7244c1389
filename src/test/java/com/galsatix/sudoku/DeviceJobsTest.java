/*
 * Drives MainActivity's static device entry points under Robolectric and checks their visible
 * effects. These cover backup saves in the files directory, connectivity reports sent to native
 * code, intents handed to other apps, window flags and orientation, screen size and
 * shared-preference integers. Each test launches through launch(), which keeps the controller so
 * the same activity can receive a configuration change. Analytics events are counted by name
 * across the whole log, so tests compare against counts taken before an action.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.galsatix.sudoku.host.NativeSide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Kept after launch() so screenSettings can push a landscape configuration to the same
     * activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static int events(String name) {
        return Collections.frequency(FirebaseAnalytics.loggedEvents(), name);
    }

    /**
     * Each hand-off is expected to set isSkeepOpenAd. The helper resets the flag so the next call
     * must set it again, then consumes and returns the next started intent.
     */
    private static Intent started(MainActivity activity) {
        assertTrue(activity.isSkeepOpenAd);
        activity.isSkeepOpenAd = false;
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void backupSaveKeepsTheLastGoodCopy() throws Exception {
        MainActivity activity = launch();
        ReflectionHelpers.setStaticField(MainActivity.class, "savePath", null); // cached per process
        File save = new File(activity.getFilesDir(), "save.json");
        Files.writeString(save.toPath(), "{\"level\":3}");
        // The first backup copies the level-3 save, and loading returns that text unchanged.
        MainActivity.javaBackupSave(11);
        assertEquals("{\"level\":3}", MainActivity.javaLoadBackupSave());

        // ErrorSave events may already exist from launch, so the count is taken first and compared
        // as a difference.
        int errors = events("ErrorSave");
        Files.writeString(save.toPath(), "{\"level\":40}");
        // Both the level-40 save and the deleted file are expected to log ErrorSave and leave the
        // level-3 backup in place.
        MainActivity.javaBackupSave(11);
        save.delete();
        MainActivity.javaBackupSave(11);
        assertEquals("{\"level\":3}", MainActivity.javaLoadBackupSave());
        assertEquals(errors + 2, events("ErrorSave"));
    }

    @Test
    public void connectivityChangesReachNativeCode() throws Exception {
        MainActivity activity = launch();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // await blocks for up to 5000 ms until one call is recorded, so the report need not arrive
        // during the broadcast itself.
        assertTrue(NativeSide.await("cppNetworkConnected", 1, 5000));
        assertEquals(true, NativeSide.last("cppNetworkConnected")[0]);

        // With no active network the second broadcast must report false. The total count is now 2
        // because the first call stays recorded.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(NativeSide.await("cppNetworkConnected", 2, 5000));
        assertEquals(false, NativeSide.last("cppNetworkConnected")[0]);
        // -1 is the state reported while no network is active.
        assertEquals(-1, MainActivity.getNetworkState());
    }

    @Test
    public void linksAndMailHandOffToOtherApps() {
        MainActivity activity = launch();
        MainActivity.javaCallReview();
        assertEquals("market://details?id=" + activity.getPackageName(), started(activity).getDataString());
        MainActivity.javaShowPrivacy();
        assertEquals(MainActivity.Privacy_URL, started(activity).getDataString());
        MainActivity.javaOpenUrl("https://example.com/a", "");
        assertEquals("https://example.com/a", started(activity).getDataString());
        MainActivity.openShareUrl("https://example.com/s?t=", "a b&c");
        // The text is percent-encoded before being appended: the space becomes %20 and '&' becomes
        // %26.
        assertEquals("https://example.com/s?t=a%20b%26c", started(activity).getDataString());

        MainActivity.javaContactUs("ads off");
        // The started intent wraps the mail intent in EXTRA_INTENT, so the address and body are
        // read from the inner one.
        Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // With a status argument the body ends in a Status line; the no-argument overload below
        // must omit it.
        assertTrue(text.contains("\nVersion ") && text.contains("\nDevice: ") && text.endsWith("\nStatus: ads off"));
        MainActivity.javaContactUs();
        assertFalse(started(activity).<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT).contains("Status"));
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-xhdpi")
    public void screenSettings() {
        MainActivity activity = launch();
        MainActivity.javaScreenTimeoutOff(true);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MainActivity.javaScreenTimeoutOff(false);
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Codes 1 and 2 both lock landscape, and 0 locks portrait.
        MainActivity.javaSetOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        MainActivity.javaSetOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        MainActivity.javaSetOrientation(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Starting from portrait, the toggle asks for sensor landscape and logs rotate_to_land
        // once.
        MainActivity.javaNextOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(1, events("rotate_to_land"));
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Tells the same activity that it is now landscape, after which the toggle is expected to
        // ask for sensor portrait and log rotate_to_port.
        controller.configurationChange(land);
        MainActivity.javaNextOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(1, events("rotate_to_port"));

        // Turning auto-rotate on stores prefIsAutoRotate and unlocks orientation to UNSPECIFIED.
        MainActivity.javaSaveIsAutoRotate(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prefIsAutoRotate", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // 600 dp × 2 / 320 = 3.75 in and 960 dp × 2 / 320 = 6 in, so the diagonal is about 7.08
        // in, within 0.1.
        assertEquals(Math.hypot(600 * 2 / 320.0, 960 * 2 / 320.0), MainActivity.javaIsTablet(), 0.1);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // getNumber returns the ANDROID_ID setting as written.
        assertEquals("a1b2", MainActivity.getNumber());
    }

    @Test
    public void savedIntsRoundTrip() {
        launch();
        MainActivity.javaSetSharedPrefsInt("hints", 7);
        assertEquals(7, MainActivity.javaGetSharedPrefsInt("hints", 0));
        // A key never written returns the caller's default.
        assertEquals(-3, MainActivity.javaGetSharedPrefsInt("unknown", -3));
    }
}
