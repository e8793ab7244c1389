/*
 * Hosts the Cocos2d-x game in an Android activity and links it to platform services: public static
 * methods act as entry points that look up the live activity through the weak reference set in
 * onCreate, return early when it is gone, and usually post their work to the UI thread, while the
 * declared native methods carry results back to the game. Banner, interstitial and rewarded ads
 * run through an AdsHelperBase, and ads only start when the purchase flag is clear and Google UMP
 * consent is not pending. TCF strings decide which ads are allowed. Billing, Firebase analytics
 * and remote settings, notifications, orientation, Play Games sign-in and the tournament helper
 * are also wired here. State is spread over static fields, instance fields and three preference
 * stores: the default preferences, the activity's own preferences and the file named "save".
 */
package com.galsatix.sudoku;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.adcolony.sdk.AdColonyAppOptions;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.billingclient.api.Purchase;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.onecmobile.sudoku.R;
import com.galsatix.sudoku.ads.AdsHelperBase;
import com.galsatix.sudoku.ads.AdsHolderInterface;
import com.galsatix.sudoku.ads.AdsNativeViewH;
import com.galsatix.sudoku.billing.BillingHelper;
import com.galsatix.tournaments_sfs.MultiplayerHelper;
import com.galsatix.tournaments_sfs.utils.ImageDownloadListener;
import com.galsatix.tournaments_sfs.utils.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

////
// Activity ads and ad lifecycles
//
public class MainActivity extends Cocos2dxActivity implements AdsHolderInterface {

    public static final String TAG = "cocos_main";
    public static final boolean TRACE = false;
    public static final boolean TEST_ADS = false;
    public static final String TEST_ADS_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/1033173712";

    private static final String SudokuAdaptiveS1="ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_1";
    private static final String SudokuAdaptiveS2 = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_2";
    private static final String SudokuAdaptiveS3 = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_3";
    private static final String SudokuAdaptiveS4 = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_4";
    private static final String SudokuAdaptiveS5= "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_5";
    private static final String SudokuAdaptiveS6 = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_6";

    /**
     * The banner unit constants appear here in descending suffix order, from the sixth constant
     * down to the first, so any code that walks this list meets the sixth constant first.
     */
    public static final List<String> BannerList = Arrays.asList(
            SudokuAdaptiveS6, SudokuAdaptiveS5, SudokuAdaptiveS4, SudokuAdaptiveS3, SudokuAdaptiveS2, SudokuAdaptiveS1
    );

    public static List<String> InterstitialIds = Arrays.asList("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_1", "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_2", "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_3");

    /**
     * Static, so it outlives a recreated activity within the process. onCreate resets it to false,
     * and javaStartAd sets it to true at the same moment as the per-instance isAdsStarted guard.
     */
    public static boolean isAdsInited = false;

    private static int notificationID;

    /**
     * Null means the remote setting has not been read yet. showVertBanner() fills it on its first
     * call and then returns the cached value for the rest of the process, even if the remote value
     * changes later.
     */
    private static Boolean showVertBanner = null;
    /**
     * Loaded from the "save" file in onCreate and rewritten when the consent form closes. When it
     * is true, getAdRequest adds the "npa" network extra to every AdMob request it builds.
     */
    static boolean non_personalized = false;

    /**
     * Set at the start of onCreate and nulled in onDestroy. getActivity returns null outside that
     * window, and every static entry point checks for that null before touching the activity.
     */
    public static WeakReference<MainActivity> mainActivity = null;
    public static final String Privacy_URL = "http://www.company.example/privacystatement-googleplay/";

    private static final String prefBackupSave = "prefBackupSave";
    private static final String prefIsBuy = "prefIsBuy";
    private static final String prefIsSubscription = "prefIsSubscription";
    private static final String prefNotifString = "prefNotifString";
    private static final String prefGoogleSignIn = "prefGoogleSignIn";

    private static final String prefNotifStringMult = "prefNotifStringMult";
    private static final String prefIsAutoRotate = "prefIsAutoRotate";

    private static String savePath;

    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * onConfigurationChanged resets this to -1 each time the orientation actually changes.
     */
    static float koef = -1;

    /**
     * A shared scratch rectangle that getStatusBarHeight fills from the decor view when the status
     * bar dimension resource is missing or zero.
     */
    public static Rect rectgle = new Rect();

    /**
     * onCreate stores the shorter display side here and the longer side in screenHeight, so both
     * values stay the same whichever way the device was held at launch.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The banner height in pixels, computed once in onCreate from the adaptive size in dp times
     * the display density. onAdsLoaded and javaGetAdHeight both read it.
     */
    private int adHeight;

    /**
     * True from the moment a rewarded ad is shown full screen until it is clicked or dismissed. A
     * failure to show leaves it unchanged.
     */
    public static boolean isRewardedShow = false;

    public static String LastOrderId = "";

    /**
     * initTournaments sets this to true before it checks the activity, so the flag is set even
     * when no activity exists.
     */
    static boolean _initTournaments = false;

    public MultiplayerHelper multiplayerHelper;

    private final int RC_SIGN_IN = 5581298;

    private boolean adsShowed = false;

    /**
     * Set to true immediately before each launch of an outside screen (store, browser, share,
     * email, privacy page) and before Play Games sign-in.
     */
    public boolean isSkeepOpenAd = false;

    /**
     * Holds a Configuration orientation constant. javaStartAd, javaGetAdHeight and
     * onConfigurationChanged refresh it. isLandscape reads it, so before the first refresh it is 0
     * and isLandscape is false.
     */
    int currentOrientation;
    private AdsHelperBase adsHelper;
    private TextView adsText;
    /**
     * startWaiting and startWaiting2 set this to true, and either stopWaiting overload clears it.
     */
    private boolean leagueBlocked;
    /**
     * The wait dialog, which has a cancel button that leaves the multiplayer room. It is created
     * lazily and set back to null when stopWaiting dismisses it.
     */
    private ProgressDialog dlg;
    /**
     * The lock dialog shown while a tournament reconnects. It has no button and is only dismissed
     * by stopWaiting(true).
     */
    private ProgressDialog dlgLock;
    private boolean paused = false;
    /**
     * Created by initBillingInner. Most billing calls are static on BillingHelper, but the static
     * entry points use this field being non-null as the sign that billing was set up.
     */
    private BillingHelper mBillingManager;

    ////
    // Rewarded video ads
    private final String REWARDED_TEST = "ca-app-pub-3940256099942544/5224354917";
    private final String REWARDED_RELEASE_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_1";
    private final String REWARDED_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_1";
    /**
     * Set to true at the end of onCreate and back to false at the start of onDestroy.
     */
    public boolean isNativeLoaded = false;

    /**
     * Attached in onCreate and onStart, and detached in onStop. When UpdateManager calls
     * onShowSnackbar, the restart dialog from showRestart is shown.
     */
    UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {
        @Override
        public void onShowSnackbar() {
            showRestart();
        }
    };

    private boolean isAdsStarted = false;
    /**
     * Holds at most one loaded rewarded ad. Null means no ad is ready, and showRewardedVideoIn
     * reports failure to the game in that case.
     */
    private RewardedAd rewardedAd = null;
    ////
    // Rewarded video listener
    //
    private OnUserEarnedRewardListener videoEarnedListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // The game hears true only from here, once the user has earned the reward. The false
            // report comes from showRewardedVideoIn when no ad is loaded.
            cppRewardedVideoVerified(true);
        }
    };

    /**
     * Keeps isRewardedShow true between onAdShowedFullScreenContent and either a click or a
     * dismissal. The remaining overrides only call through to the base class.
     */
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            isRewardedShow = false;
            Log.w("cocos_main", "onAdClicked");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            Log.w("cocos_main", "onAdDismissedFullScreenContent");
            isRewardedShow = false;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            Log.w("cocos_main", "onAdShowedFullScreenContent");
            isRewardedShow = true;

        }
    };

    private RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Handle the error.
            Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
            // Both fields are cleared so the next loadRewarded call is not blocked and starts a
            // fresh request.
            rewardedAd = null;
            waitVideoLoad = false;
            if (!AdsHelperBase.ads_multiple_requests_rewarded) {
                return;
            }
            switch (loadAdError.getCode()) {

            }
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            // The paid-event listener is attached to each ad as it loads, so impression revenue
            // for this ad is reported through logPaidEvent as "video". Clearing waitVideoLoad lets
            // loadRewarded run again once this ad is used.
            rewardedAd = ad;
            rewardedAd.setOnPaidEventListener(onPaidEventListener);
            waitVideoLoad = false;
            Log.d(TAG, "Ad was loaded Rewarded.");
        }
    };

    OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            logPaidEvent(adValue, "video");
        }
    };

    private int currentRewardedLevel = 0;
    /**
     * True while a RewardedAd.load request is in flight. loadRewarded skips new requests while it
     * is set, and both load callbacks clear it.
     */
    private boolean waitVideoLoad = false;

    public native static boolean isMPNow();

    /**
     * The Java-side copy of the multiplayer state, set by javaStartMP. javaStartMP's posted
     * runnable and resetAds read it to decide whether a banner should be requested.
     */
    public boolean isMPNow1 = false;

    ////
    // Main activity lifecycle methods
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The weak reference and screen sizes are set first, then
        // third-party ad SDKs are set up before super.onCreate, then the window, Firebase,
        // notifications, updates, Play Games and consent follow. Consent comes last so its
        // callbacks find everything else in place.
        Log.i("main", "onCreate");
        isAdsInited = false;
        // Set before anything else so that getActivity already works for callbacks started later
        // in onCreate, such as the consent update and the Play Games check.
        mainActivity = new WeakReference<>(this);
        // Hide the action bar
        if (getActionBar() != null)
            getActionBar().hide();

        DisplayMetrics dm = getDisplayMetrics(this);
        // Example: a 1080 x 2340 display gives screenHeight 2340 and screenWidth 1080, and a
        // landscape launch reporting 2340 x 1080 gives the same two values.
        screenHeight = Math.max(dm.heightPixels, dm.widthPixels);
        screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
        // getAdaptiveAdSize returns dp, so the height is scaled to pixels. Example: 55 dp at
        // density 2.625 gives (int) 144.375 = 144 px.
        adHeight = (int) (getAdaptiveAdSize().getHeight() * getResources().getDisplayMetrics().density);

        setEnableVirtualButton(true);
        Log.i("main", "onCreate1");
        // Audience Network, AppLovin and AdColony are set up only for users without the purchase
        // flag. Any exception is logged and swallowed so ad setup can never stop the activity from
        // being created.
        if (!isBuy(this)) {
            try {
                if (!AudienceNetworkAds.isInitialized(this)) {
                    AudienceNetworkAds.buildInitSettings(this)
                            .withInitListener(r -> Log.e("main", "AudienceNetworkAds: " + r))
                            .initialize();
                }
                AppLovinSdk.initializeSdk(this);
                AdColonyAppOptions adColonyAppOptions = AdColonyMediationAdapter.getAppOptions();
                adColonyAppOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true);
                adColonyAppOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1");
                adColonyAppOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true);
                adColonyAppOptions.setPrivacyConsentString(AdColonyAppOptions.CCPA, "1");
            } catch (Exception e) {
                Log.e("main", "Failed", e);
            }
        }

        Log.i("main", "onCreate2");

        super.onCreate(savedInstanceState);

        Log.i("main", "onCreate3");
        // permitAll removes StrictMode checks for the calling thread, so disk and network work
        // done on the UI thread (preference reads, file access, the connectivity query) is not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //Media volume by default
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Log.i("main", "onCreate3 1");
        //Opaque colored status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.my_statusbar_color));

            //make status bar light icons
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
        }

        Log.i("main", "onCreate4");

        // Firebase is initialised before the analytics instance is taken. javaLogEventParam0 and
        // logPaidEvent use mFirebaseAnalytics without a null check, so they rely on this having
        // run.
        FirebaseHelper.init(this);
        FirebaseHelper.initRemoteConfig(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Log.i("main", "onCreate5");


        Log.i("main", "onCreate6");

        try {
            // Reset on every create, so launchNotificationID only reports an id when this
            // particular launch came from a notification. A missing "id" extra gives -1, and any
            // exception leaves the defaults in place.
            launchedFromNotification = false;
            notificationID = -1;
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isNotification", false)) {
                launchedFromNotification = true;
                notificationID = getIntent().getExtras().getInt("id", -1);
                Log.i(TAG, "launched from notification");
            }
        } catch (Exception ignored) {
        }
        // All pending notifications are cancelled first and the notify alarm is then started
        // again, so one alarm is scheduled from a clean state on each create.
        NotifyAlarmManager.cancelAllNotifications(this);
        NotifyAlarmManager.startNotifyAlarm(this);

        UpdateManager.getInstance().attachUpdateListener(updateListener);
        UpdateManager.getInstance().checkForUpdate(this);
        // The Play Games SDK must be initialised before gamePlayInit0 requests the sign-in client
        // and starts the silent authentication check.
        PlayGamesSdk.initialize(this);
        gamePlayInit0();
        // isAutoRotate always returns false, so every create locks the screen to the sensor
        // variant of whichever orientation it currently has.
        if (!isAutoRotate(this)) {
            disableAutoRotate();
        }
        isNativeLoaded = true;
        // Both consent values come from the "save" file. google_consent_needed defaults to true on
        // a first run, which keeps javaStartAd from starting ads until the UMP reply arrives.
        google_consent_needed = getSharedPreferences("save", MODE_PRIVATE).getBoolean("google_consent_needed", true);
        non_personalized = getSharedPreferences("save", MODE_PRIVATE).getBoolean("non_personalized", false);
        initConsentGoogle();

        Log.i("main", "onCreate end");
    }

    private MaterialDialog.Builder materialDialog;

    /**
     * The builder is kept in a field and shown at once. The positive button asks UpdateManager to
     * complete the downloaded update, and the negative button only dismisses the dialog.
     */
    private void showRestart() {
        materialDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .content(R.string.update)
                .positiveText(R.string.restart)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UpdateManager.getInstance().completeUpdate();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(true);
        materialDialog.show();
    }

    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only request code 8 is checked, and only a non-OK result is logged. Every result,
        // including this one, is still forwarded to the superclass.
        if (requestCode == 8) {
            if (responseCode != RESULT_OK) {
                Log.w(TAG, "onActivityResult error=" + responseCode);
            }
        }

        super.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * Starts the ad SDK at most once per activity instance. It returns early when there is no
     * activity, when ads were bought, when ads already started, or while consent is needed. In the
     * consent case the started flag stays unset, so a later call after consent succeeds.
     */
    public static void javaStartAd() {
        Log.i("main", "javaStartAd");
        MainActivity mainActivity = getActivity();
        if (mainActivity == null)
            return;
        if (isBuy(mainActivity)) {
            Log.i("main", "javaStartAd return");
            return;
        }
        if (mainActivity.isAdsStarted)
            return;
        if (MainActivity.javaConsentNeed()) {
            Log.i("main", "javaStartAd return javaConsentNeed()");
            return;
        }
        mainActivity.isAdsStarted = true;
        isAdsInited = true;
        // MobileAds.initialize is called from a new background thread. Its completion listener
        // looks up the activity again and posts ad creation back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("main", "javaStartAd1");
                mainActivity.currentOrientation = mainActivity.getResources().getConfiguration().orientation;
                RequestConfiguration requestConfiguration
                        = new RequestConfiguration.Builder().build();
                MobileAds.setRequestConfiguration(requestConfiguration);
                MobileAds.initialize(mainActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                        Log.w("main", "MobileAds.onInitializationComplete: " + initializationStatus);
                        Map<String, AdapterStatus> map = initializationStatus.getAdapterStatusMap();
                        for (Map.Entry<String, AdapterStatus> s : map.entrySet()) {
                            Log.w("main", " - " + s.getKey() + " -> " + s.getValue().getInitializationState());
                        }
                        MainActivity mainActivity = getActivity();
                        if (mainActivity == null)
                            return;
                        mainActivity.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // When the remote refresh-rate setting is above zero, the Yandex
                                // path is chosen and no AdMob banner or interstitial is created
                                // here. A value of 0 or below leads to createAllAds.
                                AdsHelperBase.isYandexAds = FirebaseSettinsItem.YandexRefreshRate.getValueLong(mainActivity) > 0;
                                if (!AdsHelperBase.isYandexAds)
                                    mainActivity.createAllAds();
                            }
                        });
                    }
                });

                Log.i("main", "javaStartAd1 end");
            }
        }).start();
    }

    /**
     * The three remote "multiple requests" flags are copied into AdsHelperBase statics before the
     * helper is created or asked for ads, so they are in place for those calls. An existing helper
     * is reused, and each call starts the banner request and the interstitial again.
     */
    private void createAllAds() {
        AdsHelperBase.ads_multiple_requests_interstitial = FirebaseSettinsItem.ads_multiple_requests_interstitial.getValueBoolean(this);
        AdsHelperBase.ads_multiple_requests_banner = FirebaseSettinsItem.ads_multiple_requests_banner.getValueBoolean(this);
        AdsHelperBase.ads_multiple_requests_rewarded = FirebaseSettinsItem.ads_multiple_requests_rewarded.getValueBoolean(this);

        if (adsHelper == null)
            adsHelper = AdsHelperBase.createAdsHelper(this, null);
        adsHelper.onStartInputView(this);
        AdRequest adRequest = createAdRequest();
        adsHelper.callRequest(this, adRequest);
        adsHelper.initInterstitial(this);
    }

    /**
     * The remote value counts as true only when it equals "1" exactly. The first answer is cached
     * in the static field for the process lifetime.
     */
    public static boolean showVertBanner() {
        if (showVertBanner != null) {
            return showVertBanner;
        }
        showVertBanner = FirebaseSettinsItem.ShowVertBanner.getValue(getActivity()).equals("1");
        return showVertBanner;
    }

    public static boolean isAutoRotate(Context context) {
        // always disable
        return false;

    }

    public static boolean isAdaptiveBanner(MainActivity context) {
        return true;
    }


    /**
     * Builds the path daily/year/month/day under the app files directory. Calendar.MONTH is
     * zero-based, so the first month of the year maps to folder 0, not 1.
     */
    public static boolean isTodayDailyExist(Context context) {
        Calendar cal = Calendar.getInstance();
        String year = cal.get(Calendar.YEAR) + "";
        String month = cal.get(Calendar.MONTH) + "";
        String day = cal.get(Calendar.DAY_OF_MONTH) + "";
        File fl = new File(context.getApplicationContext().getFilesDir(), "daily/" + year + "/" + month + "/" + day);
        return fl.exists();
    }

    // Invoked as when the ad is loaded
    public void onAdsLoaded() {
        Log.d("cocos_main", "adLoaded");
        adsShowed = true;
        // The banner height is reported to the game as a fraction of the longer screen side.
        // Example: adHeight 144 and screenHeight 2340 give 144 / 2340 ≈ 0.0615.
        float percent = (float) adHeight / screenHeight;
        Log.d("cocos_main", "adLoaded (" + percent + ")");
        cppAdsShowed(percent);
    }

    private Set<String> buyOrders = new HashSet<>();

    private Boolean adaptiveBanner = null;

    public static void onBuyEnd() {
    }

    /**
     * The methods declared native from here on are implemented in the game's native library. Java
     * calls them to hand results back, such as rewarded verification, purchase results, consent
     * state, the self image and the banner fraction.
     */
    public native static void nativeMultiplayerNeedsUpdate();

    public native static void nativeConsentError();

    public native static void cppRewardedVideoVerified(boolean state);

    public static native void cppTagManagerResult();

    public static native void nativeSelfImageLoaded();

    public static native void cppInterstitialAdLoaded(boolean loaded);

    public static native void cppNetworkConnected(boolean connected);

    public static native void nativeLeaderboardJson(String nativeApiLeaderboardItems);

    public static native void nativeOnPreviousTournamentJson(String led);

    public static native void nativeOnDeleteAccount(boolean state);

    public static native void nativeUserJson(String led);

    public static native void nativeStartMultiplayerGame(String json);

    public static native void nativeSetMultiplayerGameState(int state);

    public static native void onRewardObtained(int rewardType, int amount);

    public static native void cppPricesLoaded();

    public static native void cppSaveLoaded();

    public static native void cppAdsShowed(float pos);

    public static native float getDailyProgress();

    public static native String cppGetSavePath();

    public static native boolean cppBuyResult(int result, int status, String signed, String sku);

    public static native void cppGamePlayIsLoggedIn(String val);

    public static native void nativeConsentVerified();

    public static boolean tagManager_getBoolean(String key) {
        return false;
    }

    public static native void nativeConsentStateReady();

    public static double tagManager_getDouble(String key) {
        return 0;
    }

    public static void javaSetValue(int type, int value) {
    }


    public static void javaShareSave(String contentString) {

    }


    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Returns the banner height in pixels with 10% added, or 0 when there is no activity or the
     * purchase flag is set. Landscape with a vertical banner uses a fixed 50 dp: density 2 gives 2
     * x 50 x 1.1 = 110. Otherwise adHeight is used: 144 gives 158.4.
     */
    public static float javaGetAdHeight() {
        MainActivity activity = getActivity();
        if (activity == null)
            return 0;
        if (MainActivity.isBuy(activity)) {
            return 0;
        }
        activity.currentOrientation = activity.getResources().getConfiguration().orientation;
        DisplayMetrics dm = MainActivity.getDisplayMetrics(activity);

        Log.e(TAG, "activity.isLandscape()=" + activity.isLandscape());
        activity.currentOrientation = activity.getResources().getConfiguration().orientation;
        if (activity.isLandscape() && MainActivity.showVertBanner()) {
            Log.e(TAG, "dm.density=" + dm.density + ", scaledDensity=" + dm.scaledDensity + ", densityDpi=" + dm.densityDpi);
            return dm.density * 50 * 1.1f;
        } else {
            Log.e("cocos", "javaGetAdsHeight=" + activity.adHeight * 1.1f);
            return activity.adHeight * 1.1f;
        }
    }

    /**
     * The adaptive size is asked for using the display width in dp. Example: 1080 px at density
     * 2.625 gives (int) 411.4 = 411 dp, and the AdSize that comes back is also in dp.
     */
    public AdSize getAdaptiveAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (dm.widthPixels / dm.density));
    }


    /**
     * Tries three sources in turn: the platform status_bar_height dimension, then the top of the
     * window's visible frame, then a fixed 25 dp. Example: if the first two both give 0 at density
     * 3, the result is ceil(75.0) = 75 px.
     */
    public static int getStatusBarHeight(Context c, Window w) {
        int result = 0;
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        if (result == 0) {
            w.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            result = rectgle.top;
            Log.i("main", "height1=" + result);
        }
        if (result == 0) {
            result = (int) Math.ceil(25 * c.getResources().getDisplayMetrics().density);
            Log.i("main", "height2=" + result);
        }
        return result;
    }

    public static float javaGetStatusBarHeight() {
        MainActivity activity = getActivity();
        if (activity == null)
            return 0;
        float result = getStatusBarHeight(activity, activity.getWindow());
        Log.i(TAG, "getStatusBarHeight=" + result);
        Log.i(TAG, "percent=" + (result / activity.screenHeight));
        return 0;
    }


    /**
     * Returns the device's Settings.Secure ANDROID_ID. A null or empty value becomes "empty", and
     * any exception, including no live activity, returns "android".
     */
    public static String getNumber() {
        try {
            String idd = Settings.Secure.getString(MainActivity.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (idd == null || idd.length() == 0) {
                idd = "empty";
            }
            return idd;
        } catch (Exception e) {
            return "android";
        }
    }

    /**
     * Null both before onCreate and after onDestroy, and also once the activity has been garbage
     * collected, because the reference is weak.
     */
    public static MainActivity getActivity() {
        if (mainActivity == null)
            return null;
        return mainActivity.get();
    }

    /**
     * Records the paused state and forwards the pause to IronSource after the superclass has run.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        IronSource.onPause(this);
    }

    /**
     * BillingHelper.onResume is only called once initBillingInner has created the manager.
     * IronSource is told about every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (mBillingManager != null)
            BillingHelper.onResume();
        IronSource.onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Billing is disposed of and a logged-in tournament session is logged out before the weak
     * reference is cleared, so static entry points stop finding this activity before the
     * superclass tears it down. Exceptions in this sequence are logged rather than thrown.
     */
    public void onDestroy() {
        isNativeLoaded = false;
        Log.i("main", "-- onDestroy()");
        try {
            if (mBillingManager != null) {
                BillingHelper.dispose();
            }
            if (multiplayerHelper != null && multiplayerHelper.isLogined()) {
                MultiplayerHelper.tournamentZone.logout();
            }
            mainActivity = null;
            super.onDestroy();
        } catch (Exception e) {
            Log.e("main", "onDestroy", e);
        }
    }

    /**
     * Mirrors onStart: the screen may time out again, the update listener is detached, the network
     * receiver registered in onStart is unregistered, and the ads helper is told its view is going
     * away.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("main", "-- onStop()");
        setScreenTimeoutOff(false);

        UpdateManager.getInstance().attachUpdateListener(null);
        unregisterReceiver(networkReceiver);
        if (adsHelper != null) {
            adsHelper.onFinishInputView(this);
        }
    }

    /**
     * The network receiver is created once and then registered on every start. Only the landscape
     * vertical-banner layout asks for a fresh banner here; other layouts just resume the existing
     * helper.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i("main", "-- onStart()");
        UpdateManager.getInstance().attachUpdateListener(updateListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }
        registerReceiver(networkReceiver, filter);
        if (adsHelper != null) {
            adsHelper.onStartInputView(this);
            if (isLandscape() && showVertBanner()) {
                AdRequest adRequest = getAdRequest();
                adsHelper.callRequest(this, adRequest);
            }
        }
    }


    ////
    // Network changes
    private NetworkReceiver networkReceiver;

    /**
     * Returns the ConnectivityManager type of the active connected network, or -1 when there is
     * none or the lookup fails. Example: Wi-Fi gives 1 and mobile data gives 0, so a test of < 0
     * treats mobile as connected.
     */
    public static int getNetworkState() {
        try {
            Log.i(TAG, "getNetworkState start");
            ConnectivityManager connMgr = (ConnectivityManager) MainActivity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                Log.i(TAG, "getNetworkState end1: " + networkInfo.getType());
                return networkInfo.getType();
            }
            Log.i(TAG, "getNetworkState end2");
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    ////
    // Notifications
    private static boolean launchedFromNotification;

    /**
     * Returns the id read in onCreate only when this launch came from a notification tap, and -1
     * otherwise.
     */
    public static int launchNotificationID() {
        if (launchedFromNotification)
            return notificationID;
        else
            return -1;
    }

    /**
     * The uid doubles as the alarm id, so cancelNotification(uid) can remove it later. The log
     * shows the delay in days: 172800 seconds is logged as 2.0.
     */
    public static void showNotification(String msg, int seconds, int uid) {
        Log.i("main", "showNotification: " + msg + ", days=" + seconds / 86400.0f + ", category=" + uid + ", text=" + msg);
        NotifyAlarmManager.setNotifyAlarm(getActivity(), seconds, R.drawable.notify, 0, uid, msg);
    }

    /**
     * A variant keyed by a string uid instead of an int. The delay is passed in the argument
     * position that showNotification uses for uid.
     */
    public static void showNotificationSequence(String msg, String uid, int seconds) {
        NotifyAlarmManager.setNotifyAlarmSequence(getActivity(), uid, R.drawable.notify, 0, seconds, msg);

    }

    public static void cancelAllNotifications() {
        NotifyAlarmManager.cancelAllNotifications(getActivity());
    }

    public static void cancelNotification(int uid) {
        NotifyAlarmManager.cancelNotifyAlarm(getActivity(), uid);
    }


    ////
    // Exit app and review dialogs
    //
    // This snipet let's rate the app
    public static void javaCallReview() {
        final MainActivity activity = getActivity();
        if (activity == null) return;
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        try {
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.isSkeepOpenAd = true;
            activity.startActivity(myAppLinkToMarket);
        } catch (Exception e) {
            Log.e(TAG, "javaCallReview", e);
        }
    }

    public static void javaShowPrivacy() {
        final MainActivity activity = getActivity();
        if (activity == null) return;
        activity.openPrivacy();
    }


    /**
     * The param is URI-encoded and then appended to txt as is. Example: "a b&c" becomes
     * "a%20b%26c". Unlike javaOpenUrl, startActivity here is not wrapped in a try block.
     */
    public static void openShareUrl(String txt, String param) {
        String shortLink = txt + Uri.encode(param);
        final MainActivity activity = getActivity();
        if (activity == null) return;
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink));
        activity.isSkeepOpenAd = true;
        activity.startActivity(sendIntent);
    }

    /**
     * Opens url in any ACTION_VIEW handler. Only url is used, and a missing handler is logged.
     */
    public static void javaOpenUrl(String url, String param) {
        final MainActivity activity = getActivity();
        if (activity == null) return;
        try {
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
            myAppLinkToMarket.setData(Uri.parse(url));
            activity.isSkeepOpenAd = true;
            activity.startActivity(myAppLinkToMarket);
        } catch (Exception e) {
            Log.e(TAG, "openPrivacy", e);
        }
    }

    ////
    // Ads
    //


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    ////
    // Call show/request interstitial
    //
    public static void interstitial_show() {
        // Does nothing until the ads helper exists, for example before createAllAds has run or
        // after a purchase has cleared it. Showing is posted to the UI thread.
        final MainActivity activity = getActivity();
        if (activity == null || activity.adsHelper == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.adsHelper.showInterstitial(activity);
            }
        });
    }

    /**
     * Returns false when there is no activity or no ads helper, and otherwise asks the helper.
     */
    public static boolean canShowInterstitial() {
        final MainActivity activity = getActivity();
        if (activity == null || activity.adsHelper == null)
            return false;
        return activity.adsHelper.canShowInterstitial();
    }


    /**
     * Gated on adsHelper even though the rewarded ad is held by the activity itself. Without a
     * helper, the call returns without reporting anything to the game.
     */
    public static void showRewardedVideo() {
        final MainActivity activity = getActivity();
        if (activity == null || activity.adsHelper == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.javaShowAudioAds(-1, -1, -1);
                activity.showRewardedVideoIn();
            }
        });

    }

    /**
     * When an ad is ready, it is shown once, the reference is dropped and the next ad is requested
     * at once, so a fresh ad is loading while this one plays. When no ad is ready, the game is
     * told false right away and a load is started.
     */
    public void showRewardedVideoIn() {
        boolean isLoaded = rewardedAd != null;
        Log.i("main", "showRewardedVideoIn, isLoaded=" + isLoaded);
        if (isLoaded) {
            rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
            rewardedAd.show(this, videoEarnedListener);
            rewardedAd = null;
            waitVideoLoad = false;
            currentRewardedLevel = 0;
            loadRewarded();
        } else {
            MainActivity.cppRewardedVideoVerified(false);
            loadRewarded();
        }
    }

    /**
     * Has the same adsHelper gate as showRewardedVideo, and posts loadRewarded to the UI thread.
     */
    public static void loadRewardedVideo() {
        final MainActivity activity = getActivity();
        if (activity == null || activity.adsHelper == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadRewarded();
            }
        });

    }

    /**
     * Refuses to start a second request while an ad is already loaded or a load is in flight. The
     * load callbacks clear waitVideoLoad, which is what allows the next call through.
     */
    private void loadRewarded() {
        if (rewardedAd != null || waitVideoLoad) {
            Log.e("main", "loadVideo skeep waitVideoLoad: " + waitVideoLoad);
            return;
        }
        waitVideoLoad = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        // When the remote multiple-requests flag for rewarded ads is on, the release constant is
        // used; otherwise the inline unit id is used.
        String realId = AdsHelperBase.ads_multiple_requests_rewarded ? REWARDED_RELEASE_ID : "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_2";
        RewardedAd.load(this, realId, adRequest, rewardedAdLoadCallback);
    }

    /**
     * Does nothing when no ad is held and none is loading. Otherwise it drops the current state
     * and requests a new ad, as resetAds does after an orientation change.
     */
    private void resetVideo() {
        if (rewardedAd == null && !waitVideoLoad) {
            return;
        }
        rewardedAd = null;
        waitVideoLoad = false;
        currentRewardedLevel = 0;
        loadRewarded();
    }

    public static void javaShowAudioAds(int isTraining, int audioID1, int levelID) {
    }

    /**
     * Opens Privacy_URL in any ACTION_VIEW handler and only logs the error if none exists.
     */
    public void openPrivacy() {
        try {
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);

            myAppLinkToMarket.setData(Uri.parse(Privacy_URL));
            isSkeepOpenAd = true;
            startActivity(myAppLinkToMarket);
        } catch (Exception e) {
            Log.e(TAG, "openPrivacy", e);
        }
    }

    ////
    // Firebase logging
    //

    public static void logPaidEvent(AdValue adValue, String type) {
        MainActivity activity = getActivity();
        if (activity == null)
            return;
        Bundle params = new Bundle();
        // AdValue reports micros, so the value is divided by one million. Example: 1500 micros
        // becomes 0.0015 in the given currency. The event is logged as VIEW_ITEM no matter which
        // ad type is passed.
        params.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
        params.putDouble(FirebaseAnalytics.Param.VALUE, adValue.getValueMicros() / 1000000d);
        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }


    /**
     * "Completion time" events are renamed to "CompletionTime_" plus param, with value stored
     * under the CURRENCY key. Example: param "Hard" and value "312" log "CompletionTime_Hard" with
     * currency "312". Every other event keeps its name, puts param under CURRENCY, and adds value
     * as ITEM_NAME when it is not empty.
     */
    public static void javaLogEventParam0(String eventName, String param, String value, int value2) {
        MainActivity activity = getActivity();
        if (activity == null)
            return;
        Log.i(TAG, "javaLogEventParam0: " + eventName + ", key: " + param + ", param: " + value);
        Bundle params = new Bundle();
        if (eventName.equals("Completion time")) {
            // The mapped standard event name only appears in the log line; the event actually sent
            // is the CompletionTime_ name built below.
            String event = "add_to_cart";
            if (param.equals("Medium")) {
                event = "add_shipping_info";
            } else if (param.equals("Hard")) {
                event = "add_to_cart";
            } else if (param.equals("Expert")) {
                event = "add_to_wishlist";
            } else {
                event = "add_payment_info";
            }
            params.putString(FirebaseAnalytics.Param.CURRENCY, value);
            Log.i(TAG, "Completion time: " + param + ": " + event + ", " + params.getString(FirebaseAnalytics.Param.CURRENCY));
            eventName = "CompletionTime_" + param;
            activity.mFirebaseAnalytics.logEvent(eventName, params);
            return;
        } else {
            params.putString(FirebaseAnalytics.Param.CURRENCY, param);
        }
        if (value != null && !value.isEmpty()) {
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, value);
        }
        activity.mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Sends the event with param "0" and value "0", so both CURRENCY and ITEM_NAME are "0".
     */
    public static void logEvent(String s) {
        javaLogEventParam0(s, "0", "0", 1);
    }

    public static void logEventParam(String eventName, String param, String value) {
        javaLogEventParam0(eventName, param, value, 1);
    }

    /**
     * Reads from the activity's own preference file, not the default preferences used for
     * purchases. It returns "" when nothing was saved or there is no activity.
     */
    public static String javaLoadBackupSave() {
        MainActivity activity = getActivity();
        if (activity == null)
            return "";
        return activity.getPreferences(MODE_PRIVATE).getString(prefBackupSave, "");
    }


    /**
     * Copies the native save file into the activity preferences as a backup, but only if it can be
     * read in full, is not blank, and decodes to exactly i characters. Every failure is reported
     * as an "ErrorSave" event instead of overwriting the last good backup.
     */
    public static void javaBackupSave(int i) {
        MainActivity activity = getActivity();
        if (activity == null)
            return;
        // The save path is asked from native code once and then cached in the static field.
        if (savePath == null)
            savePath = MainActivity.cppGetSavePath();
        FileInputStream fis = null;
        try {
            File f = new File(savePath);
            if (f.length() == 0) {
                javaLogEventParam0("ErrorSave", "save backup empty", savePath, 0);
                return;
            }
            fis = new FileInputStream(f);
            byte[] data = new byte[(int) f.length()];
            int ofs = 0;
            // Reads until read returns less than 1. That is -1 at end of file, or 0 once the
            // buffer is full because the requested length is then 0.
            while (true) {
                int red = fis.read(data, ofs, data.length - ofs);
                if (red < 1)
                    break;
                else
                    ofs += red;
            }
            String val = new String(data);
            if (val.isEmpty() || val.trim().isEmpty()) {
                javaLogEventParam0("ErrorSave", "save backup empty data", savePath, 0);
            } else if (val.length() != i) {
                javaLogEventParam0("ErrorSave", "save backup, data.length() != size", savePath, 0);
            } else {
                activity.getPreferences(MODE_PRIVATE).edit().putString(prefBackupSave, val).apply();
            }
        } catch (Exception e) {
            Log.e(TAG, "javaBackupSave exception", e);
            javaLogEventParam0("ErrorSave", "save backup exception", e.toString(), 0);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The vertical-banner key is answered from the cached showVertBanner value as "1" or "0", so
     * it always matches what the ad layout uses. All other keys go to the remote settings lookup.
     */
    public static String tagManager_getString(String key) {
        MainActivity activity = getActivity();
        if (activity == null)
            return "";
        if (key.equals(FirebaseSettinsItem.ShowVertBanner.getFirebaseConst())) {
            return showVertBanner() ? "1" : "0";
        } else {
            return FirebaseSettinsItem.getValue(activity, key);
        }
    }

    /**
     * Parses the setting with Integer.valueOf. A non-numeric value such as "abc", or one outside
     * int range, is logged and gives 0.
     */
    public static long tagManager_getLong(String key) {
        MainActivity activity = getActivity();
        if (activity == null)
            return 0;
        try {
            return Integer.valueOf(FirebaseSettinsItem.getValue(activity, key));
        } catch (Exception e) {
            Log.e("main", "tagManager", e);
            return 0;
        }
    }


    /**
     * Posts to the UI thread because window flags are changed there. true keeps the screen on and
     * false allows it to time out again.
     */
    public static void javaScreenTimeoutOff(final boolean screenTimeoutOff) {
        final MainActivity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setScreenTimeoutOff(screenTimeoutOff);
            }
        });
    }

    /**
     * isMPNow1 is set even when there is no ads helper. With a helper, entering multiplayer
     * removes and frees the banner view, and leaving it restarts the helper, requests a new banner
     * and makes this activity the ads holder again.
     */
    public static void javaStartMP(boolean isMP) {
        final MainActivity activity = getActivity();
        if (activity == null)
            return;
        Log.i(TAG, "javaStartMP=" + isMP);
        activity.isMPNow1 = isMP;
        if (activity.adsHelper == null)
            return;
        activity.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isMPNow1) {
                    View adsView = activity.adsHelper.getAdsView();
                    Log.e("cocos_main", "resetAds, adView=" + adsView);
                    if (adsView != null) {
                        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(adsView);
                    }
                    activity.adsHelper.onFinishInputView(activity);
                    activity.adsHelper.freeView();
                } else {
                    activity.adsHelper.onStartInputView(activity);
                    AdRequest adRequest = MainActivity.createAdRequest();
                    activity.adsHelper.callRequest(activity, adRequest);
                    activity.adsHelper.adsHolder = activity;
                }
            }
        });

    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON. onStop always clears it.
     */
    public void setScreenTimeoutOff(boolean state) {
        if (state) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    ////
    // Billing
    //
    public void initBillingInner() {
        // The field is assigned before init runs and exceptions are swallowed, so mBillingManager
        // is non-null even when init throws, and later billing calls are not blocked by the gate.
        try {
            mBillingManager = new BillingHelper();
            mBillingManager.init(this);
        } catch (Exception e) {
        }
    }

    public static void initBilling() {
        final MainActivity activity = getActivity();
        if (activity == null)
            return;
        if (activity.mBillingManager == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.initBillingInner();
                }
            });
        }
    }

    public static String getPrice(int i) {
        return BillingHelper.getPrices(i);
    }

    public static long getPriceMicros(int i) {
        return BillingHelper.getPriceMicros(i);
    }

    public static String getSku(int i) {
        return BillingHelper.getSkuString(i);
    }

    /**
     * Same as javaRestorePurchase apart from logging: both call BillingHelper.restore once billing
     * has been initialised.
     */
    public static void askPrices() {
        MainActivity activity = getActivity();
        if (activity == null)
            return;
        if (activity.mBillingManager != null) {
            BillingHelper.restore();
        }
    }

    public static void javaRestorePurchase() {
        MainActivity activity = getActivity();
        if (activity == null || activity.mBillingManager == null)
            return;
        BillingHelper.restore();
    }

    ////
    // Purchase
    //
    public static void doBuy(final int index, final int isSubs) {
        final MainActivity activity;
        activity = getActivity();
        // Buying needs an initialised billing manager. The purchase flow is started on the UI
        // thread.
        if (activity == null || activity.mBillingManager == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingHelper.doBuy(index, isSubs);
            }
        });
    }

    /**
     * Logs a rejected purchase using its first SKU as the parameter and the whole purchase text as
     * the value. A subscription uses the event name "FAKE_BUY_C".
     */
    public static void logFakeBuy(boolean subs, Purchase purchase) {
        MainActivity.logEventParam(subs ? "FAKE_BUY_C" : "FAKE_BUY", purchase.getSkus().get(0), purchase.toString());
    }

    /**
     * Returns false when there is no activity.
     */
    public static boolean javaIsSubscription() {
        MainActivity activity = getActivity();
        if (activity != null)
            return activity.isSubscription();
        return false;
    }

    public boolean isSubscription() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(prefIsSubscription, false);
    }

    private void saveSubscription(boolean subscription) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(prefIsSubscription, subscription).apply();
    }

    /**
     * A subscription only ever sets the subscription flag here and never clears it. When the
     * purchase flag is already set, the game is not asked again and true is returned. Otherwise
     * the native check decides: false leaves the flags unchanged, and true stores the purchase and
     * removes ads.
     */
    public boolean BuyResult(int requestCode, final String signatureData,
                             final String skuType, boolean subs) {
        if (subs) {
            saveSubscription(subs);
        }
        if (MainActivity.isBuy(this)) {
            return true;
        }
        if (!cppBuyResult(requestCode, 0, signatureData, skuType)) {
            Log.i(TAG, "logFakeBuy");
            return false;
        } else {
            Log.i(TAG, "TrackPurchase");
            saveBuy(true);
            return true;
        }
    }

    ////
    // Inner billing redirect
    //
    public void onNonBuys() {
        Log.i(TAG, "onNonBuys");
        // Subscribers keep their state. Everyone else is reported to the game with -2 codes and
        // has the purchase flag cleared, whatever the native call returns.
        if (isSubscription()) {
            Log.i(TAG, "return isSubscription");
            return;
        }
        if (!cppBuyResult(-2, -2, "", "")) {
            Log.i(TAG, "return cppBuyResult");
        }
        Log.i(TAG, "cppBuyResult end");
        saveBuy(false);
    }

    /**
     * A null context gives false. The flag lives in the default preferences with false as its
     * default.
     */
    public static boolean isBuy(Context context) {
        if (context == null)
            return false;
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefIsBuy, false);
    }

    /**
     * Storing false only writes the flag. Storing true also removes and frees the banner view on
     * the UI thread, drops the ads helper so ad entry points that check it become no-ops, and
     * stops the app-open ad manager.
     */
    private void saveBuy(boolean buy) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(prefIsBuy, buy).apply();
        if (buy && adsHelper != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View adsView = adsHelper.getAdsView();
                    if (adsView != null) {
                        ((ViewGroup) findViewById(android.R.id.content)).removeView(adsView);
                    }
                    adsHelper.freeView();
                    adsHelper = null;
                }
            });
        }
        if (buy && AppApplication.appOpenManager != null) {
            AppApplication.appOpenManager.stop();
            AppApplication.appOpenManager = null;
        }
    }


    public static void javaSaveNotifString(String daysNotify) {
        Log.i(TAG, "javaSaveNotifString: " + daysNotify);
        MainActivity activity = getActivity();
        if (activity == null)
            return;
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(prefNotifString, daysNotify).apply();
    }

    /**
     * Returns the notification text saved by the game, or the built-in notification_text resource
     * when none has been saved.
     */
    public static String getNotifString(Context context) {
        String daysNotify = PreferenceManager.getDefaultSharedPreferences(context).getString(prefNotifString, "");
        if (daysNotify == null || daysNotify.isEmpty())
            return context.getString(R.string.notification_text);
        return daysNotify;
    }

    private static void setGoogleSignIn(Context context, boolean Success) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(prefGoogleSignIn, Success).apply();
    }

    private static boolean isGoogleSignIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefGoogleSignIn, false);
    }

    public static void javaSaveNotifStringMult(String daysNotify) {
        Log.i(TAG, "javaSaveNotifString: " + daysNotify);
        MainActivity activity = getActivity();
        if (activity == null)
            return;
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(prefNotifStringMult, daysNotify).apply();
    }

    /**
     * The multiplayer counterpart of getNotifString, with its own preference key and its own
     * fallback string resource.
     */
    public static String getNotifStringMult(Context context) {
        String daysNotify = PreferenceManager.getDefaultSharedPreferences(context).getString(prefNotifStringMult, "");
        if (daysNotify == null || daysNotify.isEmpty())
            return context.getString(R.string.notification_text_mult);
        return daysNotify;
    }

    public static void javaSendGenerateLeadEvent() {
        FirebaseHelper.sendGenerateLeadEvent();
    }

    /**
     * The old view is removed right away on the calling thread. The helper then builds a
     * replacement on the UI thread, and createAdView attaches it unless the helper returns null.
     */
    @Override
    public void ReCreateAdView(View adView) {
        if (adView != null) {
            ((ViewGroup) findViewById(android.R.id.content)).removeView(adView);
        }
        final MainActivity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.createAdView(MainActivity.this.adsHelper.ReCreateAdView(activity));
            }
        });
    }

    /**
     * Landscape with a vertical banner pins the view to the top right. All other cases pin it to
     * the bottom centre. A native AdsNativeViewH is sized to the adaptive banner in pixels and
     * starts hidden as GONE.
     */
    private void createAdView(View adView) {
        if (adView == null)
            return;
        final FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isLandscape() && showVertBanner()) {
            adParams.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            adParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            if (adView instanceof AdsNativeViewH) {
                float scale = getResources().getDisplayMetrics().density;
                AdSize size = getAdaptiveAdSize();
                adParams.height = (int) (size.getHeight() * scale);
                adParams.width = (int) (size.getWidth() * scale);
                adView.setVisibility(View.GONE);
            }
        }
        adView.setBackgroundColor(ContextCompat.getColor(this, R.color.my_statusbar_color));
        addContentView(adView, adParams);
    }

    /**
     * Adapts the interface method name to Activity.runOnUiThread so the ads helper can post UI
     * work.
     */
    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Logs the real view height next to the precomputed adHeight; the fraction sent to the game is
     * always based on adHeight.
     */
    @Override
    public void onAdsLoaded(View adView) {
        Log.i(TAG, "adLoaded, adHeight=" + adHeight + ", adView.getHeight=" + adView.getHeight());
        onAdsLoaded();
    }


    /**
     * The helper's failure handling only runs when the caller asks for the timer check and a
     * helper still exists.
     */
    @Override
    public void onAdFailedToLoad2(View adView, boolean checkTimer) {
        if (checkTimer && adsHelper != null) {
            adsHelper.onAdFailedToLoad(this);
        }
    }

    public static void javaContactUs() {
        MainActivity activity = getActivity();
        if (activity == null)
            return;
        activity.contactUs("");
    }

    public static void javaContactUs(String text) {
        MainActivity activity = getActivity();
        if (activity == null)
            return;
        activity.contactUs(text);
    }

    /**
     * Returns null when there is no activity; otherwise it is the same as getAdRequest.
     */
    public static AdRequest createAdRequest() {
        if (getActivity() == null) {
            return null;
        }
        return getAdRequest();
    }

    /**
     * A request with the "npa" extra is built for the AdMob adapter when non_personalized is set,
     * and a plain request otherwise.
     */
    public static AdRequest getAdRequest() {
        if (non_personalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            return new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            return new AdRequest.Builder()
                    .build();
        }
    }

    /**
     * Builds a support message with the app version, device, Android and kernel versions and the
     * Play services and Play Store versions. A missing package is skipped and a non-empty status
     * is appended.
     */
    public void contactUs(String str) {
        String message = "Type your message here...\n\n\n";
        PackageInfo pInfo;
        message += "\n";
        try {
            pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            message += "Version " + pInfo.versionName + " (" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "contactUs", e);
        }
        message += "\nDevice: " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + "/" + android.os.Build.DEVICE + ")";
        message += "\nAndroid: " + android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")";
        message += "\nOS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";

        try {
            pInfo = getPackageManager().getPackageInfo("com.google.android.gms", 0);
            message += "\nGoogle Play Serices: " + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            pInfo = getPackageManager().getPackageInfo("com.android.vending", 0);
            message += "\nGoogle Play Store: " + pInfo.versionName + "(" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (str.length() > 0) {
            message += "\nStatus: " + str;
        }

        // The ACTION_SENDTO "mailto:" selector limits the chooser to email apps, while the
        // ACTION_SEND intent carries the address, subject and body. If no app can handle it,
        // nothing happens.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        emailIntent.setData(Uri.parse("mailto:"));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Killer Sudoku (Google Play)");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setSelector(emailIntent);

        try {
            isSkeepOpenAd = true;
            startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (ActivityNotFoundException ex) {
        }
    }

    public static long getNetworkTime() {
        return NetworkTime.getNetworkTime();
    }

    /**
     * Runs the native image-loaded callback on the GL thread rather than the calling thread.
     * Nothing happens when there is no activity.
     */
    public static void nativeSelfImageLoadedS() {
        final MainActivity activity = getActivity();
        if (activity != null)
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeSelfImageLoaded();
                }
            });
    }

    /**
     * Shows the lock dialog, then logs out and reconnects the tournament session. The dialog stays
     * up until stopWaiting(true). Without a multiplayer helper nothing happens.
     */
    public void reInitTournament() {
        if (multiplayerHelper != null) {
            Log.w(TAG, "---reInitTournament: " + multiplayerHelper.isLogined());
            startWaiting2();
            multiplayerHelper.logoutAndReconnect();
            return;
        }

    }

    @Override
    public MainActivity getContext1() {
        return this;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public void stopKeepingScreenOn() {
    }

    /**
     * Sets the static flag first and then hands off to initTournament on the live activity.
     */
    public static void initTournaments() {
        _initTournaments = true;
        MainActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "activity == null initTournaments");
            return;
        }
        activity.initTournament();

    }

    /**
     * The helper is created even when the device is offline, so later calls find it. Login is only
     * attempted when getNetworkState reports a network.
     */
    public void initTournament() {
        if (multiplayerHelper == null)
            multiplayerHelper = new MultiplayerHelper(this);
        if (getNetworkState() < 0) {
            return;
        }
        multiplayerHelper.doLogin();

    }

    /**
     * A missing helper is created through initTournaments, which always leaves multiplayerHelper
     * non-null before the request, though offline it will not have logged in.
     */
    public static void getUserJson(int userId) {
        MainActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "activity == null getUserJson");
            return;
        }
        if (activity.multiplayerHelper == null) {
            initTournaments();
        }
        activity.multiplayerHelper.getUserJson(userId);

    }

    /**
     * Unlike getUserJson, this does not create the helper and returns when it is missing.
     */
    public static void getCurrentTournament(final int tournId, final int ratingVersion) {
        MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null getCurrentTournament");
            return;
        }
        activity.multiplayerHelper.getCurrentTournament(tournId, ratingVersion);
    }

    /**
     * A missing helper is created without logging in. The new rating is sent, and the user JSON is
     * then requested again so the game gets the updated data.
     */
    public static void setNewRating(int userId, int currTournamentId, int newPlace, int takenPrizePlace, int takenBadgePlace, int ratingVersion, int ratingValue) {
        MainActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "activity == null setNewRating");
            return;
        }
        if (activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null setNewRating2");
            if (activity.multiplayerHelper == null) {
                activity.multiplayerHelper = new MultiplayerHelper(activity);
            }
        }
        activity.multiplayerHelper.setNewRating(userId, currTournamentId,
                newPlace, takenPrizePlace, takenBadgePlace, ratingVersion, ratingValue);
        activity.multiplayerHelper.getUserJson(userId);
    }


    public static void startMultiplayerGame(int id) {
        MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null setNewRating");
            return;
        }
        activity.multiplayerHelper.startMultiplayerGame(id);
    }

    /**
     * The dialog is reused if it exists. It cannot be dismissed by back or outside taps, only by
     * its cancel button, which leaves the multiplayer room, or by stopWaiting.
     */
    public void startWaiting() {
        leagueBlocked = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dlg == null) {
                    dlg = new ProgressDialog(MainActivity.getActivity());
                }
                dlg.setMessage(getString(R.string.dialog_wait));
                dlg.setCancelable(false);
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        multiplayerHelper.doLeaveRoom();
                    }
                });
                dlg.show();
            }
        });
    }

    /**
     * A dialog with no buttons that cannot be cancelled, shown during reconnects. Only
     * stopWaiting(true) dismisses it.
     */
    public void startWaiting2() {
        leagueBlocked = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dlgLock == null) {
                    dlgLock = new ProgressDialog(MainActivity.getActivity());
                }
                dlgLock.setMessage(getString(R.string.dialog_wait2));
                dlgLock.setCancelable(false);
                dlgLock.show();
            }
        });
    }

    public void stopWaiting() {
        stopWaiting(false);
    }

    /**
     * The plain wait dialog is always dismissed. The lock dialog is only dismissed when
     * didReconnect is true, so stopWaiting() leaves a reconnect lock on screen. Dismiss errors are
     * ignored.
     */
    public void stopWaiting(boolean didReconnect) {
        Log.i(TAG, "stopWaiting");
        leagueBlocked = false;
        if (dlg != null) {
            Log.i(TAG, "stopWaiting DLG Dismiss");
            try {
                dlg.dismiss();
                dlg = null;
            } catch (Exception e) {
            } // we don't care
        }
        if (didReconnect && dlgLock != null) {
            try {
                dlgLock.dismiss();
                dlgLock = null;
            } catch (Exception e) {
            }
        }
    }


    /**
     * 0 requests fixed portrait and 1 requests fixed landscape. Any other value is ignored.
     */
    public static void javaSetOrientation(int orientation) {
        MainActivity activity = getActivity();
        if (activity == null)
            return;
        if (orientation == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i(TAG, "javaSetOrientation (portrait)");
        } else if (orientation == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.i(TAG, "javaSetOrientation (landscape)");
        }

    }


    /**
     * Returns the screen diagonal in inches rather than a yes/no answer, or 7 when there is no
     * activity. Example: 1080 x 2340 px at 420 dpi on both axes gives about 2.57 and 5.57 inches,
     * for a diagonal of about 6.14.
     */
    public static float javaIsTablet() {
        MainActivity activity = getActivity();
        if (activity == null) {
            return 7;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float mWidthInches = dm.widthPixels / dm.xdpi;
        float mHeightInches = dm.heightPixels / dm.ydpi;
        double mDiagonalInches = Math.sqrt(Math.pow(mWidthInches, 2) + Math.pow(mHeightInches, 2));
        return (float) mDiagonalInches;
    }

    /**
     * Always false, because isAutoRotate always returns false.
     */
    public static boolean javaIsAutoRotate() {
        MainActivity activity = getActivity();
        if (activity == null)
            return false;
        return isAutoRotate(activity);
    }

    public static void javaSaveIsAutoRotate(boolean state) {
        MainActivity activity = getActivity();
        if (activity == null)
            return;
        activity.saveIsAutoRotate(state);
    }

    /**
     * The flag is stored, and the orientation request is changed at once: true allows any
     * orientation, and false locks the screen to the current one.
     */
    private void saveIsAutoRotate(boolean state) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(prefIsAutoRotate, state).apply();
        if (state) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            disableAutoRotate();
        }
    }

    /**
     * Locks to the sensor variant of the current orientation, so the screen can flip 180 degrees
     * but not switch between portrait and landscape. Other configuration values leave the request
     * unchanged.
     */
    private void disableAutoRotate() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            Log.i(TAG, "javaSetOrientation (portrait)");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            Log.i(TAG, "javaSetOrientation (landscape)");
        }
    }

    /**
     * Locks the given activity to the sensor variant of its current orientation, like
     * disableAutoRotate but for any Activity.
     */
    public static void lockOrientation(Activity context) {
        int orientation = context.getResources().getConfiguration().orientation;
        int toSet = 0;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                toSet = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                toSet = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            default:
        }
        context.setRequestedOrientation(toSet);
    }

    /**
     * The orientation is captured before posting, and the opposite sensor orientation is requested
     * on the UI thread. The analytics event records which way the screen turned.
     */
    public static void javaNextOrientation() {
        final MainActivity activity = getActivity();
        if (activity == null)
            return;
        final int orientation = activity.getResources().getConfiguration().orientation;
        activity.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // switch to the other orientation
                int toSet = 0;
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        toSet = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        toSet = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    default:
                }
                activity.setRequestedOrientation(toSet);
                Log.i(TAG, "setRequestedOrientation: " + toSet);
                logEvent(toSet == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? "rotate_to_land" : "rotate_to_port");
            }
        });
    }


    /**
     * Rebuilds the whole ad setup after an orientation change: the old banner view is removed and
     * freed, a new helper is created, and the banner is requested unless a multiplayer game is
     * running. Interstitial and rewarded ads are reset as well. Nothing happens without a helper
     * or after a purchase.
     */
    private void resetAds() {
        if (adsHelper == null || isBuy(this))
            return;
        View adsView = adsHelper.getAdsView();
        Log.e("cocos_main", "resetAds, adView=" + adsView);
        if (adsView != null) {
            ((ViewGroup) findViewById(android.R.id.content)).removeView(adsView);
        }
        adsHelper.onFinishInputView(this);
        adsHelper.freeView();
        adsHelper = AdsHelperBase.createAdsHelper(this, null);
        // Called to refresh currentOrientation before the new banner is laid out; the height it
        // returns is not used here.
        javaGetAdHeight();
        adsHelper.onStartInputView(this);
        if (!isMPNow1) {
            AdRequest adRequest = createAdRequest();
            adsHelper.callRequest(this, adRequest);
        }
        adsHelper.adsHolder = this;
        adsHelper.resetInterstitial();
        resetVideo();
    }

    public boolean isLandscape() {
        return currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Ads are rebuilt only when the orientation value actually changes, so other configuration
     * changes leave the banner alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "config changed: " + newConfig.orientation + ", was: " + currentOrientation);
        super.onConfigurationChanged(newConfig);
        int newconf = newConfig.orientation;
        if (newconf != currentOrientation) {
            Log.d(TAG, "resetAds");
            currentOrientation = newconf;
            koef = -1;
            resetAds();
        }
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "Portrait");
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "Landscape");

        } else {
            Log.w(TAG, "other: " + currentOrientation);
        }

    }

    /**
     * Writes to the "save" file with commit, which is synchronous. Failures such as a missing
     * activity are logged, not thrown.
     */
    public static void javaSetSharedPrefsInt(String param, int value) {
        try {
            getActivity().getSharedPreferences("save", MODE_PRIVATE).edit().putInt(param, value).commit();
        } catch (Exception e) {
            Log.e(TAG, "setSharedPrefsInt() Exception = " + e.getMessage());
        }
        Log.i(TAG, "setSharedPrefsInt() key=" + param + ", value=" + value);
    }

    /**
     * Returns defaultValue when the key is missing or the activity lookup fails.
     */
    public static int javaGetSharedPrefsInt(String param, int defaultValue) {
        int result = defaultValue;
        try {
            result = getActivity().getSharedPreferences("save", MODE_PRIVATE).getInt(param, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getSharedPrefsInt() Exception = " + e.getMessage());
        }
        Log.i(TAG, "getSharedPrefsInt() key=" + param + ", result=" + result);
        return result;
    }

    ////
    // google Consent process
    //

    private ConsentInformation consentInformation = null;
    /**
     * Set by loadForm on success and cleared on failure. javaConsentFormCanShow and
     * javaConsentFormShow both depend on it being non-null.
     */
    private ConsentForm consentForm = null;
    /**
     * Cleared at the start of each initConsentGoogle call and set when the UMP update succeeds.
     */
    boolean consentInfoUpdated = false;
    /**
     * Mirrors the "google_consent_needed" key in the "save" file. javaConsentNeed reports it,
     * which in turn blocks javaStartAd while it is true.
     */
    boolean google_consent_needed;

    /**
     * Asks UMP for the current consent status. Only a REQUIRED status keeps ads blocked and
     * preloads the form. Any other status, and any update failure, clears the block and saves that
     * choice in the "save" file.
     */
    private void initConsentGoogle() {
        Log.i(TAG, "init consent info");
        consentInfoUpdated = false;
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    Log.i(TAG, "onConsentInfoUpdateSuccess status:" + consentInformation.getConsentStatus());
                    consentInfoUpdated = true;
                    nativeConsentStateReady();
                    // The game is told the state is ready before the flag is updated, and the form
                    // is only loaded when UMP reports one is available.
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        google_consent_needed = true;
                        MainActivity mainActivity = getActivity();
                        if (mainActivity != null) {
                            mainActivity.getSharedPreferences("save", MODE_PRIVATE).edit().putBoolean("google_consent_needed", true).apply();
                        }
                        Log.i(TAG, "consentInformation: need to load form");
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        } else {
                            Log.i(TAG, "isConsentFormAvailable = false");
                        }
                    } else {
                        google_consent_needed = false;
                        MainActivity mainActivity = getActivity();
                        if (mainActivity != null) {
                            mainActivity.getSharedPreferences("save", MODE_PRIVATE).edit().putBoolean("google_consent_needed", false).apply();
                        }
                    }
                }
            }
        , new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.i(TAG, "onConsentInfoUpdateFailure:" + formError.getMessage());
                        // A failed update is treated as consent not needed, so an offline start
                        // does not keep ads blocked.
                        google_consent_needed = false;
                        MainActivity mainActivity = getActivity();
                        if (mainActivity != null) {
                            mainActivity.getSharedPreferences("save", MODE_PRIVATE).edit().putBoolean("google_consent_needed", false).apply();
                        }
                    }
                }
        );
    }

    /**
     * The loaded form is only stored here. Showing it is left to javaConsentFormShow.
     */
    public void loadForm() {
        Log.i(TAG, "UserMessagingPlatform.loadConsentForm");
        UserMessagingPlatform.loadConsentForm(this,
            new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                @Override
                public void onConsentFormLoadSuccess(ConsentForm form) {
                    Log.i(TAG, "onConsentFormLoadSuccess");
                    consentForm = form;
                }
            }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                @Override
                public void onConsentFormLoadFailure(FormError formError) {
                    Log.i(TAG, "onConsentFormLoadFailure:" + formError.getMessage());
                    consentForm = null;
                }
            }
        );
    }

    /**
     * Assumes consentForm is non-null, which javaConsentFormShow checks before calling. The form
     * is shown on the UI thread.
     */
    public void showConsentFormInner() {
        Log.i(TAG, "showConsentFormInner");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                consentForm.show(MainActivity.this,
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            Log.i(TAG, "onConsentFormDismissed");
                            // Only an OBTAINED status after the form closes counts as acceptance
                            // and stores non_personalized = false. Any other status stores it as
                            // true, so getAdRequest adds the "npa" extra to later requests.
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                Log.i(TAG, "ConsentStatus.OBTAINED");
                                non_personalized = false;
                                getSharedPreferences("save", MODE_PRIVATE).edit().putBoolean("non_personalized", non_personalized).apply();
                                Log.i(TAG, "Result:" + getTCFString());
                                logConsentFormResults();
                                googleConsentAccept();
                                nativeConsentVerified();
                            } else {
                                Log.i(TAG, "Consent not obtained");
                                nativeConsentError();
                                non_personalized = true;
                                MainActivity mainActivity = getActivity();
                                if (mainActivity != null) {
                                    mainActivity.getSharedPreferences("save", MODE_PRIVATE).edit().putBoolean("non_personalized", non_personalized).apply();
                                }
                            }
                            if (formError != null) {
                                Log.i(TAG, "onConsentFormDismissed error:" + formError.getMessage());
                            }
                        }
                    }
                );
            }
        });
    }

    /**
     * Does nothing when consent was not pending. Otherwise it clears the flag in memory and in the
     * "save" file so later javaStartAd calls go ahead.
     */
    void googleConsentAccept() {
        if (!google_consent_needed)
            return;
        MainActivity mainActivity = getActivity();
        if (mainActivity == null)
            return;
        Log.i(TAG, "new: googleConsentAccept");
        google_consent_needed = false;
        mainActivity.getSharedPreferences("save", MODE_PRIVATE).edit().putBoolean("google_consent_needed", google_consent_needed).apply();
    }


    /**
     * Reads the IABTCF_PurposeConsents string from the default preferences file; "" when it has
     * not been written.
     */
    public String getTCFString() {
        SharedPreferences prefs = Build.VERSION.SDK_INT >= 24 ?
                getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE) :
                PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getString("IABTCF_PurposeConsents", "");
    }

    public static boolean javaConsentCheckEnabled() {
        return FirebaseSettinsItem.ConsentDialogEnabled.getValueBoolean(getActivity());
    }

    // Consent
    public static boolean javaConsentNeed() {
        // When the remote switch turns the consent check off, consent never blocks ads, whatever
        // UMP reported.
        if (!javaConsentCheckEnabled()) {
            Log.i(TAG, "Consent Form: Remote disabled");
            return false;
        }
        MainActivity mainActivity = getActivity();
        if (mainActivity == null)
            return false;
        return mainActivity.google_consent_needed;
    }

    /**
     * True only once a consent form has been loaded and kept.
     */
    public static boolean javaConsentFormCanShow() {
        MainActivity mainActivity = getActivity();
        if (mainActivity == null)
            return false;
        return mainActivity.consentForm != null;
    }

    /**
     * Logs the form state and shows it only when one is loaded; otherwise it does nothing.
     */
    public static void javaConsentFormShow() {
        MainActivity mainActivity = getActivity();
        if (mainActivity != null) {
            Log.i(TAG, "javaConsentFormShow: " + mainActivity.consentForm);
        }
        if (mainActivity != null && mainActivity.consentForm != null)
            mainActivity.showConsentFormInner();
    }

    /**
     * Sorts the TCF purpose string into three buckets. Empty or "0" means none, a string with no
     * '0' means all, and anything else is partial. Example: "1111111111" logs ConsentAcceptAll and
     * "1101111111" logs ConsentPart. Each result is sent both through logEventParam and as its own
     * event.
     */
    public void logConsentFormResults() {
        String tcfString = getTCFString();

        if (tcfString.isEmpty() || tcfString.equalsIgnoreCase("0")) {
            Log.i(TAG, "Log Consent:None");
            logEventParam("Consent", "ConsentNone", "");
            javaSendEventFirebase("ConsentNone", -1);
        } else if (!tcfString.contains("0")) {
            Log.i(TAG, "Log Consent:All");
            logEventParam("Consent", "ConsentAcceptAll", "");
            javaSendEventFirebase("ConsentAcceptAll", -1);
        } else {
            Log.i(TAG, "Log Consent:Partial");
            logEventParam("Consent", "ConsentPart", "");
            javaSendEventFirebase("ConsentPart", -1);
        }
    }

    /**
     * A negative value is left out of the event; 0 and above are sent as VALUE.
     */
    public static void javaSendEventFirebase(String eventName, int value) {
        MainActivity mainActivity = MainActivity.getActivity();
        if (mainActivity != null && mainActivity.mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            if (value >= 0)
                params.putLong(FirebaseAnalytics.Param.VALUE, value);
            mainActivity.mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * True only when IABTCF_gdprApplies is stored as 1. A missing key reads as 0 and gives false.
     */
    public boolean isGDPR() {
        SharedPreferences prefs = Build.VERSION.SDK_INT >= 24 ?
                getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE) :
                PreferenceManager.getDefaultSharedPreferences(this);
        int gdpr = prefs.getInt("IABTCF_gdprApplies", 0);
        Log.i(TAG, "IABTCF_gdprApplies=" + gdpr);
        return gdpr == 1;
    }

    /**
     * Needs vendor consent at position 755 plus consent for purpose 1. It also needs purposes 2,
     * 7, 9 and 10 each met through consent or legitimate interest with the matching vendor bit.
     */
    public boolean canShowAds() {
        SharedPreferences prefs = Build.VERSION.SDK_INT >= 24 ?
                getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE) :
                PreferenceManager.getDefaultSharedPreferences(this);

        String IABTCF_PurposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String IABTCF_VendorConsents = prefs.getString("IABTCF_VendorConsents", "");
        String IABTCF_VendorLegitimateInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String IABTCF_PurposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        Log.i(TAG, "IABTCF_PurposeConsents=" + IABTCF_PurposeConsents);
        Log.i(TAG, "IABTCF_VendorConsents=" + IABTCF_VendorConsents);
        Log.i(TAG, "IABTCF_VendorLegitimateInterests=" + IABTCF_VendorLegitimateInterests);
        Log.i(TAG, "IABTCF_PurposeLegitimateInterests=" + IABTCF_PurposeLegitimateInterests);

        // make sure they consented to our purposes
        boolean hasGoogleVendorConsent = hasAttribute(IABTCF_VendorConsents, 755);
        boolean hasGoogleVendorLI = hasAttribute(IABTCF_VendorLegitimateInterests, 755);
        Log.i(TAG, "hasGoogleVendorConsent=" + hasGoogleVendorConsent + ", hasGoogleVendorLI=" + hasGoogleVendorLI);

        boolean hasPurposeConsents = hasConsentFor(Arrays.asList(1), IABTCF_PurposeConsents, hasGoogleVendorConsent);
        boolean hasPurposesLI = hasConsentOrLegitimateInterestFor(Arrays.asList(2, 7, 9, 10), IABTCF_PurposeConsents, IABTCF_PurposeLegitimateInterests, hasGoogleVendorConsent, hasGoogleVendorLI);

        boolean canShowAds = hasPurposeConsents && hasPurposesLI;
        Log.i(TAG, "canShowAds=" + canShowAds);
        return canShowAds;
    }

    /**
     * The same test as canShowAds, except that purposes 3 and 4 also need explicit consent
     * alongside purpose 1.
     */
    public boolean canShowPersonalizedAds() {
        SharedPreferences prefs = Build.VERSION.SDK_INT >= 24 ?
                getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE) :
                PreferenceManager.getDefaultSharedPreferences(this);

        String IABTCF_PurposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String IABTCF_VendorConsents = prefs.getString("IABTCF_VendorConsents", "");
        String IABTCF_VendorLegitimateInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String IABTCF_PurposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        // make sure they consented to our purposes
        boolean hasGoogleVendorConsent = hasAttribute(IABTCF_VendorConsents, 755);
        boolean hasGoogleVendorLI = hasAttribute(IABTCF_VendorLegitimateInterests, 755);

        boolean hasPurposeConsents = hasConsentFor(Arrays.asList(1, 3, 4), IABTCF_PurposeConsents, hasGoogleVendorConsent);
        boolean hasPurposesLI = hasConsentOrLegitimateInterestFor(Arrays.asList(2, 7, 9, 10), IABTCF_PurposeConsents, IABTCF_PurposeLegitimateInterests, hasGoogleVendorConsent, hasGoogleVendorLI);

        boolean canShowAds = hasPurposeConsents && hasPurposesLI;
        Log.i(TAG, "canShowPersonalizedAds=" + canShowAds);
        return canShowAds;
    }


    // True if the 1-based position in the bit string is '1'
    private boolean hasAttribute(String input, int position) {
        // Example: for "0101", position 2 reads charAt(1) = '1' and gives true, while position 5
        // is past the end and gives false. An empty string is false for every position.
        if (input.length() < position) return false;
        return input.charAt(position - 1) == '1';
    }

    // Vendor consent and consent for every listed purpose
    private boolean hasConsentFor(List<Integer> purposes, String IABTCF_PurposeConsents, boolean hasVendorConsent) {
        // Without the vendor bit the answer is false for any purposes. With it, an empty purpose
        // list gives true.
        if (!hasVendorConsent) return false;
        for (Integer purpose : purposes) {
            if (!hasAttribute(IABTCF_PurposeConsents, purpose)) {
                return false;
            }
        }
        return true;
    }

    // Every listed purpose needs consent or legitimate interest, each with the matching vendor flag
    private boolean hasConsentOrLegitimateInterestFor(List<Integer> purposes, String IABTCF_PurposeConsents, String IABTCF_PurposeLegitimateInterests, boolean hasVendorConsent, boolean hasVendorLI) {
        // Example: purpose 7 with a '0' in the consent string but a '1' in the legitimate-interest
        // string passes only when the vendor legitimate-interest bit is set.
        for (Integer purpose : purposes) {
            boolean purposeMet = (hasAttribute(IABTCF_PurposeLegitimateInterests, purpose) && hasVendorLI)
                    || (hasAttribute(IABTCF_PurposeConsents, purpose) && hasVendorConsent);
            if (!purposeMet) {
                return false;
            }
        }
        return true;
    }


    /////////////////////
    // Google Play Games
    //
    private GamesSignInClient gamesSignInClient = null;
    /**
     * Set when the current player is fetched after sign-in, and nulled on sign-out or account
     * deletion.
     */
    public Player gamePlayPlayer = null;
    /**
     * Set by the silent check in gamePlayInit0 and by the interactive sign-in in gamePlayLogin0,
     * and cleared on logout and account deletion.
     */
    public boolean gamePlayIsAuthenticated = false;


    /**
     * 1 always answers false. 2 answers true when authenticated or when getOldAccountId is
     * non-null, which it never is here. Any other value gives false.
     */
    public static boolean gamePlayIsLoggedIn(int forceLogin) {
        Log.i(TAG, "gamePlayIsLoggedIn: " + forceLogin);
        MainActivity activity = MainActivity.getActivity();
        if (activity == null) {
            Log.e(TAG, "activity == null isLogined");
            return false;
        }
        if (forceLogin != 1) {
            boolean isLogined = forceLogin == 2 && (activity.gamePlayIsAuthenticated || activity.getOldAccountId() != null);
            Log.i(TAG, "gamePlayIsLoggedIn, return: " + isLogined);
            return isLogined;
        }
        return false;
    }

    /**
     * Only mode 2 acts, and only when the user is signed in with a multiplayer helper present. It
     * clears the Play Games state, deletes the cached avatar, tells the game the image and login
     * changed, and reconnects the tournament session under the new identity.
     */
    public static void gamePlayLoguot(int forceLogoutBool) {
        final MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null gamePlayLogout");
            return;
        }
        Log.i(TAG, "gamePlayLoguot=" + forceLogoutBool);
        if (forceLogoutBool == 1) {

        } else if (forceLogoutBool == 2 && activity.gamePlayIsAuthenticated) {
            activity.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Loguot Google");
                    activity.gamesSignInClient = null;
                    activity.gamePlayPlayer = null;
                    activity.gamePlayIsAuthenticated = false;
                    setGoogleSignIn(activity, activity.gamePlayIsAuthenticated);
                    File avatarFile = new File(activity.getApplicationContext().getFilesDir(), "selfGoogleImg.png");
                    if (avatarFile.exists()) {
                        avatarFile.delete();
                    }
                    nativeSelfImageLoadedS();
                    MainActivity.cppGamePlayIsLoggedIn("");
                    activity.reInitTournament();
                }
            });
        }
    }

    public String getOldAccountId() {
        return null;
    }

    public String getOldAccountName() {
        return null;
    }

    /**
     * The account is deleted through the multiplayer helper first. Local Play Games state and the
     * avatar file are then cleared, but the game is not notified here as it is on logout.
     */
    public static void gamePlayDeleteAccount() {
        Log.i(TAG, "gamePlayDeleteAccount");
        final MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null gamePlayLogin");
            return;
        }
        activity.multiplayerHelper.deleteAccount();
        if (activity.gamePlayIsAuthenticated) {
            activity.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Logout Google2");
                    activity.gamesSignInClient = null;
                    activity.gamePlayPlayer = null;
                    activity.gamePlayIsAuthenticated = false;
                    setGoogleSignIn(activity, activity.gamePlayIsAuthenticated);
                    File avatarFile = new File(activity.getApplicationContext().getFilesDir(), "selfGoogleImg.png");
                    if (avatarFile.exists()) {
                        avatarFile.delete();
                    }
                }
            });
        }
    }

    /**
     * Only mode 0 acts, and only when the user is not already authenticated. The sign-in client is
     * created again if needed before sign-in is started on the UI thread.
     */
    public static void gamePlayLogin(int forceLoginBool) {
        Log.i(TAG, "gamePlayLogin=" + forceLoginBool);
        final MainActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "activity == null gamePlayLogin");
            return;
        }
        if (forceLoginBool == 1) {

        } else if (forceLoginBool == 0 && !activity.gamePlayIsAuthenticated) {
            activity.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.gamesSignInClient == null) {
                        activity.gamePlayInit0();
                    }
                    activity.gamePlayLogin0();
                }
            });
        }
    }

    /**
     * Creates the sign-in client and runs the silent authentication check. On success it stores
     * the sign-in flag and fetches the player, and either way it re-delivers window focus to the
     * GL view.
     */
    private void gamePlayInit0() {
        Log.i(TAG, "gamePlayInit() start");
        Log.i(TAG, "gamePlayInit() 2");
        gamesSignInClient = PlayGames.getGamesSignInClient(this);
        Log.i(TAG, "gamePlayInit() 3");
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            // A failed task counts as not authenticated, and getResult is only read once the task
            // is known to have succeeded.
            gamePlayIsAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated();
            if (gamePlayIsAuthenticated) {
                Log.d(TAG, "gamePlayInit() gamePlayIsAuthenticated=true");
                MainActivity activity = getActivity();
                if (activity != null) {
                    setGoogleSignIn(activity, true);
                    gamePlayGetPlayer();
                }
            } else {
                Log.d(TAG, "gamePlayInit() gamePlayIsAuthenticated=false");
            }
            // Re-deliver window focus to the GL view shortly after the check
            final Timer timer = new Timer();
            TimerTask ptt = new TimerTask() {
                public void run() {
                    MainActivity activity = MainActivity.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity activity = MainActivity.getActivity();
                                if (activity != null) {
                                    boolean hasWindowFocus = activity.hasWindowFocus();
                                    View currentFocus = activity.getCurrentFocus();
                                    Cocos2dxGLSurfaceView glSurfaceView = activity.getGLSurfaceView();
                                    if (hasWindowFocus && currentFocus != null && currentFocus.equals(glSurfaceView)) {
                                        Log.d("BaseGameActivity2", "isAuthenticated() : view.onWindowFocusChanged(hasFocus)");
                                        activity.onWindowFocusChanged(hasWindowFocus);
                                    }
                                }
                            }
                        });
                    }
                    timer.cancel();
                }
            };
            // The one-shot task runs after 1 ms and cancels its own timer. It only forwards focus
            // when the activity still has window focus and the GL surface view is the focused
            // view.
            timer.schedule(ptt, 1);
        });
        Log.i(TAG, "gamePlayInit() end");
    }

    /**
     * Starts the interactive Play Games sign-in. A successful result stores the flag and fetches
     * the player, while a failure only logs.
     */
    private void gamePlayLogin0() {
        Log.i(TAG, "gamePlayLogin0 start");
        isSkeepOpenAd = true;
        gamesSignInClient.signIn().addOnCompleteListener(task -> {
                    Log.i(TAG, "gamePlayLogin0 start");
                    gamePlayIsAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated();
                    Log.i(TAG, "gamePlayLogin0 start");
                    if (gamePlayIsAuthenticated) {
                        setGoogleSignIn(this, true);
                        Log.d(TAG, "gamePlayLogin0 gamePlayIsAuthenticated=true");
                        gamePlayGetPlayer();
                    } else {
                        Log.d(TAG, "gamePlayLogin0 gamePlayIsAuthenticated=false");
                    }
                }
        );
    }

    /**
     * One-shot: the first call returns true and stores false, and every later call returns false,
     * until the activity preferences are cleared.
     */
    public boolean isNeedUpdateImage() {
        boolean needed = getPreferences(MODE_PRIVATE).getBoolean("isNeedUpdateImage", true);
        if (!needed) return false;
        getPreferences(MODE_PRIVATE).edit().putBoolean("isNeedUpdateImage", false).apply();
        return true;
    }

    /**
     * Throws if there is no live activity when it is called. After the player loads, the profile
     * icon is downloaded and the game is notified on the GL thread once the download finishes,
     * whether or not it succeeded.
     */
    void gamePlayGetPlayer() {
        Log.i(TAG, "gamePlayGetPlayer0");
        PlayGames.getPlayersClient(Objects.requireNonNull(getActivity()))
                .getCurrentPlayer()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        gamePlayPlayer = task.getResult();
                        Log.i(TAG, "gamePlayGetPlayer1=" + gamePlayPlayer.getDisplayName());
                        ImageDownloader.download(this, gamePlayPlayer.getIconImageUrl(), new ImageDownloadListener() {
                            @Override
                            public void onCompleted(boolean status) {
                                Log.i(TAG, "nativeSelfImageLoaded");
                                nativeSelfImageLoadedS();
                            }
                        });
                    } else {
                        Log.i(TAG, "gamePlayGetPlayer error");
                    }
                });
    }


}
