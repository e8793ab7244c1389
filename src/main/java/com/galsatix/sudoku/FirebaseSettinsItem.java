/*
 * Holds remotely configured settings as shared static items, each pairing a Remote Config key with
 * a preference key, a typed default and a lazily filled in-memory cache. load takes a fetched
 * key-to-value map and, for a key that is present, writes the value into both the cache and the
 * default shared preferences, so the last fetched value survives restarts. The getters read the
 * cache first, then the stored preference, then the default. The static lookup by name goes
 * through allItems and falls back to a raw string preference for names not in that list.
 */
package com.galsatix.sudoku;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FirebaseSettinsItem {

    /**
     * String-typed items keep numbers and flags as text, and callers parse them, for example
     * through getValueInt, so "2" yields 2.
     */
    public static final  FirebaseSettinsItem GenerateLeadDays = new FirebaseSettinsItem("generate_lead_days", "2");
    public static final  FirebaseSettinsItem GenerateleadLevels = new FirebaseSettinsItem("generate_lead_levels", "4");
    public static final  FirebaseSettinsItem GenerateLeadRewardedads = new FirebaseSettinsItem("generate_lead_rewardedads", "-1");
    public static final  FirebaseSettinsItem DailyDifAlg = new FirebaseSettinsItem("dailyDifAlg", "1");
    public static final  FirebaseSettinsItem AdaptiveBanner = new FirebaseSettinsItem("adaptiveBanner", "1");
    public static final  FirebaseSettinsItem ShowAdsGame = new FirebaseSettinsItem("showAdsGame", "1");
    public static final  FirebaseSettinsItem SendEventParam1 = new FirebaseSettinsItem("SendEventParam1", "1");
    public static final  FirebaseSettinsItem ShowVertBanner = new FirebaseSettinsItem("showVertBanner", "0");
    /**
     * Long-typed items are stored with putLong and read with getLong, and getValue turns them back
     * into text, so the default 0L is reported as "0".
     */
    public static final  FirebaseSettinsItem NativeRefreshRate = new FirebaseSettinsItem("nativeRefreshRate", 0L);
    public static final  FirebaseSettinsItem NativeRefreshRateH = new FirebaseSettinsItem("nativeRefreshRateH", 0L);
    public static final  FirebaseSettinsItem ShowAdmob = new FirebaseSettinsItem("ShowAdmob", "1");
    public static final  FirebaseSettinsItem YandexRefreshRate = new FirebaseSettinsItem("YandexRefreshRate", 0L);
    public static final  FirebaseSettinsItem InGameADSGames = new FirebaseSettinsItem("InGameADSGames", "-2");
    public static final  FirebaseSettinsItem InGameADSTime = new FirebaseSettinsItem("InGameADSTime", "300");
    public static final  FirebaseSettinsItem InGameADSMoves = new FirebaseSettinsItem("InGameADSMoves", "10");
    public static final  FirebaseSettinsItem InterstitialForHint = new FirebaseSettinsItem("InterstitialForHint", "3");
    public static final  FirebaseSettinsItem InterstitialForMistake = new FirebaseSettinsItem("InterstitialForMistake", "3");
    public static final  FirebaseSettinsItem InterstitialForTicket = new FirebaseSettinsItem("InterstitialForTicket", "-1");
/**
 * Boolean-typed, so getValue reports "true" or "false"; getValueInt cannot parse either and
 * returns -1.
 */
public static final  FirebaseSettinsItem ConsentDialogEnabled = new FirebaseSettinsItem("consent_dialog_enabled", false);


    public static final  FirebaseSettinsItem ads_multiple_requests_banner = new FirebaseSettinsItem("ads_multiple_requests_banner", true);
    public static final  FirebaseSettinsItem ads_multiple_requests_interstitial = new FirebaseSettinsItem("ads_multiple_requests_interstitial", true);
    public static final  FirebaseSettinsItem ads_multiple_requests_rewarded = new FirebaseSettinsItem("ads_multiple_requests_rewarded", true);


    /**
     * Only items in this list are found by the static getValue. A key left out is read as a raw
     * string preference with an empty default, not with its typed default and cache.
     */
    public static final List<FirebaseSettinsItem> allItems = Arrays.asList(
            GenerateLeadDays,
            GenerateleadLevels,
            GenerateLeadRewardedads,
            DailyDifAlg,
            AdaptiveBanner,
            ShowAdsGame,
            SendEventParam1,
            ShowVertBanner,
            NativeRefreshRate,
            NativeRefreshRateH,
            ShowAdmob,
            YandexRefreshRate,
            InGameADSGames,
            InGameADSTime,
            InGameADSMoves,
            InterstitialForHint,
            InterstitialForMistake,
            InterstitialForTicket,
            ConsentDialogEnabled,
            ads_multiple_requests_banner,
            ads_multiple_requests_interstitial,
            ads_multiple_requests_rewarded
    );

    /**
     * Prefixed to each Remote Config key to form its preference key, so "InGameADSTime" is stored
     * under "pref_InGameADSTime".
     */
    public static final String PrefPrefix = "pref_";

    enum Type { String, Long, Boolean };

    /**
     * Stays String unless the long or boolean constructor overwrites it; the String constructor
     * relies on this initializer.
     */
    private Type type = Type.String;


    private final String firebaseConst;
    private final String prefValueConst;
    /**
     * A null cache field means not read yet, and the matching getter then loads it from
     * preferences.
     */
    private String curValue;

    private final long defaultLong;
    private Long curValueLong;

    private final String defaultString;

    private final boolean defaultBoolean;
    private Boolean curValueBoolean;

    public FirebaseSettinsItem(String firebaseConstIn, boolean defaultBooleanIn) {
        firebaseConst = firebaseConstIn;
        prefValueConst = PrefPrefix + firebaseConst;
        defaultString = null;
        defaultLong = 0;
        defaultBoolean = defaultBooleanIn;

        type = Type.Boolean;
    }

    public FirebaseSettinsItem(String firebaseConstIn, long defaultLongIn) {
        firebaseConst = firebaseConstIn;
        prefValueConst = PrefPrefix + firebaseConst;
        defaultString = null;
        defaultLong = defaultLongIn;
        defaultBoolean = false;

        type = Type.Long;
    }

    public FirebaseSettinsItem(String firebaseConstIn, String defaultStringIn) {
        firebaseConst = firebaseConstIn;
        prefValueConst = PrefPrefix + firebaseConst;
        defaultString = defaultStringIn;
        defaultLong = 0;
        defaultBoolean = false;
    }


    public String getFirebaseConst() {
        return firebaseConst;
    }

    /**
     * Keys missing from the map leave both the cache and the preferences untouched, so an earlier
     * fetched value or the default stays in force. The write uses apply, so the cache is current
     * at once while the preference is saved asynchronously.
     */
    public void load(Map<String, FirebaseRemoteConfigValue> mFirebaseRemoteConfig) {
        if(mFirebaseRemoteConfig.containsKey(firebaseConst)) {
            FirebaseRemoteConfigValue value = mFirebaseRemoteConfig.get(firebaseConst);
            Log.i("main", "Firabase test: " + firebaseConst + ": " + value);

            if(value == null)
                return;

            // The activity serves as the context for preferences. With no activity the method
            // returns before touching the cache, so the value is dropped for this call.
            MainActivity activity = MainActivity.getActivity();
            if(activity == null)
                return;

            if(type == Type.Long) {
                curValueLong = value.asLong();
                Log.i("main", "curValueLong: " + curValueLong);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(prefValueConst, curValueLong).apply();
            } else if(type == Type.Boolean) {
                curValueBoolean = value.asBoolean();
                Log.i("main", "curValueBoolean: " + curValueBoolean);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(prefValueConst, curValueBoolean).apply();
            } else {
                String valString = value.asString();
                Log.i("main", "valString: " + valString);
                // An empty or null string is ignored and the previous value is kept, unlike long
                // and boolean items, which are written whatever value arrives.
                if (valString != null && !valString.isEmpty()) {
                    curValue = valString;
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(prefValueConst, valString).apply();
                }
            }
        }
    }

    /**
     * Reads preferences once and then caches; later changes reach it only through load. Long and
     * Boolean items are stored as long and boolean, so they answer with their typed value as text.
     */
    public String getValue(Context context) {
        if(type == Type.Long)
            return String.valueOf(getValueLong(context));
        if(type == Type.Boolean)
            return String.valueOf(getValueBoolean(context));
        // If neither the cache nor preferences hold a value and defaultString is null, null is
        // returned and preferences are read again on the next call.
        if(curValue == null) {
            curValue = PreferenceManager.getDefaultSharedPreferences(context).getString(prefValueConst, defaultString);
        }

        return curValue;
    }

    /**
     * Returns -1 whenever the text does not parse as an int: null, "true", or a long beyond int
     * range such as "3000000000". A stored "-1" gives the same -1.
     */
    public int getValueInt(Context context) {
        String value = getValue(context);
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            Log.e("main", "getValueInt for " + prefValueConst + " = " + value, e);
        }
        return -1;
    }

    /**
     * Names are matched exactly against the Remote Config key, not the prefixed preference key,
     * and the first match wins.
     */
    public static String getValue(Context context, String name) {
        for(FirebaseSettinsItem item : allItems) {
            if(item.firebaseConst.equals(name)) {
                return item.getValue(context);
            }
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getString(FirebaseSettinsItem.PrefPrefix + name, "");
    }

    /**
     * Once cached, the value comes from memory until load replaces it.
     */
    public long getValueLong(Context context) {
        if(curValueLong == null) {
            curValueLong = PreferenceManager.getDefaultSharedPreferences(context).getLong(prefValueConst, defaultLong);
        }

        return curValueLong;
    }

    public boolean getValueBoolean(Context context) {
        if(curValueBoolean == null) {
            curValueBoolean = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefValueConst, defaultBoolean);
        }

        return curValueBoolean;
    }

}
