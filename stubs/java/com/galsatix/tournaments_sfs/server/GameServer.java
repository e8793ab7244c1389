package com.galsatix.tournaments_sfs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plain stand-in for the game server (SmartFoxServer with its tournament zone, not served): one
 * in-process server that keeps users, their ratings and places per tournament, the tournament
 * tables and the game rooms in memory. GameClient talks to it with commands and JSON answers;
 * an answer with "error" is a refusal. Run/test controls: setMinClientVersion (older clients are
 * told to update), setOpponentDelay (how long matchmaking waits before seating the stand-in opponent).
 */
public class GameServer {

    private static class User {
        int id;
        String login;
        String name;
        int tournamentId;
        int ratingVersion;
        int[] row = new int[4];
    }

    // A row is {rating, place, prizePlace, badgePlace}; a table maps user id to row.
    private static class Table {
        int ratingVersion;
        final Map<Integer, int[]> rows = new HashMap<>();
    }

    private static final Map<Integer, User> users = new HashMap<>();
    private static final Map<String, User> logins = new HashMap<>();
    private static final TreeMap<Integer, Table> tables = new TreeMap<>();
    // Room id -> the user waiting in it, until an opponent is seated or the room is left.
    private static final Map<Integer, Integer> rooms = new HashMap<>();
    private static int nextUserId = 1;
    private static int nextRoomId = 1;
    private static int minClientVersion;
    private static long opponentDelayMs = 1000;

    public static synchronized void setMinClientVersion(int version) {
        minClientVersion = version;
    }

    public static synchronized void setOpponentDelay(long ms) {
        opponentDelayMs = ms;
    }

    static synchronized long opponentDelay() {
        return opponentDelayMs;
    }

    static synchronized JSONObject login(String login, String name, int version) throws JSONException {
        if (version < minClientVersion) return error("needsUpdate");
        User u = logins.get(login);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.login = login;
            users.put(u.id, u);
            logins.put(login, u);
        }
        u.name = name == null || name.isEmpty() ? "Player " + u.id : name;
        return new JSONObject().put("user", user(u));
    }

    static synchronized JSONObject getUser(int userId) throws JSONException {
        User u = users.get(userId);
        return u == null ? error("noUser") : new JSONObject().put("user", user(u));
    }

    static synchronized JSONObject setRating(int userId, int tournamentId, int place, int prizePlace,
                                             int badgePlace, int ratingVersion, int rating) throws JSONException {
        User u = users.get(userId);
        if (u == null) return error("noUser");
        Table t = tables.get(tournamentId);
        if (t == null) tables.put(tournamentId, t = new Table());
        t.ratingVersion = ratingVersion;
        u.row = new int[]{rating, place, prizePlace, badgePlace};
        t.rows.put(userId, u.row);
        u.tournamentId = tournamentId;
        u.ratingVersion = ratingVersion;
        return new JSONObject().put("user", user(u));
    }

    /** The table of tournamentId; when a newer tournament has begun, also that one as the current. */
    static synchronized JSONObject getTournament(int tournamentId) throws JSONException {
        JSONObject answer = new JSONObject();
        Integer current = tables.isEmpty() ? null : tables.lastKey();
        if (current != null && current > tournamentId && tables.containsKey(tournamentId)) {
            answer.put("previous", table(tournamentId));
            tournamentId = current;
        }
        return answer.put("leaderboard", table(tournamentId));
    }

    static synchronized JSONObject deleteAccount(int userId) throws JSONException {
        User u = users.remove(userId);
        if (u == null) return error("noUser");
        logins.remove(u.login);
        for (Table t : tables.values()) t.rows.remove(userId);
        rooms.values().remove(userId);
        return new JSONObject();
    }

    static synchronized JSONObject joinGame(int userId, int gameId) throws JSONException {
        if (!users.containsKey(userId)) return error("noUser");
        int roomId = nextRoomId++;
        rooms.put(roomId, userId);
        return new JSONObject().put("roomId", roomId).put("gameId", gameId);
    }

    /** Seats a stand-in opponent in the room; null when the player has left it. */
    static synchronized JSONObject seatOpponent(int roomId, int gameId) throws JSONException {
        Integer userId = rooms.remove(roomId);
        User u = userId == null ? null : users.get(userId);
        if (u == null) return null;
        JSONObject opponent = new JSONObject().put("id", 0).put("name", "Opponent")
                .put("rating", u.row[0]).put("bot", true);
        return new JSONObject().put("roomId", roomId).put("gameId", gameId)
                .put("players", new JSONArray().put(user(u)).put(opponent));
    }

    static synchronized JSONObject leaveRoom(int userId) {
        rooms.values().remove(userId);
        return new JSONObject();
    }

    static JSONObject error(String error) throws JSONException {
        return new JSONObject().put("error", error);
    }

    private static JSONObject user(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("name", u.name).put("rating", u.row[0])
                .put("place", u.row[1]).put("prizePlace", u.row[2]).put("badgePlace", u.row[3])
                .put("tournamentId", u.tournamentId).put("ratingVersion", u.ratingVersion);
    }

    private static JSONObject table(int tournamentId) throws JSONException {
        Table t = tables.get(tournamentId);
        List<Map.Entry<Integer, int[]>> rows = new ArrayList<>();
        if (t != null) rows.addAll(t.rows.entrySet());
        rows.sort((a, b) -> b.getValue()[0] - a.getValue()[0]);
        JSONArray items = new JSONArray();
        for (Map.Entry<Integer, int[]> e : rows) {
            int[] r = e.getValue();
            items.put(new JSONObject().put("id", e.getKey()).put("name", users.get(e.getKey()).name)
                    .put("rating", r[0]).put("place", r[1]).put("prizePlace", r[2]).put("badgePlace", r[3]));
        }
        return new JSONObject().put("tournamentId", tournamentId)
                .put("ratingVersion", t == null ? 0 : t.ratingVersion).put("items", items);
    }
}
