/*
 * Plain stand-in for Play Games Services v2's PlayersClient: getCurrentPlayer() gives the signed-in
 * player made from the settings in PlayGamesSdk.java, and fails while nobody is signed in.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class PlayersClient {
    private final Context appContext;

    PlayersClient(Context appContext) {
        this.appContext = appContext;
    }

    public Task<Player> getCurrentPlayer() {
        if (!GamesSignInClient.isSignedIn(appContext)) {
            return Tasks.forException(new IllegalStateException("Play Games: not signed in"));
        }
        String iconUrl = System.getProperty("playgames.iconUrl",
                new File(appContext.getFilesDir(), "playgames-icon.png").toURI().toString());
        return Tasks.forResult(new Player(System.getProperty("playgames.playerId", "local-player"),
                System.getProperty("playgames.displayName", "Player"), iconUrl));
    }
}
