package com.galsatix.tournaments_sfs.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Plain stand-in for the game server's client library (SmartFoxServer's client, not served): one
 * connection to the in-process GameServer. Requests are sent in order on the client's own worker
 * thread, and every answer (or later server message, "gameStart") reaches the listener on that
 * thread, as a network client's answers come. The session is the user of the last good "login".
 */
public class GameClient {

    public interface Listener {
        void onAnswer(String cmd, JSONObject answer);
    }

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "GameClient");
        t.setDaemon(true);
        return t;
    });
    private final Listener listener;
    private int userId = -1;

    public GameClient(Listener listener) {
        this.listener = listener;
    }

    /**
     * Commands and their params: login {login, name, version}, logout, getUser {userId},
     * setRating {userId, tournamentId, place, prizePlace, badgePlace, ratingVersion, rating},
     * getTournament {tournamentId}, joinGame {gameId}, leaveRoom, deleteAccount.
     */
    public void send(final String cmd, final JSONObject params) {
        worker.execute(() -> {
            try {
                listener.onAnswer(cmd, handle(cmd, params));
            } catch (JSONException e) {
                Log.e("GameClient", cmd, e);
            }
        });
    }

    private JSONObject handle(String cmd, JSONObject p) throws JSONException {
        if (cmd.equals("login")) {
            JSONObject answer = GameServer.login(p.getString("login"), p.optString("name"), p.optInt("version"));
            if (!answer.has("error")) userId = answer.getJSONObject("user").getInt("id");
            return answer;
        }
        if (userId < 0) return GameServer.error("notLoggedIn");
        switch (cmd) {
            case "logout":
                GameServer.leaveRoom(userId);
                userId = -1;
                return new JSONObject();
            case "getUser":
                return GameServer.getUser(p.getInt("userId"));
            case "setRating":
                return GameServer.setRating(p.getInt("userId"), p.getInt("tournamentId"), p.getInt("place"),
                        p.getInt("prizePlace"), p.getInt("badgePlace"), p.getInt("ratingVersion"), p.getInt("rating"));
            case "getTournament":
                return GameServer.getTournament(p.getInt("tournamentId"));
            case "joinGame":
                final JSONObject room = GameServer.joinGame(userId, p.getInt("gameId"));
                if (!room.has("error")) {
                    worker.schedule(() -> {
                        try {
                            JSONObject game = GameServer.seatOpponent(room.getInt("roomId"), room.getInt("gameId"));
                            if (game != null) listener.onAnswer("gameStart", game);
                        } catch (JSONException e) {
                            Log.e("GameClient", "gameStart", e);
                        }
                    }, GameServer.opponentDelay(), TimeUnit.MILLISECONDS);
                }
                return room;
            case "leaveRoom":
                return GameServer.leaveRoom(userId);
            case "deleteAccount":
                JSONObject answer = GameServer.deleteAccount(userId);
                userId = -1;
                return answer;
            default:
                return GameServer.error("unknownCommand");
        }
    }
}
