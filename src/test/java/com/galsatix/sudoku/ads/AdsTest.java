package com.galsatix.sudoku.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.galsatix.sudoku.FirebaseSettinsItem;
import com.galsatix.sudoku.MainActivity;
import com.galsatix.sudoku.host.NativeSide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 4-6 (banner, interstitial, rewarded) and the rules of AdsNHelper and AdsHelperBase. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final int NO_FILL = 3; // any failure code but the network error
    private static final List<String> BANNERS = MainActivity.BannerList;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int calls0;

    @Before
    public void setUp() throws Exception {
        // A failed banner goes on to the next id at once, not up to 2.5 s of wall time later.
        AdsNHelper.CALL_TIMEOUT = -1;
        clearSettings();
        MobileAds.shown().clear();
    }

    @After
    public void tearDown() throws Exception {
        AdsNHelper.CALL_TIMEOUT = 2500;
        clearSettings();
    }

    /** Remote settings and their caches are static: each test starts from the defaults. */
    private static void clearSettings() throws Exception {
        FirebaseRemoteConfig.unpublishAll();
        for (FirebaseSettinsItem item : FirebaseSettinsItem.allItems) {
            for (String name : new String[]{"curValue", "curValueLong", "curValueBoolean"}) {
                Field f = FirebaseSettinsItem.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(item, null);
            }
        }
        Field vert = MainActivity.class.getDeclaredField("showVertBanner");
        vert.setAccessible(true);
        vert.set(null, null);
    }

    /** Launches with the remote values given, then javaStartAd until banner and interstitial loaded. */
    private void start(String... remote) throws Exception {
        for (int i = 0; i < remote.length; i += 2)
            FirebaseRemoteConfig.publish(remote[i], remote[i + 1]);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        calls0 = NativeSide.calls().size();
        AdsNHelper.lastCall = 0;
        MainActivity.javaStartAd();
        until(() -> count("cppAdsShowed") == 1 && MainActivity.canShowInterstitial());
    }

    /** Native calls of that name since start() (the record may hold earlier tests' calls). */
    private int count(String name) {
        List<String> calls = NativeSide.calls();
        return (int) calls.subList(calls0, calls.size()).stream().filter(c -> c.startsWith(name + "[")).count();
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A new banner request from native code (leaving multiplayer), past the 2000 ms spacing. */
    private static void request() {
        AdsNHelper.lastCall = 0;
        MainActivity.javaStartMP(false);
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private int rating() {
        return prefs().getInt(Ads6Helper.Ads6CurrentRating, -100);
    }

    private void setRating(int rating) {
        prefs().edit().putInt(Ads6Helper.Ads6CurrentRating, rating).commit();
    }

    private static String lastShown() {
        List<String> shown = MobileAds.shown();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private static void failNext(int times, int code) {
        for (int i = 0; i < times; i++)
            MobileAds.failNextLoad(code);
    }

    /** The one ad view on the screen, or null. */
    private View adView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View found = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof AdView || v instanceof AdsNativeView2) {
                assertNull(found);
                found = v;
            }
        }
        return found;
    }

    @Test
    public void startAdShowsTheBannerAndTellsNativeCodeItsShare() throws Exception {
        start();

        assertTrue((Float) NativeSide.last("cppAdsShowed")[0] > 0);
        assertTrue(adView() instanceof AdView);
        // The first request uses the id at the starting rating 2; loaded at once, it moves back.
        assertEquals("banner " + BANNERS.get(2), lastShown());
        assertEquals(1, rating());
        assertEquals(0.001, FirebaseAnalytics.lastParams(FirebaseAnalytics.Event.VIEW_ITEM)
                .getDouble(FirebaseAnalytics.Param.VALUE), 1e-9);
        assertTrue(MainActivity.javaGetAdHeight() > 0);

        // A purchase the native check accepts removes the banner.
        NativeSide.acceptPurchases(true);
        assertTrue(activity.BuyResult(0, "{}", "sku", false));
        ShadowLooper.idleMainLooper();
        assertNull(adView());
        assertEquals(0, MainActivity.javaGetAdHeight(), 0);
    }

    @Test
    public void multiplayerRemovesTheBannerAndRotationRebuildsItAsVerticalNativeAd() throws Exception {
        start("showVertBanner", "1");

        MainActivity.javaStartMP(true);
        ShadowLooper.idleMainLooper();
        assertNull(adView());

        request();
        assertTrue(adView() instanceof AdView);
        assertEquals(2, count("cppAdsShowed"));

        AdsNHelper.lastCall = 0;
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        ShadowLooper.idleMainLooper();
        assertEquals(AdsNativeView2.class, adView().getClass());
        assertTrue(lastShown().startsWith("native "));
        assertEquals(3, count("cppAdsShowed"));
    }

    @Test
    public void failedBannersFallBackInOrderAndMoveTheRatingWithinBounds() throws Exception {
        start();

        // Rating 1: ids 1 and 2 fail, the last fallback (3) loads; the rating stays.
        setRating(1);
        failNext(2, NO_FILL);
        request();
        assertEquals("banner " + BANNERS.get(3), lastShown());
        assertEquals(1, rating());

        // Every queued id failed: the rating moves on.
        int shown = MobileAds.shown().size();
        failNext(3, NO_FILL);
        request();
        assertEquals(shown, MobileAds.shown().size());
        assertEquals(2, rating());

        // ...but never past size - 3, where a stored rating is clamped too.
        setRating(3);
        failNext(3, NO_FILL);
        request();
        assertEquals(3, rating());
        setRating(9);
        request();
        assertEquals("banner " + BANNERS.get(3), lastShown());
        assertEquals(2, rating());

        // Below 0 it is clamped, and a first-id load does not move it further down.
        setRating(-4);
        request();
        assertEquals("banner " + BANNERS.get(0), lastShown());
        assertEquals(-4, rating());
    }

    @Test
    public void requestsAreSpacedAndANetworkErrorStopsTheFallback() throws Exception {
        start();
        int shown = MobileAds.shown().size();

        long before = System.currentTimeMillis();
        AdsNHelper.lastCall = before - 1_500;
        MainActivity.javaStartMP(false);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, MobileAds.shown().size());
        assertTrue(AdsNHelper.lastCall >= before);

        AdsNHelper.lastCall = System.currentTimeMillis() - 2_500;
        MainActivity.javaStartMP(false);
        ShadowLooper.idleMainLooper();
        assertEquals(shown + 1, MobileAds.shown().size());

        failNext(1, AdRequest.ERROR_CODE_NETWORK_ERROR);
        request();
        assertEquals(shown + 1, MobileAds.shown().size());
        assertEquals(0, rating());
    }

    @Test
    public void interstitialShowsPreloadsAndFallsBackUntilANetworkError() throws Exception {
        start();
        List<String> ids = MainActivity.InterstitialIds;

        // The preload after the show fails on id 0, then on id 1 with a network error.
        failNext(1, NO_FILL);
        failNext(1, AdRequest.ERROR_CODE_NETWORK_ERROR);
        MainActivity.interstitial_show();
        ShadowLooper.idleMainLooper();
        assertEquals(true, NativeSide.last("cppInterstitialAdLoaded")[0]);
        assertEquals("interstitial " + ids.get(0), lastShown());
        assertFalse(MainActivity.canShowInterstitial());

        // Nothing ready: the call only loads, from the level the network error kept.
        MainActivity.interstitial_show();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("cppInterstitialAdLoaded"));
        assertTrue(MainActivity.canShowInterstitial());
        MainActivity.interstitial_show();
        ShadowLooper.idleMainLooper();
        assertEquals("interstitial " + ids.get(1), lastShown());
        assertTrue(MainActivity.canShowInterstitial());
    }

    @Test
    public void interstitialThatFailsToShowIsDroppedForANewLoad() throws Exception {
        start();

        // The failed show drops the ad; the new load hits a network error, so none is ready.
        failNext(1, AdRequest.ERROR_CODE_NETWORK_ERROR);
        MobileAds.failNextShow(NO_FILL);
        MainActivity.interstitial_show();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("cppInterstitialAdLoaded"));
        assertFalse(MainActivity.canShowInterstitial());
    }

    @Test
    public void noBannerViewIsBuiltWhileAdMobIsOff() throws Exception {
        FirebaseRemoteConfig.publish("ShowAdmob", "0");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AdsNHelper.lastCall = 0;
        MainActivity.javaStartAd();
        until(MainActivity::canShowInterstitial);

        activity.ReCreateAdView(null);
        ShadowLooper.idleMainLooper();
        assertNull(adView());
        assertTrue(MobileAds.shown().isEmpty());
    }

    @Test
    public void rewardedVideoIsVerifiedOnlyWhenOneWasLoaded() throws Exception {
        start();

        MainActivity.loadRewardedVideo();
        ShadowLooper.idleMainLooper();
        failNext(1, NO_FILL); // the preload after the show
        MainActivity.showRewardedVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(true, NativeSide.last("cppRewardedVideoVerified")[0]);
        assertTrue(lastShown().startsWith("rewarded "));

        MainActivity.showRewardedVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(false, NativeSide.last("cppRewardedVideoVerified")[0]);

        MainActivity.showRewardedVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(true, NativeSide.last("cppRewardedVideoVerified")[0]);
        assertEquals(3, count("cppRewardedVideoVerified"));
    }
}
