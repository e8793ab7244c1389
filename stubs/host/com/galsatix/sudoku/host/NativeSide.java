/*
 * Robolectric shadow over MainActivity's native methods, so no engine code runs. Each
 * @Implementation body records its name and arguments and, where a value is due, answers false, 0,
 * the set or default save path, or the purchase switch. Tests read the log through calls, count,
 * last and await. record wakes waiters with notifyAll on the class monitor. newTest compares the
 * current Robolectric application with the last one seen and wipes the state when it differs.
 */
package com.galsatix.sudoku.host;

import com.galsatix.sudoku.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plain stand-in for the engine's native side (the C++ game behind MainActivity's native methods):
 * each call is recorded with its arguments; answers are defaults unless a test sets them.
 * cppBuyResult refuses unless a test's own call to acceptPurchases(true) makes it accept.
 * Robolectric does not reset shadows named in robolectric.properties, so everything recorded or
 * set is dropped whenever a new application (a new test) is seen.
 */
@Implements(MainActivity.class)
public class NativeSide extends ShadowActivity {

    private static final List<String> names = new ArrayList<>();
    private static final List<Object[]> args = new ArrayList<>();
    private static boolean acceptPurchases;
    private static String savePath;
    private static Object application;

    private static synchronized void newTest() {
        Object current = RuntimeEnvironment.getApplication();
        if (current != application) {
            application = current;
            names.clear();
            args.clear();
            acceptPurchases = false;
            savePath = null;
        }
    }

    private static synchronized void record(String name, Object... values) {
        newTest();
        names.add(name);
        args.add(values);
        NativeSide.class.notifyAll();
    }

    /** All calls so far, as "name[args]" in call order. */
    public static synchronized List<String> calls() {
        newTest();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            out.add(names.get(i) + Arrays.toString(args.get(i)));
        }
        return out;
    }

    public static synchronized int count(String name) {
        newTest();
        int n = 0;
        for (String s : names) {
            if (s.equals(name)) n++;
        }
        return n;
    }

    /** Arguments of the latest call of that name, or null when there was none. */
    public static synchronized Object[] last(String name) {
        newTest();
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equals(name)) return args.get(i);
        }
        return null;
    }

    /** Waits up to timeoutMs for at least count calls of that name (calls from other threads). */
    public static synchronized boolean await(String name, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (count(name) < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            // wait releases the class monitor so record on another thread can add the call. Each
            // wake rechecks count, and the fixed deadline keeps spurious wakes from extending the
            // wait.
            NativeSide.class.wait(left);
        }
        return true;
    }

    public static synchronized void acceptPurchases(boolean accept) {
        newTest();
        acceptPurchases = accept;
    }

    public static synchronized void setSavePath(String path) {
        newTest();
        savePath = path;
    }

    /** Drops what was recorded so far in this test. */
    public static synchronized void reset() {
        names.clear();
        args.clear();
    }

    @Implementation protected static boolean isMPNow() { record("isMPNow"); return false; }
    @Implementation protected static void nativeMultiplayerNeedsUpdate() { record("nativeMultiplayerNeedsUpdate"); }
    @Implementation protected static void nativeConsentError() { record("nativeConsentError"); }
    @Implementation protected static void cppRewardedVideoVerified(boolean state) { record("cppRewardedVideoVerified", state); }
    @Implementation protected static void cppTagManagerResult() { record("cppTagManagerResult"); }
    @Implementation protected static void nativeSelfImageLoaded() { record("nativeSelfImageLoaded"); }
    @Implementation protected static void cppInterstitialAdLoaded(boolean loaded) { record("cppInterstitialAdLoaded", loaded); }
    @Implementation protected static void cppNetworkConnected(boolean connected) { record("cppNetworkConnected", connected); }
    @Implementation protected static void nativeLeaderboardJson(String json) { record("nativeLeaderboardJson", json); }
    @Implementation protected static void nativeOnPreviousTournamentJson(String json) { record("nativeOnPreviousTournamentJson", json); }
    @Implementation protected static void nativeOnDeleteAccount(boolean state) { record("nativeOnDeleteAccount", state); }
    @Implementation protected static void nativeUserJson(String json) { record("nativeUserJson", json); }
    @Implementation protected static void nativeStartMultiplayerGame(String json) { record("nativeStartMultiplayerGame", json); }
    @Implementation protected static void nativeSetMultiplayerGameState(int state) { record("nativeSetMultiplayerGameState", state); }
    @Implementation protected static void onRewardObtained(int rewardType, int amount) { record("onRewardObtained", rewardType, amount); }
    @Implementation protected static void cppPricesLoaded() { record("cppPricesLoaded"); }
    @Implementation protected static void cppSaveLoaded() { record("cppSaveLoaded"); }
    @Implementation protected static void cppAdsShowed(float pos) { record("cppAdsShowed", pos); }
    @Implementation protected static float getDailyProgress() { record("getDailyProgress"); return 0; }
    @Implementation protected static void cppGamePlayIsLoggedIn(String val) { record("cppGamePlayIsLoggedIn", val); }
    @Implementation protected static void nativeConsentVerified() { record("nativeConsentVerified"); }
    @Implementation protected static void nativeConsentStateReady() { record("nativeConsentStateReady"); }

    @Implementation
    protected static String cppGetSavePath() {
        record("cppGetSavePath");
        synchronized (NativeSide.class) {
            newTest();
            if (savePath != null) return savePath;
        }
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.json").getAbsolutePath();
    }

    @Implementation
    protected static boolean cppBuyResult(int result, int status, String signed, String sku) {
        record("cppBuyResult", result, status, signed, sku);
        synchronized (NativeSide.class) {
            return acceptPurchases;
        }
    }
}
