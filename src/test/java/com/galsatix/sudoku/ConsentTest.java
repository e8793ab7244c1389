/*
 * Checks MainActivity's consent handling under Robolectric. Flow tests set a published
 * consent_dialog_enabled value, a consent status and a form answer before launching. They then
 * drive the static java* entry points and check NativeSide call counts, the Consent analytics
 * event and the ad request extras. The other tests write IAB TCF strings into default preferences
 * and check how the activity classifies them. The @After method resets all of this static state,
 * so tests can run in any order.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.galsatix.sudoku.host.NativeSide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * The string is 755 characters long and only its last character is '1'; a character's
     * position, counting from 1, is the vendor number.
     */
    private static final String GOOGLE_VENDOR = "0".repeat(754) + "1"; // vendor 755

    /**
     * Statuses, the answer, published values and non_personalized are static, so without this
     * reset they would carry into the next test.
     */
    @After
    public void consentNotRequiredAgain() {
        UserMessagingPlatform.setConsentStatus(ConsentStatus.NOT_REQUIRED);
        UserMessagingPlatform.setUserAnswer(null);
        FirebaseRemoteConfig.unpublishAll();
        // The remote value is cached for the JVM; let later tests read it from preferences again.
        ReflectionHelpers.setField(FirebaseSettinsItem.ConsentDialogEnabled, "curValueBoolean", null);
        MainActivity.non_personalized = false;
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Everything is set before launch(), so the launch already sees consent as required and the
     * form already has its answer.
     */
    private static MainActivity launchNeedingConsent(String answer) {
        FirebaseRemoteConfig.publish("consent_dialog_enabled", "true");
        UserMessagingPlatform.setConsentStatus(ConsentStatus.REQUIRED);
        UserMessagingPlatform.setUserAnswer(answer);
        return launch();
    }

    /**
     * The classification label travels in the CURRENCY parameter of the most recent Consent event.
     */
    private static String consentEvent() {
        return FirebaseAnalytics.lastParams("Consent").getString(FirebaseAnalytics.Param.CURRENCY);
    }

    /**
     * One vendor string serves as both vendor consents and vendor legitimate interests. commit()
     * writes synchronously, so the very next call reads the new values.
     */
    private static void tcf(MainActivity activity, String purposes, String purposesLI, String vendors) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_PurposeLegitimateInterests", purposesLI)
                .putString("IABTCF_VendorConsents", vendors)
                .putString("IABTCF_VendorLegitimateInterests", vendors).commit();
    }

    @Test
    public void acceptedFormVerifiesConsentAndLogsIt() {
        launchNeedingConsent("1111111111");
        assertTrue(MainActivity.javaConsentNeed());
        MainActivity.javaStartAd();
        // Starting ads while consent is still needed must leave them uninitialised.
        assertFalse(MainActivity.isAdsInited);
        assertTrue(MainActivity.javaConsentFormCanShow());

        MainActivity.javaConsentFormShow();
        ShadowLooper.idleMainLooper();
        // Accepting all purposes gives exactly one verified call, logs ConsentAcceptAll and clears
        // the need for consent.
        assertEquals(1, NativeSide.count("nativeConsentVerified"));
        assertEquals("ConsentAcceptAll", consentEvent());
        assertFalse(MainActivity.javaConsentNeed());
    }

    @Test
    public void declinedFormAsksForNonPersonalisedAds() {
        // A null answer declines the form. The test expects one error call and an ad request
        // marked npa = "1".
        launchNeedingConsent(null);
        MainActivity.javaConsentFormShow();
        ShadowLooper.idleMainLooper();
        assertEquals(1, NativeSide.count("nativeConsentError"));
        assertEquals("1", MainActivity.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void purposeStringClasses() {
        MainActivity activity = launch();
        // An empty string and "0" count as no consent, ten '1's as all, and a single '0' at
        // purpose 3 as partial.
        String[][] cases = {{"", "ConsentNone"}, {"0", "ConsentNone"},
                {"1111111111", "ConsentAcceptAll"}, {"1101111111", "ConsentPart"}};
        for (String[] c : cases) {
            tcf(activity, c[0], "", "");
            activity.logConsentFormResults();
            // c[0] is the assertion message, so a failure names the purpose string that
            // misclassified.
            assertEquals(c[0], c[1], consentEvent());
        }
    }

    @Test
    public void adsNeedGoogleVendorAndPurposes() {
        MainActivity activity = launch();
        tcf(activity, "1111111111", "", GOOGLE_VENDOR);
        assertTrue(activity.canShowAds());
        assertTrue(activity.canShowPersonalizedAds());
        tcf(activity, "1101111111", "", GOOGLE_VENDOR); // no purpose 3: basic ads only
        assertTrue(activity.canShowAds());
        assertFalse(activity.canShowPersonalizedAds());
        // Consent covers only purpose 1; the legitimate-interest string supplies the rest that
        // basic ads require.
        tcf(activity, "1000000000", "0100001011", GOOGLE_VENDOR); // 2, 7, 9, 10 by legitimate interest
        assertTrue(activity.canShowAds());
        tcf(activity, "0111111111", "", GOOGLE_VENDOR); // no purpose 1
        assertFalse(activity.canShowAds());
        // Dropping the first character moves the '1' to position 754, and the string now ends
        // before 755.
        tcf(activity, "1111111111", "", GOOGLE_VENDOR.substring(1)); // vendor 754, and 755 past the end
        assertFalse(activity.canShowAds());
    }
}
