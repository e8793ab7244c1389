package com.galsatix.tournaments_sfs;

import com.galsatix.tournaments_sfs.server.GameClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game server's tournament zone as this app uses it: one client connection per process and
 * whether a user is logged into it. Answers come on the client's thread and go to the newest helper.
 */
public class TournamentZone implements GameClient.Listener {
    private final GameClient client = new GameClient(this);
    private volatile GameClient.Listener helper;
    private volatile boolean logined;
    private volatile boolean loggingIn;

    void setHelper(GameClient.Listener helper) {
        this.helper = helper;
    }

    boolean isLogined() {
        return logined;
    }

    boolean isLoggingIn() {
        return loggingIn;
    }

    void login(String login, String name, int version) {
        loggingIn = true;
        try {
            send("login", new JSONObject().put("login", login).put("name", name).put("version", version));
        } catch (JSONException e) {
            loggingIn = false;
        }
    }

    public void logout() {
        logined = false;
        send("logout", new JSONObject());
    }

    void send(String cmd, JSONObject params) {
        client.send(cmd, params);
    }

    @Override
    public void onAnswer(String cmd, JSONObject answer) {
        if (cmd.equals("login")) {
            logined = !answer.has("error");
            loggingIn = false;
        } else if (cmd.equals("deleteAccount") && !answer.has("error")) {
            logined = false;
        }
        helper.onAnswer(cmd, answer);
    }
}
