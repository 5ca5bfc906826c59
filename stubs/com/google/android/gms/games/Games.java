// Stand-in for Google Play Games: the player is the client's connected account, and the
// achievements each player unlocked are kept in memory; the achievements screen carries them in
// the extra "achievements". Signing out needs a connected client, as in Play services.
package com.google.android.gms.games;

import android.accounts.Account;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Games {

    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    /**
     * Lives in memory only, so unlocks are lost when the process ends, unlike Play Games, which
     * keeps them on its servers.
     */
    private static final Map<String, ArrayList<String>> sUnlocked = new HashMap<String, ArrayList<String>>();

    public static void signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        client.disconnect();
    }

    public static final class Players {
        public static Player getCurrentPlayer(GoogleApiClient client) {
            Account account = client.getAccount();
            return account == null ? null : new Player(account);
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            ArrayList<String> unlocked = unlocked(client);
            if (!unlocked.contains(id)) {
                unlocked.add(id);
            }
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra("achievements", unlocked(client));
        }

        private static ArrayList<String> unlocked(GoogleApiClient client) {
            String player = Players.getCurrentPlayer(client).getPlayerId();
            if (!sUnlocked.containsKey(player)) {
                sUnlocked.put(player, new ArrayList<String>());
            }
            return sUnlocked.get(player);
        }
    }
}
