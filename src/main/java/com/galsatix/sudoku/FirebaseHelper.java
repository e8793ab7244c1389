package com.galsatix.sudoku;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

/**
 * Sets Firebase up, hands the fetched remote-config values to every FirebaseSettinsItem, and
 * sends the generate-lead event.
 */
public class FirebaseHelper {

    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Fetches and activates the remote values; once done, every listed item gets them through
     * load (on the main thread, while the activity lives). A value that does not convert to the
     * item's type is logged and leaves that item as it was.
     */
    public static void initRemoteConfig(Activity activity) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> {
            Log.i("main", "Firebase fetchAndActivate: " + task.isSuccessful());
            Map<String, FirebaseRemoteConfigValue> values = remoteConfig.getAll();
            for (FirebaseSettinsItem item : FirebaseSettinsItem.allItems) {
                try {
                    item.load(values);
                } catch (IllegalArgumentException e) {
                    Log.e("main", "Firebase value for " + item.getFirebaseConst(), e);
                }
            }
        });
    }

    public static void sendGenerateLeadEvent() {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, null);
        }
    }
}
