package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for Firebase Analytics (the Firebase SDK and its servers are not served): it
 * records every logged event with a copy of its parameters and writes it to the log.
 * For runs and tests: loggedEvents() gives the event names in order (all instances),
 * lastParams(name) the parameters of the latest event of that name (null if never logged).
 */
public class FirebaseAnalytics {

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
        public static final String GENERATE_LEAD = "generate_lead";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
        public static final String ITEM_NAME = "item_name";
    }

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private static final List<String> names = new ArrayList<>();
    private static final List<Bundle> params = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle parameters) {
        Bundle copy = parameters == null ? new Bundle() : new Bundle(parameters);
        synchronized (FirebaseAnalytics.class) {
            names.add(name);
            params.add(copy);
        }
        Log.i(TAG, "logEvent " + name + " " + copy);
    }

    public static synchronized List<String> loggedEvents() {
        return new ArrayList<>(names);
    }

    public static synchronized Bundle lastParams(String eventName) {
        int i = names.lastIndexOf(eventName);
        return i < 0 ? null : new Bundle(params.get(i));
    }
}
