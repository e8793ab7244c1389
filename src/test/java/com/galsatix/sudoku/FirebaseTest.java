/*
 * Tests how MainActivity and FirebaseSettinsItem turn published remote values into settings that
 * native code reads by name, and how the analytics entry points name events and fill their
 * parameters. launch() clears every item's cached values, publishes key/value pairs and builds the
 * activity. refetch() publishes one more value and repeats the fetch, to check which values
 * overwrite earlier ones. The tests expect string settings to skip empty values, while long and
 * boolean settings overwrite even with zero or empty.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    /** Clears the items' cached values (static, they outlive a test), publishes, launches. */
    private static MainActivity launch(String... keyValues) throws Exception {
        // curValue, curValueLong and curValueBoolean are cleared on every item in allItems through
        // reflection, which needs setAccessible because the fields are not public here.
        for (FirebaseSettinsItem item : FirebaseSettinsItem.allItems) {
            for (String name : new String[]{"curValue", "curValueLong", "curValueBoolean"}) {
                Field f = FirebaseSettinsItem.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(item, null);
            }
        }
        FirebaseRemoteConfig.unpublishAll();
        // Arguments pair up as key then value; an odd count throws ArrayIndexOutOfBoundsException
        // at i + 1.
        for (int i = 0; i < keyValues.length; i += 2)
            FirebaseRemoteConfig.publish(keyValues[i], keyValues[i + 1]);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Publishes again and fetches as onCreate does. */
    private static void refetch(MainActivity activity, String key, String value) {
        FirebaseRemoteConfig.publish(key, value);
        // Runs the same fetch that onCreate starts; idling the looper lets its result be applied
        // before the asserts.
        FirebaseHelper.initRemoteConfig(activity);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchAppliesPublishedSettingsForNativeCode() throws Exception {
        MainActivity activity = launch("showAdsGame", "0");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // The published value is readable by name and is also stored under "pref_" plus the key.
        assertEquals("0", MainActivity.tagManager_getString("showAdsGame"));
        assertEquals("0", prefs.getString("pref_showAdsGame", null));
        // Keys never published give their defaults: ShowAdmob "1" and InGameADSTime 300.
        assertEquals("1", MainActivity.tagManager_getString("ShowAdmob"));
        assertEquals(300, MainActivity.tagManager_getLong("InGameADSTime"));
        prefs.edit().putString("pref_unlistedKey", "7").commit();
        // A key no item lists is still read from preferences under "pref_" plus the key.
        assertEquals("7", MainActivity.tagManager_getString("unlistedKey"));
    }

    @Test
    public void analyticsEntryPointsLogWithTheirParameters() throws Exception {
        launch();
        int before = FirebaseAnalytics.loggedEvents().size();

        MainActivity.logEvent("Start");
        MainActivity.logEventParam("Consent", "ConsentPart", "");
        MainActivity.javaLogEventParam0("Win", "Hard", "Level 3", 1);
        // The expected name drops the space and appends "_Expert", with "125" as its only
        // parameter.
        MainActivity.javaLogEventParam0("Completion time", "Expert", "125", 1);
        MainActivity.javaSendEventFirebase("Hint", 4);
        MainActivity.javaSendEventFirebase("NoValue", -1);
        // 1,500,000 is expected to be logged as a VIEW_ITEM value of 1.5, that is, divided by
        // 1,000,000.
        MainActivity.logPaidEvent(new AdValue("EUR", 1_500_000), "banner");
        MainActivity.javaSendGenerateLeadEvent();

        List<String> events = FirebaseAnalytics.loggedEvents();
        assertEquals(List.of("Start", "Consent", "Win", "CompletionTime_Expert", "Hint", "NoValue",
                FirebaseAnalytics.Event.VIEW_ITEM, FirebaseAnalytics.Event.GENERATE_LEAD),
                events.subList(before, events.size()));
        // logEvent with no arguments fills both CURRENCY and ITEM_NAME with "0".
        assertEquals("0", param("Start", FirebaseAnalytics.Param.CURRENCY));
        assertEquals("0", param("Start", FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("ConsentPart", param("Consent", FirebaseAnalytics.Param.CURRENCY));
        // An empty third argument leaves ITEM_NAME out.
        assertFalse(FirebaseAnalytics.lastParams("Consent").containsKey(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("Level 3", param("Win", FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("125", param("CompletionTime_Expert", FirebaseAnalytics.Param.CURRENCY));
        assertEquals(1, FirebaseAnalytics.lastParams("CompletionTime_Expert").size());
        assertEquals(4L, param("Hint", FirebaseAnalytics.Param.VALUE));
        // A value of -1 sends the event with no parameters at all.
        assertTrue(FirebaseAnalytics.lastParams("NoValue").isEmpty());
        assertEquals("EUR", param(FirebaseAnalytics.Event.VIEW_ITEM, FirebaseAnalytics.Param.CURRENCY));
        assertEquals(1.5, (double) param(FirebaseAnalytics.Event.VIEW_ITEM, FirebaseAnalytics.Param.VALUE), 1e-9);
    }

    private static Object param(String event, String key) {
        Bundle params = FirebaseAnalytics.lastParams(event);
        return params == null ? null : params.get(key);
    }

    @Test
    public void stringSettingsSkipEmptyValuesAndNumbersFallBack() throws Exception {
        // 3000000000 is above Integer.MAX_VALUE (2147483647); the test expects it to be read as 0.
        MainActivity activity = launch("showAdsGame", "0", "generate_lead_days", "soon", "InGameADSTime", "3000000000");

        refetch(activity, "showAdsGame", "");
        // The empty refetched value is skipped, so both the item and its preference keep "0".
        assertEquals("0", MainActivity.tagManager_getString("showAdsGame"));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_showAdsGame", null));
        // "soon" is no number, so the int value falls back to -1.
        assertEquals(-1, FirebaseSettinsItem.GenerateLeadDays.getValueInt(activity));
        assertEquals(0, MainActivity.tagManager_getLong("InGameADSTime"));
    }

    @Test
    public void longAndBooleanSettingsAlwaysOverwrite() throws Exception {
        MainActivity activity = launch("nativeRefreshRate", "30", "consent_dialog_enabled", "true");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(30, FirebaseSettinsItem.NativeRefreshRate.getValueLong(activity));
        assertTrue(MainActivity.javaConsentCheckEnabled());
        // Native code reads them by name as text too.
        assertEquals("30", MainActivity.tagManager_getString("nativeRefreshRate"));
        assertEquals(30, MainActivity.tagManager_getLong("nativeRefreshRate"));
        assertEquals("true", MainActivity.tagManager_getString("consent_dialog_enabled"));

        // A value that is no number leaves the item as it was.
        refetch(activity, "nativeRefreshRate", "fast");
        assertEquals(30, FirebaseSettinsItem.NativeRefreshRate.getValueLong(activity));

        // Unlike strings, "0" and an empty boolean overwrite the item: the long becomes 0 and the
        // boolean false, and both are stored in preferences.
        refetch(activity, "nativeRefreshRate", "0");
        refetch(activity, "consent_dialog_enabled", "");
        assertEquals(0, FirebaseSettinsItem.NativeRefreshRate.getValueLong(activity));
        assertEquals(0, prefs.getLong("pref_nativeRefreshRate", -1));
        assertFalse(MainActivity.javaConsentCheckEnabled());
        assertFalse(prefs.getBoolean("pref_consent_dialog_enabled", true));
    }
}
