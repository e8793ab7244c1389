package com.google.firebase;

import android.content.Context;

/**
 * Plain stand-in for Firebase's FirebaseApp (the Firebase SDK is not served): initializeApp sets
 * up the default app; the other Firebase stand-ins need it first, as the real services do.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized: call FirebaseApp.initializeApp(Context) first");
        }
        return defaultApp;
    }
}
