/*
 * Loads and shows interstitial ads through the Google Mobile Ads SDK, and passes banner load
 * results to an AdsHolderInterface. loadInterstitial picks an ad unit id and refuses a second
 * request while one is pending or an ad is already held. Its callback keeps the loaded ad and
 * attaches the paid-event and full-screen callbacks. Once an ad is shown it is dropped, the
 * fallback level goes back to the first id and the next load starts at once, so one ad is normally
 * kept ready. Static fields cache the Ads6 flag from default shared preferences and hold the
 * fallback level for all instances.
 */
package com.galsatix.sudoku.ads;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.galsatix.sudoku.MainActivity;

import java.util.List;

public abstract class AdsHelperBase implements AdsInterface {


    /**
     * Banner listener that reports to adsHolder only while it is set and active, so results
     * arriving after the holder goes inactive are dropped.
     */
    protected AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (adsHolder != null && adsHolder.isActive()) {
                Log.i("main", "AdListener onAdLoaded");
                onAdsLoaded(adsHolder.getContext1());
                adsHolder.onAdsLoaded(getAdsView());
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            int errorCode = error.getCode();

            Log.i("main", "AdListener onAdFailedToLoad: "+error);
            if (adsHolder == null || !adsHolder.isActive()) {
                Log.i("main", "onAdFailedToLoad out");
                return;
            }
            // checkTimer is false only for a network error; every other error code passes true.
            adsHolder.onAdFailedToLoad2(getAdsView(), errorCode != AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    };

    /**
     * Assigned by createAdsView and ReCreateAdView; the banner listener reads it, so it must be
     * set before a banner load reports back.
     */
    public AdsHolderInterface adsHolder;

    public static final String SmartRewSingle = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Used by loadInterstitial instead of the list id whenever ads_multiple_requests_interstitial
     * is false.
     */
    private final String SmartInterstitialSingle = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * When true, interstitials use ids from getInterstitialIds() and step to the next id after a
     * non-network failure; when false the single id is used and a failure starts no retry.
     */
    public static boolean ads_multiple_requests_interstitial = false;
    public static boolean ads_multiple_requests_rewarded = false;
    public static boolean ads_multiple_requests_banner = false;

    public static boolean isYandexAds = false;


    private static AdsType currentAdsType;
    private Boolean IsAdsLoaded = null;
    /**
     * Cached Ads6 flag; null until read from preferences, and it stays null if nothing was ever
     * stored.
     */
    private static Boolean isAds6 = null;

    private static final String prefCurrentAdsType = "prefCurrentAdsType";
    private static final String prefIsAds6 = "prefIsAds6";

    private InterstitialAd mInterstitialAd = null;
    private boolean waitInterstitialLoad = false;


    /**
     * Index into getInterstitialIds() for the next load. It is static, so every helper instance
     * shares it, and initInterstitial and a shown ad reset it to 0.
     */
    private static int currentInterstitialLevel = 0;

    public static AdsType getCurrentAdsType() {
        return currentAdsType;
    }

    /**
     * Reads the preference only while the cache is null; a stored "1" gives true and any other
     * non-empty value gives false, while an empty string leaves the result null.
     */
    static public Boolean IsBannerAds6(Context context) {
        if(isAds6 == null) {
            String val = PreferenceManager.getDefaultSharedPreferences(context).getString(prefIsAds6, "");
            if(!val.isEmpty()) {
                isAds6 = val.equals("1");
            }
        }
        Log.i("cocos_main", "IsBannerAds6: "+isAds6);
        return isAds6;
    }

    static public void setIsBannerAds6(boolean isAds6, Context context) {
        Log.i("cocos_main", "setIsBannerAds6: "+isAds6);
        AdsHelperBase.isAds6 = isAds6;
        // Stored as "1" or "0" so that IsBannerAds6 can tell an unset value, read as the empty
        // default, apart from false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefIsAds6, AdsHelperBase.isAds6 ? "1" : "0").apply();
    }


    /**
     * Returns a new Ads6Helper each time, using the activity's orientation.
     */
    public static AdsHelperBase createAdsHelper(MainActivity context, AdsHelperBase prevHelper) {
        return new Ads6Helper(context.isLandscape());
    }

    @Override
    public AdsType getAdsType() {
        return AdsType.Support6;
    }


    abstract List<String> getInterstitialIds();

    @Override
    public void callRequest(AdsHolderInterface a_adsHolder, AdRequest adRequest) {
    }

    @Override
    public boolean onAdFailedToLoad(AdsHolderInterface adsHolder) {
        return false;
    }

    @Override
    public void onAdsLoaded(Context context) {
    }

    @Override
    public void onStartInputView(Context context) {
        // Set to true on the first call only; later calls leave it unchanged.
        if (IsAdsLoaded == null) {
            IsAdsLoaded = true;
        }

    }

    @Override
    public void onFinishInputView(Context context) {

    }


    /**
     * Records the holder that the banner listener reports to; this class itself returns no view.
     */
    public View createAdsView(AdsHolderInterface a_adsHolder) {
        this.adsHolder = a_adsHolder;
        return null;
    }


    /**
     * Delegates to createAdsView, so an overriding createAdsView builds the replacement view.
     */
    public View ReCreateAdView(AdsHolderInterface a_adsHolder) {
        this.adsHolder = a_adsHolder;
        return createAdsView(adsHolder);
    }

    public View getAdsView() {
        return null;
    }

    @Override
    public void freeView() {

    }

    private InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // Holding the ad makes canShowInterstitial true and makes loadInterstitial return
            // early until the ad is shown or reset.
            mInterstitialAd = interstitialAd;
            mInterstitialAd.setOnPaidEventListener(onPaidEventListener);
            mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);

            Log.i("cocos_main", "interstitial.onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.i("cocos_main", "interstitial.onAdFailedToLoad: " + loadAdError.getMessage());
            mInterstitialAd = null;
            // Clearing the flag lets a later loadInterstitial call pass its guard.
            waitInterstitialLoad = false;

            if (!ads_multiple_requests_interstitial)
                return;
            int errorCode = loadAdError.getCode();
            // On a network error the level does not change and no retry starts here.
            if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                return;
            }
            // fall back to the next interstitial id in the list
            if(currentInterstitialLevel < getInterstitialIds().size() -1) {
                // With three ids, a failure at level 0 loads id 1, a failure at level 1 loads id
                // 2, and a failure at level 2 stops with the level left at 2.
                currentInterstitialLevel++;
                loadInterstitial();
            }
        }
    };

    private OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            MainActivity.logPaidEvent(adValue, "Interstitial");
        }
    };

    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            MainActivity.cppInterstitialAdLoaded(true);
            // The ad and the wait flag are cleared before loadInterstitial runs; otherwise its
            // guard would return without loading.
            mInterstitialAd = null;
            waitInterstitialLoad = false;
            currentInterstitialLevel = 0;
            loadInterstitial();
            // Set while the interstitial is on screen; onAdDismissedFullScreenContent sets it back
            // to false.
            MainActivity.isRewardedShow = true;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            MainActivity.isRewardedShow = false;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // An ad that could not be shown is not shown again; a new one is loaded.
            resetInterstitial();
        }
    };

    /**
     * When no ad is ready this starts a load and shows nothing, so showing needs a later call once
     * canShowInterstitial returns true.
     */
    public void showInterstitial(MainActivity getActivity) {
        if (mInterstitialAd == null) {
            loadInterstitial();
            return;
        }
        mInterstitialAd.show(getActivity);
    }

    public boolean canShowInterstitial() {
        return mInterstitialAd != null;
    }

    /**
     * Both fields are cleared before loading so the guard in loadInterstitial lets the new request
     * through.
     */
    public void resetInterstitial() {
        mInterstitialAd = null;
        waitInterstitialLoad = false;
        loadInterstitial();
    }

    public void loadInterstitial() {
        // The list lookup runs even when the single id replaces it, so the list needs an entry at
        // currentInterstitialLevel or get throws.
        String id = getInterstitialIds().get(currentInterstitialLevel);
        if(!ads_multiple_requests_interstitial)
            id = SmartInterstitialSingle;

        // At most one ad is held and one request is in flight at a time.
        if(mInterstitialAd != null || waitInterstitialLoad) {
            Log.e("main", "loadInterstitial skeep waitInterstitialLoad");
            return;
        }

        MainActivity context = MainActivity.getActivity();
        // With no activity nothing is requested and waitInterstitialLoad stays false, so a later
        // call can still load.
        if (context == null) {
            return;
        }
        // Set before the asynchronous load starts; the failure callback, a shown ad or
        // resetInterstitial clears it.
        waitInterstitialLoad = true;

        InterstitialAd.load(context, id, new AdRequest.Builder().build(), interstitialAdLoadCallback);
    }

    public void initInterstitial(MainActivity context) {
        // Restarts the fallback from the first id in the list.
        currentInterstitialLevel = 0;
        loadInterstitial();
    }
}
