package com.galsatix.sudoku;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads an app-open ad and shows it when the user comes back to the app (the first started
 * activity after all were stopped), except right after the app itself sent the user elsewhere
 * (MainActivity.isSkeepOpenAd, cleared here). Nothing is requested or shown until MainActivity has
 * started ads (MainActivity.isAdsInited, set past the purchase and consent gates); the ad is
 * requested when the app goes to the background. stop() ends it for good (a purchase).
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";
    private static final String APP_OPEN_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/APP_OPEN_1";

    private final Application application;
    private AppOpenAd appOpenAd;
    private boolean isLoading = false;
    private boolean isShowingAd = false;
    private boolean stopped = false;
    private int startedActivities = 0;
    private boolean wasInBackground = false;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void stop() {
        stopped = true;
        application.unregisterActivityLifecycleCallbacks(this);
        appOpenAd = null;
    }

    private void fetchAd() {
        if (stopped || !MainActivity.isAdsInited || isLoading || appOpenAd != null)
            return;
        isLoading = true;
        AppOpenAd.load(application, APP_OPEN_ID, MainActivity.getAdRequest(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                isLoading = false;
                if (!stopped)
                    appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                isLoading = false;
                Log.i(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
            }
        });
    }

    private void showAdIfAvailable(Activity activity) {
        if (activity instanceof MainActivity && ((MainActivity) activity).isSkeepOpenAd) {
            // The user comes back from a screen the app itself opened: no ad this time.
            ((MainActivity) activity).isSkeepOpenAd = false;
            return;
        }
        if (!MainActivity.isAdsInited)
            return;
        if (isShowingAd || appOpenAd == null) {
            fetchAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }
        });
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1 && wasInBackground && !stopped) {
            wasInBackground = false;
            showAdIfAvailable(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            wasInBackground = true;
            fetchAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
