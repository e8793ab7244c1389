/*
 * Plain stand-in for Play Games Services v2's GamesSignInClient: not signed in until signIn(),
 * which signs the user in at once (no account screen); the sign-in lasts as long as the app's
 * process (its Application), as the real service keeps it across clients.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private static Context signedInApp;
    private final Context appContext;

    GamesSignInClient(Context appContext) {
        this.appContext = appContext;
    }

    static synchronized boolean isSignedIn(Context appContext) {
        return signedInApp == appContext;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(isSignedIn(appContext)));
    }

    public Task<AuthenticationResult> signIn() {
        synchronized (GamesSignInClient.class) {
            signedInApp = appContext;
        }
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
