/*
 * Plain stand-in for Play Games Services v2's PlayGames entry point: the sign-in and players
 * clients of an activity (see PlayGamesSdk.java for the settings).
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity.getApplicationContext());
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity.getApplicationContext());
    }
}
