// Stand-in for Play Games (a sign-in service and a game's server, not rebuilt): one local player, state in memory.
package com.google.android.gms.games;

import android.util.Log;

public class LeaderboardsClient {
    public void submitScore(String leaderboardId, long score) {
        Log.i("PlayGames", "submitScore " + leaderboardId + " " + score);
    }
}
