// Stand-in for Play Games (a sign-in service and a game's server, not rebuilt): one local player, state in memory.
package com.google.android.gms.games;

public class Player {
    private final String mPlayerId;
    private final String mDisplayName;

    Player(String playerId, String displayName) {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
