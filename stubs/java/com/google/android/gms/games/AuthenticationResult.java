// Stand-in for Play Games (a sign-in service and a game's server, not rebuilt): one local player, state in memory.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean mAuthenticated;

    AuthenticationResult(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }
}
