/*
 * Runs one banner ad slot that rotates through a ranked list of ad unit ids and learns which
 * position to start from. A persisted index into getCurrentList() chooses the first id to try, and
 * the next two ids form a fallback queue. Each failure loads the next queued id, sometimes after a
 * delay. A success or an emptied queue moves the stored index toward the start or the end of the
 * list. The view is a standard AdView or one of two native views, chosen by the current banner's
 * type. The id, view and load helpers all act on whichever view exists, and a SessionStart flag
 * lets only the first result of each load be handled.
 */
package com.galsatix.sudoku.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.galsatix.sudoku.FirebaseSettinsItem;
import com.galsatix.sudoku.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the id list, the preference key under which the index is stored, and the index
 * to use before one is stored.
 */
public abstract class AdsNHelper extends AdsHelperBase {
    public static final boolean TRACE_ADS = true;
    private static final String AdsSupportSingle = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String TAG = "main";
    /**
     * Minimum spacing in milliseconds between a loadAd call and the next fallback request. It is
     * static and mutable, so it is shared by every instance.
     */
    public static int CALL_TIMEOUT = 2500;


    private AdView mAdView;
    private AdLoader adLoaderNative;
    private AdLoader adLoaderNativeH;
    private AdsNativeView2 nativeView;
    private AdsNativeViewH nativeViewH;

    /**
     * Set only after loadAd returns without throwing; onAdFailedToLoad measures how soon a failure
     * arrived from this time.
     */
    private long startCall = 0; // время начала вызова

    /**
     * Null when the ShowAdmob remote setting is "0"; callRequest and createAdsView then stop
     * early.
     */
    private NextBannerInfo curBanner; // текущая реклама

    /**
     * True while a load's result is still awaited. Each result callback clears it, so a second
     * callback for the same load is ignored, and onFinishInputView clears it so late results are
     * dropped.
     */
    private boolean SessionStart = true;
    private Timer callAdsRequest = null;
    private Timer callNativeRequest = null;
	/**
	 * Index of the first id tried. initCallBanners clamps it to 0..size-3 so that index+2 is still
	 * in the list, and updateRating persists every change.
	 */
	private int CurrentRatingN = 5; // текущее положение рейтинга
    /**
     * Counts the fallbacks of type AdMob taken since the rotation began; 0 on success means the
     * first id worked.
     */
    private int CurrentRatingNLocal = 0;

    /**
     * Fallback queue, consumed from the front by callRequestNew.
     */
    private List<NextBannerInfo> callBanners = new ArrayList<NextBannerInfo>();

    final boolean isLandscape;

    public AdsNHelper(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public void onStartInputView(Context context) {
        Log.w(TAG, "ads.onStartInputView");

        CurrentRatingNLocal = 0;
        SessionStart = true; // начало вызова ads
        stopTimer();
        stopNativeTimer();

        super.onStartInputView(context);

    }

    public void onFinishInputView(Context context) {
        Log.w(TAG, "ads.onFinishInputView");

        super.onFinishInputView(context);

        SessionStart = false;			// конец вызова ads
        stopTimer();
        stopNativeTimer();
    }

    private void stopTimer() {
        try {
            if (callAdsRequest != null) {
                // Cancel will only cancel any scheduled tasks, not the current one(if one isexecuting)
                callAdsRequest.cancel();
                callAdsRequest = null;
            }
        } catch (Exception e) {
            Log.i(TAG, "stopTimer failed", e);
        }
    }

    private void stopNativeTimer() {
        try {
            if (callNativeRequest != null) {
                // Cancel will only cancel any scheduled tasks, not the current one(if one isexecuting)
                if (TRACE_ADS) Log.i(TAG, "stopNativeTimer");
                callNativeRequest.cancel();
                callNativeRequest = null;
            }
        } catch (Exception e) {
            Log.i(TAG, "stopTimer failed", e);
        }
    }

    class NextBannerInfo
    {
        NextBanner type;
        String id;

        public NextBannerInfo(NextBanner type, String id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public String toString() {
            return "NextBannerInfo{" +
                    "type=" + type +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    abstract int getStartCurrentRating();
    abstract String getPrefCurrentRating();
    abstract List<String> getCurrentList();

    enum NextBanner
    {
        AdMob, // обычная реклама
        AdMobNative, // нативная реклама
        AdMobNativeH, // нативная реклама
        Yandex, // яндекс
        YandexNativeH // яндекс
    }

    private String curYandexId = "";
    /**
     * Uses the portrait native type only when the screen is landscape and
     * MainActivity.showVertBanner() agrees; otherwise it uses the standard banner. Either way the
     * id is list[n], and this never yields AdMobNativeH or the last two constants.
     */
    private NextBannerInfo getAdMobInfo(List<String> list, int n)
    {
        return new NextBannerInfo(isLandscape && MainActivity.showVertBanner() ? NextBanner.AdMobNative : NextBanner.AdMob,
                list.get(n));
    }

    /**
     * Rebuilds the current banner and queue from the stored index. Example: with ten ids and a
     * stored 9, the index becomes min(7, 9) = 7, so list[7] is tried first, then list[8] and
     * list[9]. A stored -2 becomes 0.
     */
    private void initCallBanners()
    {
        {
            long freq = FirebaseSettinsItem.NativeRefreshRate.getValueLong(adsHolder.getContext1()) * 1_000;
            if (TRACE_ADS) Log.i(TAG, "RefreshRate=" + freq);
        }

        List<String> list = getCurrentList();

        {
            // The list needs at least three ids, since indexes N, N+1 and N+2 are read below.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(adsHolder.getContext1());
            CurrentRatingN = settings.getInt(getPrefCurrentRating(), getStartCurrentRating());
            CurrentRatingN = Math.max(0, CurrentRatingN);
            CurrentRatingN = Math.min(list.size() - 3, CurrentRatingN);

            // A new rotation starts from list[N], so no fallbacks have been taken yet.
            CurrentRatingNLocal = 0;
        }

        curBanner = getAdMobInfo(list, CurrentRatingN);
        // Cleared first so that repeated calls never grow the queue.
        callBanners.clear();
        {
            {
                long freq = FirebaseSettinsItem.NativeRefreshRateH.getValueLong(adsHolder.getContext1());

                callBanners.add(getAdMobInfo(list, CurrentRatingN + 1));


                callBanners.add(getAdMobInfo(list, CurrentRatingN + 2));
            }
        }

        // The remote switch empties everything, so callers see a null curBanner.
        if (FirebaseSettinsItem.ShowAdmob.getValue(adsHolder.getContext1()).equals("0")) {
            curBanner = null;
            callBanners.clear();
        }
        {
            long freq = FirebaseSettinsItem.YandexRefreshRate.getValueLong(adsHolder.getContext1());
        }

        // This check runs after the remote switch, so single-request mode still yields one fixed
        // id even when AdMob is switched off.
        if (!ads_multiple_requests_banner) {
            callBanners.clear();
            curBanner = new NextBannerInfo(NextBanner.AdMob,
                    AdsSupportSingle);
        }

        Log.e(TAG, "" + curBanner);
        for (NextBannerInfo n : callBanners)
            Log.e(TAG, "" + n);
    }

    /**
     * Static, so the throttle below is shared by every instance.
     */
    static long lastCall = 0;


	@Override
    public void callRequest(AdsHolderInterface a_adsHolder, AdRequest adRequest) {
        {
            // Drops a call that comes within 2 s of the previous one before anything else runs,
            // including the base call. The time is updated even for a dropped call, so calls at 0,
            // 1500 and 3000 ms lose both later calls, each 1500 ms after the one before.
            if (lastCall == 0)
                lastCall = System.currentTimeMillis();
            else {
    	        long cur = System.currentTimeMillis();
	            long del = cur - lastCall;
                lastCall = cur;

                if (del < 2_000) {
                    Log.w(TAG, "AdsNHelper.callRequest return: del="  + del);
                    return;
                }
            }
        }

		super.callRequest(a_adsHolder, adRequest);

        if (a_adsHolder == null || a_adsHolder.getContext1() == null)
        	return;

        // Kept so that timer tasks and native listeners can reach the holder later.
        adsHolder = a_adsHolder;

		// Every fresh request restarts the rotation from the persisted index.
		initCallBanners();
        if (curBanner == null) {
            Log.e(TAG, "callRequest, curBanner == null");
			return;
        }

        {
            final View aView = getAdsView();
            Log.i(TAG, "aView=" + aView + ", curBanner=" + curBanner);
            // With no view yet, the holder is asked to build one; if there is still none, the
            // request is abandoned.
            if (aView == null) {
                a_adsHolder.ReCreateAdView(null);
            }

            if (getAdsView() == null) {
                Log.e(TAG, "error!");
                return;
            }

            String curId = getAdUnitId();

            // An empty id means the view is new (native views start with ""), so it simply takes
            // the banner's id. A different id needs a rebuilt view, because an AdView accepts its
            // ad unit id only once.
            if (curId == null || curId.isEmpty()) {
                setAdUnitId(curBanner.id);
            }
            else {
                if (!curBanner.id.equals(curId)) {
                    a_adsHolder.ReCreateAdView(getAdsView());

                    if (getAdsView() == null)
                        return;

                    try {
                        setAdUnitId(curBanner.id);
                    } catch (Exception e) {
                        Log.e(TAG, "setAdUnitId afiled", e);
                        return;
                    }
                }
            }
        }

        Log.i(TAG, "adRequest1: " + CurrentRatingN + ", " + curBanner);

        // Set before loadAd so the callback for this load is handled.
        SessionStart = true;

        try {
            loadAd(adRequest);
            startCall = System.currentTimeMillis();
        }
        catch (Exception e) {
            Log.e(TAG, "loadAd failed", e);
        }
	}
	
	/**
	 * Returns true only after the queue is empty and the index has moved. An ignored failure, or
	 * one answered by loading the next queued id, returns false.
	 */
	public boolean onAdFailedToLoad(AdsHolderInterface a_adsHolder) {
        super.onAdFailedToLoad(a_adsHolder);

        Log.i(TAG, "onAdFailedToLoad, CurrentRatingNLocal=" + CurrentRatingNLocal + " ,CurrentRatingN=" + CurrentRatingN);

        if (!SessionStart) {
            Log.w(TAG, "onAdFailedToLoad skeep");
            return false;
        }

        // Cleared here so a repeated failure callback for the same load isn't counted twice.
        SessionStart = false;

        if (a_adsHolder == null)
            return false;

        if (!ads_multiple_requests_banner)
            return false;

        Log.i(TAG, "callBanners.size()=" + callBanners.size());

        // The head is only inspected here; callRequestNew removes it. Only AdMob-type fallbacks
        // raise the local counter.
        if (callBanners.size() > 0) {
            NextBannerInfo bi = callBanners.get(0);
            if (bi.type == NextBanner.AdMob)
                CurrentRatingNLocal++;

            // timer support
            {
                final long cur = System.currentTimeMillis();
                long del = cur - startCall;
                // A failure that arrives within CALL_TIMEOUT of loadAd is delayed so requests stay
                // at least CALL_TIMEOUT apart. For example, a failure after 800 ms schedules the
                // next request 1700 ms later. The Timer thread only hands callRequestNew to the UI
                // thread, where the queue and the current banner are used.
                if (del <= CALL_TIMEOUT && bi.type == curBanner.type) {
                    // Only one delayed fallback can be pending at a time.
                    stopTimer();

                    // When the next banner has a different type from the current one, the request
                    // runs at once, without the delay below.
                    final AdsHolderInterface adsHolder = a_adsHolder;
                    callAdsRequest = new Timer();
                    callAdsRequest.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            adsHolder.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    callRequestNew(adsHolder);
                                }
                            });
                        }
                    }, CALL_TIMEOUT - del);
                }
                else
                    callRequestNew(a_adsHolder);
            }
            return false;
         }

        // The queue is empty, so the start moves toward the end of the list. Twelve ids, N=5: the
        // limit is 9, so N goes to 6, then 7, then 8, and 8 is stored. Eight ids, N=3: N goes to 4
        // only. Twelve ids, N=8: N goes to 9 and then stops at the limit.
        if (CurrentRatingN < getCurrentList().size() - 3) {
            CurrentRatingN++;
            int s = getCurrentList().size();
            if (s >= 12 && CurrentRatingN < s - 3) {
                CurrentRatingN++;
                if (CurrentRatingN < s - 3)
                    CurrentRatingN++;
            }

            updateRating(a_adsHolder.getContext1());
        }

        // Every type except AdMob schedules a refresh once all fallbacks have failed.
        if (curBanner.type == NextBanner.AdMobNative || curBanner.type == NextBanner.AdMobNativeH || curBanner.type == NextBanner.Yandex || curBanner.type == NextBanner.YandexNativeH) {
            callNativeTimer(true);
        }


		return true;
	}

    /**
     * Moves the start toward the head of the list when the first id worked: by 1, or by 2 with
     * twelve or more ids. Twelve ids and N=1 gives 0, since the second step needs N>0. When the
     * third id worked (two fallbacks taken), it moves one step toward the end, only with twelve or
     * more ids; one fallback leaves it unchanged.
     */
    @Override
    public void onAdsLoaded(Context context) {
        super.onAdsLoaded(context);

        if (!SessionStart)
            return;

        SessionStart = false;

        if (!ads_multiple_requests_banner)
            return;

        Log.i(TAG, "onAdsLoaded, CurrentRatingNLocal=" + CurrentRatingNLocal + ",CurrentRatingN=" + CurrentRatingN);

        int s = getCurrentList().size();
        if (CurrentRatingNLocal == 0 && CurrentRatingN > 0) {
            CurrentRatingN--;
            if (s >= 12 && CurrentRatingN > 0)
                CurrentRatingN--;
            updateRating(context);
        }
        else
        if (CurrentRatingNLocal == 2 && s >= 12 && CurrentRatingN < s - 3) {
            CurrentRatingN++;
            updateRating(context);
        }

        // Native types schedule their refresh from their own loaded listener, so only the last two
        // types do it here.
        if (curBanner.type == NextBanner.Yandex || curBanner.type == NextBanner.YandexNativeH) {
            callNativeTimer(false);
        }
    }

    /**
     * Persists the index with apply, so the write finishes asynchronously. A null context leaves
     * the change in memory only.
     */
    private void updateRating(Context context) {
        Log.i(TAG, "Update new rating: " + CurrentRatingN);

        if (context == null)
            return;

        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt(getPrefCurrentRating(), CurrentRatingN);
            edit.apply();
        }
    }

    /**
     * Takes the queue head as the current banner and loads it. An inactive holder or an empty
     * queue does nothing and keeps curBanner. If createAdRequest returns null, the head has
     * already been removed and is skipped.
     */
    private void callRequestNew(AdsHolderInterface a_adsHolder)
    {
        if (a_adsHolder == null || !a_adsHolder.isActive()) {
            Log.i(TAG, "skeep loadAds");
            return;
        }

        adsHolder = a_adsHolder;
        final AdsHolderInterface adsHolder = a_adsHolder;

        if (callBanners.size() == 0)
            return;

        curBanner = callBanners.get(0);
        callBanners.remove(0);

        Log.i(TAG, "callRequestNew curBanner=" + curBanner);

        final AdRequest adRequest = MainActivity.createAdRequest();
        if (adRequest == null)
            return;

        // Holder activity is checked again because the view work runs later, on the UI thread.
        adsHolder.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (adsHolder == null || !adsHolder.isActive()) {
                    Log.i(TAG, "skeep loadAds2");
                    return;
                }

                // A missing view is rebuilt once; if it is still missing, the load is abandoned.
                if (getAdsView() == null) {
                    adsHolder.ReCreateAdView(null);

                    if (getAdsView() == null)
                        return;
                }

                String curId = getAdUnitId();

                // An empty id means a fresh view, which takes the banner's id directly.
                if (curId == null || curId.isEmpty()) {
                    Log.i(TAG, "setAdsEmpty, view=" + getAdsView());
                    setAdUnitId(curBanner.id);
                }
                else
                if (!curBanner.id.equals(curId)) {
                    Log.i(TAG, "ReCreateAdView1, adsId=" + curBanner.id + ", curId=" + curId);
                    // The view is rebuilt to clear its old id, and rebuilt a second time if an id
                    // is still set. If one remains after that, the load is abandoned rather than
                    // loading under the wrong id.
                    adsHolder.ReCreateAdView(getAdsView());
                    curId = getAdUnitId();
                    Log.i(TAG, "ReCreateAdView2, adsId=" + curBanner.id + ", curId=" + curId);


					if (curId != null && !curId.isEmpty()) {
                        adsHolder.ReCreateAdView(getAdsView());
                        curId = getAdUnitId();
                    }

                    if (curId != null && !curId.isEmpty()) {
                        Log.i(TAG, "return1");
                        return;
                    }

                    try {
                        setAdUnitId(curBanner.id);
                    } catch (Exception e) {
                        Log.e(TAG, "setAdUnitId afiled", e);
                        return;
                    }
                }

                Log.i(TAG, "callRequestNew.adRequest: " + CurrentRatingN + ", local: " + CurrentRatingNLocal + ", " + curBanner.id);

                SessionStart = true; // нужно для обработки события появления рекламы

                try {
                    loadAd(adRequest);
                    startCall = System.currentTimeMillis();
                }
                catch (Exception e) {
                    Log.e(TAG, "loadAd failed", e);
                }
            }
        }); // end of runOnUiThread
    }

    /**
     * Record the id given to each native view, since those views carry none; createAdsView resets
     * them to empty.
     */
    private String nativeId = null;
    private String nativeIdH = null;

    /**
     * Builds the view for the current banner's type, first filling the queue if needed. A native
     * loader is bound to curBanner.id when it is built, so a different id needs a rebuilt view.
     */
    @Override
    public View createAdsView(AdsHolderInterface a_adsHolder) {
        adsHolder = a_adsHolder;
        Log.i(TAG, "createAdsView: " + curBanner);

        if (a_adsHolder == null || a_adsHolder.getContext1() == null)
            return null;

        if (curBanner == null)
            initCallBanners();
        // With AdMob turned off remotely there is no banner to build a view for.
        if (curBanner == null)
            return null;

        Log.i(TAG, "createAdsView, adsId: " + curBanner);

		adsHolder = a_adsHolder;

        if (curBanner.type == NextBanner.AdMobNative) {
            nativeView = new AdsNativeView2(a_adsHolder.getContext1());
            nativeId = "";

            // Portrait native: the loader fills nativeView when an ad arrives.
            AdLoader.Builder builder = new AdLoader.Builder(a_adsHolder.getContext1(), curBanner.id);

            adLoaderNative = builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        final AdsHolderInterface adsHolder = a_adsHolder;

                        public void onNativeAdLoaded(final NativeAd nativeAd) {
                            if (adsHolder == null || !adsHolder.isActive()) {
                                return;
                            }

                            // After freeView the view is null, so an ad that arrives late is
                            // dropped.
                            if (adLoaderNative == null || nativeView == null)
                                return;

                            Log.e("cocos_main", "onNativeAdLoaded: " + adLoaderNative.isLoading());
                            // Acts only once the loader reports no load in progress. It then
                            // schedules the next refresh and queues the view update on the view's
                            // message queue.
                            if (!adLoaderNative.isLoading()) {
                                callNativeTimer(false);

                                nativeView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("cocos_main", "nativeView.setAds");
                                        try {
                                            nativeView.setAds(nativeAd, adsHolder.getContext1());
                                        } catch (Exception e) {
                                            Log.e("cocos_main", "nativeView.setAds", e);
                                        }
                                    }
                                });
                            }
                        }
                    })
                    .withAdListener(adListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT)
                            .build())
                    .build();

            return nativeView;
        }

        else
        if (curBanner.type == NextBanner.AdMobNativeH) {
            Log.e(TAG, "create AdsNativeViewH " + curBanner.id);
            nativeViewH = new AdsNativeViewH(a_adsHolder.getContext1());
            nativeIdH = "";

            AdLoader.Builder builder = new AdLoader.Builder(a_adsHolder.getContext1(), curBanner.id);

            adLoaderNativeH = builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        final AdsHolderInterface adsHolder = a_adsHolder;

                        public void onNativeAdLoaded(final NativeAd nativeAd) {
                            Log.e("cocos_main", "onNativeAdLoaded");
                            if (adsHolder == null || !adsHolder.isActive() || adLoaderNativeH == null || nativeViewH == null)
                            {
                                Log.e("cocos_main", "onNativeAdLoaded return " + adLoaderNativeH + ", " + nativeViewH);
                                return;
                            }

                            Log.e("cocos_main", "onNativeAdLoaded: " + adLoaderNativeH.isLoading());
                            if (!adLoaderNativeH.isLoading()) {
                                callNativeTimer(false);

                                nativeViewH.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("cocos_main", "nativeView.setAds");
                                        try {
                                            nativeViewH.setVisibility(View.VISIBLE);
                                            nativeViewH.setAds(nativeAd, adsHolder.getContext1());
                                        } catch (Exception e) {
                                            Log.e("cocos_main", "nativeView.setAds", e);
                                        }
                                    }
                                });
                            }
                        }
                    })
                    .withAdListener(adListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                            .build())
                    .build();

            return nativeViewH;
        }
        {
            // Standard banner, sized by the holder context's getAdaptiveAdSize. Its ad unit id is
            // set later, by callRequest or callRequestNew.
            mAdView = new AdView(a_adsHolder.getContext1());
            {
                mAdView.setVisibility(View.VISIBLE);

                mAdView.setAdListener(adListener);
                mAdView.setOnPaidEventListener(paidEventListener);

                AdSize adSize = a_adsHolder.getContext1().getAdaptiveAdSize();
                Log.i(TAG, "adSize=" + adSize);

                mAdView.setAdSize(adSize);
            }
        }

		return mAdView;
	}

    /**
     * Schedules one refresh, not a repeating one. The remote rate is in seconds and is multiplied
     * by 1000, and Yandex banners use their own rate. A result below 100 ms, such as a rate of 0,
     * schedules nothing. fromStart is only logged.
     */
    private void callNativeTimer(final boolean fromStart) {
        stopNativeTimer();

        long freq = FirebaseSettinsItem.NativeRefreshRate.getValueLong(adsHolder.getContext1()) * 1_000; // частота перечитывания в мс

        if (curBanner.type == NextBanner.Yandex)
            freq = FirebaseSettinsItem.YandexRefreshRate.getValueLong(adsHolder.getContext1()) * 1_000;

        if (TRACE_ADS)  Log.i(TAG, "callNativeTimer RefreshRate=" + freq);
        if (freq < 100)
            return;

        if (TRACE_ADS) Log.i(TAG, "callNativeTimer");

        callNativeRequest = new Timer();
        callNativeRequest.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only checks the holder before handing work to
                // the UI thread.
                if (adsHolder == null || !adsHolder.isActive()) {
                    stopNativeTimer();
                    return;
                }

                if (TRACE_ADS) Log.i(TAG, "callNativeRequest.schedule, fromStart=" + fromStart + ", cur=" + curBanner);

                // A refresh replaces the fallback queue with the current banner alone, so
                // callRequestNew loads the same id again, on the UI thread.
                adsHolder.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callBanners.clear();
                        callBanners.add(curBanner);

                        callRequestNew(adsHolder);
                    }
                });
            }
        }, freq);
    }

    /**
     * Destroys and forgets every view, so getAdsView then returns null. The loaders stay set, but
     * their listeners drop ads once the views are null.
     */
    public void freeView() {
		if( mAdView != null) {
      Log.i(TAG, "free mAdView");

			mAdView.destroy();
		}
        if (nativeView != null) {
            nativeView.destroyNativeAd();
        }
        if (nativeViewH != null) {
            nativeViewH.destroyNativeAd();
        }

        nativeView = null;
        nativeViewH = null;

		mAdView = null;
    }

    /**
     * The new view's kind follows the current curBanner.
     */
    public View ReCreateAdView(AdsHolderInterface a_adsHolder) {
		Log.i(TAG, "ReCreateAdView");

        freeView();
		
        return createAdsView(a_adsHolder);
    }
	
	/**
	 * A portrait native view wins over a landscape one, which wins over the standard banner.
	 */
	public View getAdsView() {
        if (nativeView != null)
            return nativeView;
        if (nativeViewH != null)
            return nativeViewH;

			return mAdView;
    }

	/**
	 * Reports paid events under the label "banner"; it is attached only to the standard AdView.
	 */
	OnPaidEventListener paidEventListener = new OnPaidEventListener() {
		@Override
		public void onPaidEvent(AdValue adValue) {
			MainActivity.logPaidEvent(adValue, "banner");
		}
	};

	/**
	 * Returns "" when no view exists, which callers treat as a view that still needs an id.
	 */
	private String getAdUnitId() {
        if (nativeView != null)
            return nativeId;
        if (nativeViewH != null)
            return nativeIdH;
        if (mAdView != null)
            return mAdView.getAdUnitId();
        return "";
    }

    /**
     * Unlike getAdUnitId, it writes to every view that exists, not just the first one found.
     */
    private void setAdUnitId(String id) {
        if (nativeView != null)
            nativeId = id;
        if (nativeViewH != null)
            nativeIdH = id;
        if (mAdView != null)
            mAdView.setAdUnitId(id);
    }

    /**
     * Cancels any pending refresh first. A native loader that is still busy ignores the request,
     * though the caller still records startCall. With no native view it uses mAdView, which
     * callers have already checked exists.
     */
    private void loadAd(AdRequest adRequest) {
        stopNativeTimer();

        if (nativeView != null) {
            if (adLoaderNative.isLoading()) {
                return;
            }

            adLoaderNative.loadAd(adRequest);
        }
        else
        if (nativeViewH != null) {
            if (adLoaderNativeH.isLoading()) {
                return;
            }
            Log.e(TAG, "adLoaderNativeH.loadAd");
            adLoaderNativeH.loadAd(adRequest);
        }
        else
            mAdView.loadAd(adRequest);
    }


}
