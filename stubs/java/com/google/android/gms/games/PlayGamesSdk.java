/*
 * Plain stand-in for Play Games Services v2's PlayGamesSdk (com.google.android.gms:play-services-games-v2,
 * not served; Google Play's services are absent here): initialize(Context) only.
 *
 * The whole stand-in (this package): one player per app process, not signed in until
 * GamesSignInClient.signIn(); the player comes from system properties, read when it is fetched:
 *   playgames.iconUrl     the icon URL (default file:<app files>/playgames-icon.png, so a run or test
 *                         points it at a file or a server on this machine)
 *   playgames.displayName the display name (default "Player")
 *   playgames.playerId    the player id (default "local-player")
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: the clients need only the activity they are made for.
    }
}
