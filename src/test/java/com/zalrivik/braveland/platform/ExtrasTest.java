/*
 * Drives the static Extras entry points that Unity scripts call for Play Games, licensing and Play
 * Services against a game activity. It checks the Unity messages, log lines and started activities
 * that these calls produce.
 */
package com.zalrivik.braveland.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.jalnorix.tech.util.Utilities;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        // Builds and resumes the game activity; the screens and intents that Extras starts are
        // then read from this activity's shadow.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private static List<String> logs(String tag) {
        // Runs what is queued on the main looper first, so callbacks that Extras posts there have
        // logged before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void signInReportsToUnity() {
        Extras.googlePlaySignIn();
        assertEquals(List.of("GooglePlatformExtras._ReportSignIn(Player)"), logs("Unity"));
        assertTrue(Extras.googlePlayIsAuthenticated());

        // Signing in again sends a second report instead of being skipped, which gives two Unity
        // messages.
        Extras.googlePlaySignIn();
        assertEquals(2, logs("Unity").size());
    }

    @Test
    public void achievementsAreUnlockedLoadedAndShown() {
        // Clearing the static field left by earlier tests makes the getter return the Utilities
        // placeholder object instead of a buffer.
        Extras.s_achievements = null;
        assertSame(Utilities.getDummyNull(), Extras.googlePlayGetLoadedAchievements());

        Extras.googlePlayReportAchievement("first");
        Extras.googlePlayReportAchievement("second");
        Extras.googlePlayLoadAchievements();
        assertEquals(List.of("GooglePlatformExtras._AchievementsLoaded()"), logs("Unity"));
        AchievementBuffer buffer = (AchievementBuffer) Extras.googlePlayGetLoadedAchievements();
        // Both unlocked ids come back in the order they were unlocked, so index 1 holds the second
        // one.
        assertEquals(2, buffer.getCount());
        assertEquals("second", buffer.get(1));

        Extras.googlePlayShowAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Extras.RC_ACHIEVEMENT_UI, shown.requestCode);
    }

    @Test
    public void leaderboardScoreIsSubmitted() {
        Extras.googlePlayReportLeaderboard("board", 42);
        assertEquals(List.of("submitScore board 42"), logs("PlayGames"));
    }

    @Test
    public void withoutActivityCallsReturnQuietly() {
        // With no current Unity activity, each call returns before reaching Play Games, so neither
        // a score log nor a Unity message appears.
        UnityPlayer.currentActivity = null;
        Extras.googlePlayReportAchievement("first");
        Extras.googlePlayReportLeaderboard("board", 42);
        Extras.googlePlayLoadAchievements();
        assertTrue(logs("PlayGames").isEmpty());
        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void licenceIsRefused() {
        List<String> answers = new ArrayList<>();
        Extras.checkLicenseV2(new LicenseCheckHandler() {
            @Override
            public void allow(String signedData) {
                answers.add("allow");
            }

            @Override
            public void error(String errorMessage) {
                answers.add("error");
            }
        });
        // Neither handler method is called; the refusal instead opens the app's store listing by
        // its package name and finishes the game activity.
        assertTrue(answers.isEmpty());
        Intent paywall = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.zalrivik.braveland.v2", paywall.getDataString());
        assertTrue(game.isFinishing());
    }

    @Test
    public void playServicesAreMissing() {
        // Play Services is reported as unavailable here, and the reason is logged under the tag
        // BB.
        assertFalse(Extras.checkPlayServices());
        assertEquals(List.of("This device is not supported by Google Play Services."), logs("BB"));
    }
}
