package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Plain stand-in for Firebase Remote Config (the Firebase SDK and its servers are not served).
 * publish(key, value) and unpublishAll() play the console for runs and tests; fetchAndActivate
 * makes the published values the active ones, and getAll gives them as values whose conversions
 * parse the published string: asLong a whole number, asBoolean "1"/"true"/"t"/"yes"/"y"/"on" or
 * "0"/"false"/"f"/"no"/"n"/"off"/"" (any case); anything else throws IllegalArgumentException.
 */
public class FirebaseRemoteConfig {

    private static final Map<String, String> published = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public static synchronized void publish(String key, String value) {
        published.put(key, value);
    }

    public static synchronized void unpublishAll() {
        published.clear();
    }

    /** Completes with true when the activated values differ from the ones active before. */
    public Task<Boolean> fetchAndActivate() {
        synchronized (FirebaseRemoteConfig.class) {
            boolean changed = !active.equals(published);
            active.clear();
            active.putAll(published);
            return Tasks.forResult(changed);
        }
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        synchronized (FirebaseRemoteConfig.class) {
            for (Map.Entry<String, String> e : active.entrySet()) {
                all.put(e.getKey(), new Value(e.getValue()));
            }
        }
        return Collections.unmodifiableMap(all);
    }

    private static class Value implements FirebaseRemoteConfigValue {
        private final String value;

        Value(String value) {
            this.value = value;
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public long asLong() {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
            }
        }

        @Override
        public boolean asBoolean() {
            switch (value.trim().toLowerCase(Locale.ROOT)) {
                case "1": case "true": case "t": case "yes": case "y": case "on":
                    return true;
                case "0": case "false": case "f": case "no": case "n": case "off": case "":
                    return false;
                default:
                    throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
            }
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
