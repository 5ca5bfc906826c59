// Stand-in for Google Play Games' player: a stable id of the signed-in account.
package com.google.android.gms.games;

import android.accounts.Account;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Player {

    private final String mPlayerId;

    Player(Account account) {
        mPlayerId = UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getPlayerId() {
        return mPlayerId;
    }
}
