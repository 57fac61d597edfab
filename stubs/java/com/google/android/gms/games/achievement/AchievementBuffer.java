// Stand-in for Play Games (a sign-in service and a game's server, not rebuilt): one local player, state in memory.
package com.google.android.gms.games.achievement;

import java.util.List;

/** The unlocked achievements' ids. */
public class AchievementBuffer {
    private final List<String> mIds;

    public AchievementBuffer(List<String> ids) {
        mIds = ids;
    }

    public int getCount() {
        return mIds.size();
    }

    public String get(int index) {
        return mIds.get(index);
    }

    /** Nothing is held outside this object, so there is nothing to free. */
    public void release() {
    }
}
