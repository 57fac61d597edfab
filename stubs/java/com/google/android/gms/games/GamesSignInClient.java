// Stand-in for Play Games (a sign-in service and a game's server, not rebuilt): one local player, state in memory.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.sSignedIn));
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.sSignedIn = true;
        return isAuthenticated();
    }
}
