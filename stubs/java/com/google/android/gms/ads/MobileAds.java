// Plain stand-in for Google Mobile Ads' MobileAds (no ad service is reachable here): initialises at
// once, reports the mediation adapters found on the class path, and answers every load and show of
// the formats in this folder later on the main looper.
//
// Rules of the stand-in:
// - A load answers with a loaded ad, unless a test queued a failure with failNextLoad(errorCode):
//   each call makes one further load (of any format: banner, native, interstitial, rewarded,
//   app-open) fail with that code, in the order the loads start.
// - What was shown is listed by shown(), one "format adUnitId" entry per shown ad, oldest first:
//   "banner <id>" when an AdView loads, "native <id>" when a NativeAdView is given its ad,
//   "interstitial <id>", "rewarded <id>", "app_open <id>" when show() is called. The list is kept
//   for the whole process (tests may clear() it).
// - show() of a full-screen ad reports, in one main-looper turn: showed full screen, impression,
//   a paid event, the reward (rewarded only), dismissed; or, after a test's failNextShow(errorCode),
//   only that it failed to show, and nothing is recorded.
// - Each shown ad or loaded banner is paid PRICE_MICROS micros of USD.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class MobileAds {
    private static final String TAG = "MobileAdsStandIn";
    /** Price of one shown ad in micros (0.001 USD). */
    public static final long PRICE_MICROS = 1_000;
    private static final String[] MEDIATION_ADAPTERS = {
            "com.google.ads.mediation.admob.AdMobAdapter",
            "com.google.ads.mediation.adcolony.AdColonyMediationAdapter"};

    private static final Queue<Integer> failures = new ConcurrentLinkedQueue<>();
    private static final Queue<Integer> showFailures = new ConcurrentLinkedQueue<>();
    private static final List<String> shown = new CopyOnWriteArrayList<>();
    private static volatile RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> adapters = new LinkedHashMap<>();
        adapters.put(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY));
        for (String name : MEDIATION_ADAPTERS) {
            boolean present;
            try {
                Class.forName(name);
                present = true;
            } catch (ClassNotFoundException e) {
                present = false;
            }
            adapters.put(name, new AdapterStatus(present ? AdapterStatus.State.READY : AdapterStatus.State.NOT_READY));
        }
        InitializationStatus status = new InitializationStatus(adapters);
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /** Test control: the next load not yet started fails with errorCode. */
    public static void failNextLoad(int errorCode) {
        failures.add(errorCode);
    }

    /** Test control: the next full-screen show not yet started fails with errorCode. */
    public static void failNextShow(int errorCode) {
        showFailures.add(errorCode);
    }

    /** Test view: the ads shown so far, "format adUnitId", oldest first. */
    public static List<String> shown() {
        return shown;
    }

    /** Stand-in plumbing for the formats: answers a load on the main looper. */
    public static void answerLoad(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        Integer code = failures.poll();
        Log.i(TAG, "load " + adUnitId + (code == null ? "" : " will fail with " + code));
        new Handler(Looper.getMainLooper()).post(code == null ? loaded : () -> failed.accept(new LoadAdError(code)));
    }

    /** Stand-in plumbing for the formats: records a shown ad and returns what it was paid. */
    public static AdValue recordShown(String format, String adUnitId) {
        Log.i(TAG, "shown " + format + " " + adUnitId);
        shown.add(format + " " + adUnitId);
        return new AdValue("USD", PRICE_MICROS);
    }

    /** Stand-in plumbing for the full-screen formats: answers show() on the main looper. */
    public static void answerShow(String format, String adUnitId, FullScreenContentCallback callback,
                                  OnPaidEventListener paidListener, Runnable reward) {
        Integer code = showFailures.poll();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code != null) {
                if (callback != null)
                    callback.onAdFailedToShowFullScreenContent(new AdError(code, "show failed"));
                return;
            }
            AdValue value = recordShown(format, adUnitId);
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paidListener != null)
                paidListener.onPaidEvent(value);
            if (reward != null)
                reward.run();
            if (callback != null)
                callback.onAdDismissedFullScreenContent();
        });
    }
}
