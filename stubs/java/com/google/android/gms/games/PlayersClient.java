// Stand-in for Play Games (a sign-in service and a game's server, not rebuilt): one local player, state in memory.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (!PlayGames.sSignedIn) return Tasks.forException(new IllegalStateException("Not signed in"));
        return Tasks.forResult(new Player("local_player", "Player"));
    }
}
