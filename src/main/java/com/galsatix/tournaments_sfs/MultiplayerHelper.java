package com.galsatix.tournaments_sfs;

import android.content.pm.PackageManager;
import android.util.Log;

import com.galsatix.sudoku.MainActivity;
import com.galsatix.tournaments_sfs.server.GameClient;
import com.google.android.gms.games.Player;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tournaments and multiplayer through the game server's tournament zone. The player logs in as the
 * signed-in Play Games player, or else as this device (MainActivity.getNumber()); a request made
 * while not logged in logs in first (when online). Answers come on the game client's thread and go
 * to native code as JSON:
 * - user (nativeUserJson after a login, getUserJson): {id, name, rating, place, prizePlace,
 *   badgePlace, tournamentId, ratingVersion} (the user's latest setNewRating values);
 * - leaderboard (nativeLeaderboardJson; nativeOnPreviousTournamentJson when the tournament asked
 *   for has ended and a newer one runs): {tournamentId, ratingVersion, items: [{id, name, rating,
 *   place, prizePlace, badgePlace}]}, items by rating, highest first;
 * - game (nativeStartMultiplayerGame): {roomId, gameId, players: [user, {id, name, rating, bot}]};
 * - nativeSetMultiplayerGameState: 1 in a room waiting for an opponent, 0 no game (room left);
 * - nativeMultiplayerNeedsUpdate: the server refuses this app version;
 * - nativeOnDeleteAccount(true) once the server has deleted the account, false otherwise.
 */
public class MultiplayerHelper implements GameClient.Listener {
    private static final String TAG = "MultiplayerHelper";

    public static TournamentZone tournamentZone;

    private final MainActivity activity;
    private volatile boolean reconnecting;

    public MultiplayerHelper(MainActivity activity) {
        this.activity = activity;
        if (tournamentZone == null) {
            tournamentZone = new TournamentZone();
        }
        tournamentZone.setHelper(this);
    }

    public boolean isLogined() {
        return tournamentZone.isLogined();
    }

    public void doLogin() {
        login(false);
    }

    private boolean login(boolean reconnect) {
        if (MainActivity.getNetworkState() < 0) {
            return false;
        }
        reconnecting = reconnect;
        Player player = activity.gamePlayPlayer;
        int version = 0;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "versionCode", e);
        }
        tournamentZone.login(player != null ? player.getPlayerId() : MainActivity.getNumber(),
                player != null ? player.getDisplayName() : "", version);
        return true;
    }

    public void logoutAndReconnect() {
        tournamentZone.logout();
        if (!login(true)) {
            activity.runOnUiThread(() -> activity.stopWaiting(true));
        }
    }

    public void getUserJson(int userId) {
        send("getUser", params("userId", userId));
    }

    public void getCurrentTournament(int tournId, int ratingVersion) {
        send("getTournament", params("tournamentId", tournId));
    }

    public void setNewRating(int userId, int currTournamentId, int newPlace, int takenPrizePlace, int takenBadgePlace, int ratingVersion, int ratingValue) {
        send("setRating", params("userId", userId, "tournamentId", currTournamentId, "place", newPlace,
                "prizePlace", takenPrizePlace, "badgePlace", takenBadgePlace,
                "ratingVersion", ratingVersion, "rating", ratingValue));
    }

    public void startMultiplayerGame(int id) {
        activity.startWaiting();
        if (!send("joinGame", params("gameId", id))) {
            roomLeft();
        }
    }

    public void doLeaveRoom() {
        if (!send("leaveRoom", params())) {
            roomLeft();
        }
    }

    public void deleteAccount() {
        if (!send("deleteAccount", params())) {
            MainActivity.nativeOnDeleteAccount(false);
        }
    }

    private boolean send(String cmd, JSONObject params) {
        if (!tournamentZone.isLogined() && !tournamentZone.isLoggingIn() && !login(false)) {
            Log.w(TAG, cmd + ": offline");
            return false;
        }
        tournamentZone.send(cmd, params);
        return true;
    }

    private void roomLeft() {
        activity.runOnUiThread(() -> activity.stopWaiting());
        MainActivity.nativeSetMultiplayerGameState(0);
    }

    /** Called on the game client's thread. */
    @Override
    public void onAnswer(String cmd, JSONObject answer) {
        String error = answer.optString("error", null);
        Log.i(TAG, cmd + ": " + answer);
        try {
            switch (cmd) {
                case "login":
                    if (reconnecting) {
                        reconnecting = false;
                        activity.runOnUiThread(() -> activity.stopWaiting(true));
                    }
                    if ("needsUpdate".equals(error)) {
                        MainActivity.nativeMultiplayerNeedsUpdate();
                    } else if (error == null) {
                        MainActivity.nativeUserJson(answer.getJSONObject("user").toString());
                    }
                    break;
                case "getUser":
                    if (error == null) {
                        MainActivity.nativeUserJson(answer.getJSONObject("user").toString());
                    }
                    break;
                case "getTournament":
                    if (answer.has("previous")) {
                        MainActivity.nativeOnPreviousTournamentJson(answer.getJSONObject("previous").toString());
                    }
                    if (error == null) {
                        MainActivity.nativeLeaderboardJson(answer.getJSONObject("leaderboard").toString());
                    }
                    break;
                case "joinGame":
                    if (error == null) {
                        MainActivity.nativeSetMultiplayerGameState(1);
                    } else {
                        roomLeft();
                    }
                    break;
                case "gameStart":
                    activity.runOnUiThread(() -> activity.stopWaiting());
                    MainActivity.nativeStartMultiplayerGame(answer.toString());
                    break;
                case "leaveRoom":
                    roomLeft();
                    break;
                case "deleteAccount":
                    MainActivity.nativeOnDeleteAccount(error == null);
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, cmd, e);
        }
    }

    private static JSONObject params(Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return params;
    }
}
