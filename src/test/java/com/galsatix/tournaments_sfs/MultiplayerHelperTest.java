/*
 * Tests MultiplayerHelper end to end through MainActivity's static entry points against
 * GameServer, seeing results only as native callbacks recorded by NativeSide. Because results come
 * asynchronously, awaitJson blocks until a callback name has been called n times, up to 10 s, then
 * parses its first argument as JSON. Before each launch the tests clear NativeSide, the static
 * tournamentZone and the opponent delay, so counts start from zero. Login, ratings and
 * leaderboards, matchmaking with a bot, cancel, reconnect, account deletion, version gating and
 * logout on destroy are covered.
 */
package com.galsatix.tournaments_sfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;

import com.galsatix.sudoku.MainActivity;
import com.galsatix.sudoku.host.NativeSide;
import com.galsatix.tournaments_sfs.server.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerHelperTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        NativeSide.reset();
        MultiplayerHelper.tournamentZone = null;
        // Zero delay lets a bot opponent join at once; cancelLeavesRoom raises it.
        GameServer.setOpponentDelay(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static JSONObject awaitJson(String name, int n) throws Exception {
        // n counts calls since reset, so awaitJson(name, 2) waits for the second call overall, not
        // one more after the last read; the name labels a timeout failure.
        assertTrue(name, NativeSide.await(name, n, 10000));
        return new JSONObject((String) NativeSide.last(name)[0]);
    }

    private int login() throws Exception {
        MainActivity.initTournaments();
        // The id comes from the first nativeUserJson callback after initTournaments.
        int id = awaitJson("nativeUserJson", 1).getInt("id");
        assertTrue(activity.multiplayerHelper.isLogined());
        return id;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Matchmaking and reconnect must show a ProgressDialog while they run.
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void initTournamentsLogsIn() throws Exception {
        login();
    }

    @Test
    public void offlineNoLoginAndDeleteFails() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity.initTournaments();
        MainActivity.getUserJson(1);
        MainActivity.gamePlayDeleteAccount();
        assertEquals(false, NativeSide.last("nativeOnDeleteAccount")[0]);
        // Nothing should arrive, so a short 300 ms wait is enough.
        assertFalse(NativeSide.await("nativeUserJson", 1, 300));
        assertFalse(activity.multiplayerHelper.isLogined());
    }

    @Test
    public void newRatingReachesLeaderboardAndUser() throws Exception {
        int id = login();
        // Per the assertions below, 9001 is the tournament, 3 the place, 5 the rating version and
        // 150 the rating.
        MainActivity.setNewRating(id, 9001, 3, 1, 2, 5, 150);
        JSONObject user = awaitJson("nativeUserJson", 2);
        assertEquals(150, user.getInt("rating"));
        assertEquals(3, user.getInt("place"));
        MainActivity.getCurrentTournament(9001, 5);
        JSONObject board = awaitJson("nativeLeaderboardJson", 1);
        assertEquals(9001, board.getInt("tournamentId"));
        assertEquals(5, board.getInt("ratingVersion"));
        JSONArray items = board.getJSONArray("items");
        JSONObject item = null;
        for (int i = 0; i < items.length(); i++) {
            // Picks the logged-in user's row out of the leaderboard items.
            if (items.getJSONObject(i).getInt("id") == id) item = items.getJSONObject(i);
        }
        assertEquals(150, item.getInt("rating"));
        assertEquals(3, item.getInt("place"));

        // A newer tournament has begun: the old one comes as the previous, the newer as current.
        MainActivity.setNewRating(id, 9002, 1, 0, 0, 6, 20);
        MainActivity.getCurrentTournament(9001, 5);
        assertEquals(9001, awaitJson("nativeOnPreviousTournamentJson", 1).getInt("tournamentId"));
        assertEquals(9002, awaitJson("nativeLeaderboardJson", 2).getInt("tournamentId"));
    }

    @Test
    public void startMultiplayerGameSeatsOpponent() throws Exception {
        int id = login();
        MainActivity.startMultiplayerGame(4);
        Dialog dialog = shownDialog();
        JSONObject game = awaitJson("nativeStartMultiplayerGame", 1);
        assertEquals(4, game.getInt("gameId"));
        assertEquals(id, game.getJSONArray("players").getJSONObject(0).getInt("id"));
        // With zero opponent delay, the second seat goes to a bot.
        assertTrue(game.getJSONArray("players").getJSONObject(1).getBoolean("bot"));
        // Runs the dialog dismissal posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelLeavesRoom() throws Exception {
        // A 60 s delay keeps matchmaking waiting so the cancel comes first.
        GameServer.setOpponentDelay(60000);
        login();
        MainActivity.startMultiplayerGame(4);
        ProgressDialog dialog = (ProgressDialog) shownDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The second game-state callback, with state 0, shows the room was left, and no game
        // started.
        assertTrue(NativeSide.await("nativeSetMultiplayerGameState", 2, 10000));
        assertEquals(0, NativeSide.last("nativeSetMultiplayerGameState")[0]);
        assertEquals(0, NativeSide.count("nativeStartMultiplayerGame"));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reInitTournamentReconnects() throws Exception {
        int id = login();
        // Reconnecting shows a dialog and ends with a second user callback carrying the same id.
        activity.reInitTournament();
        Dialog dialog = shownDialog();
        assertEquals(id, awaitJson("nativeUserJson", 2).getInt("id"));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(activity.multiplayerHelper.isLogined());
    }

    @Test
    public void deleteAccountForgetsUser() throws Exception {
        int id = login();
        MainActivity.gamePlayDeleteAccount();
        assertTrue(NativeSide.await("nativeOnDeleteAccount", 1, 10000));
        assertEquals(true, NativeSide.last("nativeOnDeleteAccount")[0]);
        MainActivity.initTournaments();
        // After deletion a new login creates a different user.
        assertNotEquals(id, awaitJson("nativeUserJson", 2).getInt("id"));
    }

    @Test
    public void oldVersionNeedsUpdate() throws Exception {
        // Raising the server's minimum client version to 2 makes login report
        // nativeMultiplayerNeedsUpdate instead of logging in.
        GameServer.setMinClientVersion(2);
        try {
            MainActivity.initTournaments();
            assertTrue(NativeSide.await("nativeMultiplayerNeedsUpdate", 1, 10000));
            assertFalse(activity.multiplayerHelper.isLogined());
        } finally {
            // Restored in finally so later tests log in normally even if an assertion fails.
            GameServer.setMinClientVersion(0);
        }
    }

    @Test
    public void onDestroyLogsOut() throws Exception {
        login();
        // Kept before destroy so the helper can still be checked afterwards.
        MultiplayerHelper helper = activity.multiplayerHelper;
        controller.pause().stop().destroy();
        assertFalse(helper.isLogined());
    }
}
