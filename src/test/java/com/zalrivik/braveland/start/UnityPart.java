/*
 * Calls each Extras entry point and then the core plugin classes in one sequence against a built
 * game activity, and prints every result. The main looper is idled after calls whose answers
 * arrive through posted callbacks, so the printed state includes those answers.
 */
package com.zalrivik.braveland.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.jalnorix.tech.core.PluginActivityResultProcessor;
import com.jalnorix.tech.core.UnityCallbackManager;
import com.jalnorix.tech.core.UnityPluginFacadeImpl;
import com.unity3d.player.UnityPlayerActivity;
import com.zalrivik.braveland.platform.Extras;
import com.zalrivik.braveland.platform.LicenseCheckHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Unity's part: the game's scripts calling the plugin (not a test: run it with -Dtest=UnityPart). */
@RunWith(RobolectricTestRunner.class)
public class UnityPart {
    /** A plugin's result processor. */
    public static class PrintingProcessor implements PluginActivityResultProcessor {
        @Override
        public boolean processResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Takes every result, so any request code given to the facade counts as handled.
            System.out.println("processor got result " + requestCode + ", " + resultCode);
            return true;
        }
    }

    private static void print(String what, Object result) {
        System.out.println(what + ": " + result);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowLog.stream = System.out; // what reaches UnitySendMessage shows as "I/Unity: ..."

        print("checkPlayServices", Extras.checkPlayServices());
        Extras.googlePlaySignIn();
        // Idling lets the sign-in callbacks run, including the report to Unity, before the
        // authentication state is read.
        idle();
        print("googlePlayIsAuthenticated", Extras.googlePlayIsAuthenticated());
        Extras.googlePlayReportAchievement("ach_first_battle");
        Extras.googlePlayReportAchievement("ach_first_boss");
        Extras.googlePlayLoadAchievements();
        idle();
        // The two achievements unlocked just above come back in the loaded buffer.
        print("googlePlayGetLoadedAchievements count", ((AchievementBuffer) Extras.googlePlayGetLoadedAchievements()).getCount());
        Extras.googlePlayShowAchievements();
        idle();
        print("googlePlayShowAchievements started", shadowOf(game).getNextStartedActivityForResult().requestCode);
        Extras.googlePlayReportLeaderboard("board_main", 1200);
        // The licence check opens the store listing and finishes the game activity instead of
        // calling the handler, which the next line prints.
        Extras.checkLicenseV2(new LicenseCheckHandler() {
            @Override
            public void allow(String signedData) {
                print("licence allowed", signedData);
            }

            @Override
            public void error(String errorMessage) {
                print("licence error", errorMessage);
            }
        });
        print("licence paywall", shadowOf(game).getNextStartedActivity().getData() + ", game finishing: " + game.isFinishing());

        UnityCallbackManager callbacks = UnityCallbackManager.getInstance();
        // The int array is kept under the returned id, read back through recoverData, and then the
        // id is released so it can be reused.
        String id = callbacks.notifyUnityObject("GameController", "_OnData", new int[] { 1, 2, 3 });
        print("recoverData(" + id + ") length", ((int[]) callbacks.recoverData(id)).length);
        callbacks.releaseId(id);

        UnityPluginFacadeImpl facade = new UnityPluginFacadeImpl();
        // The facade creates the processor from its class; result 9003 goes to it, and the printed
        // answer is true.
        facade.registerActivityResultProcessor(PrintingProcessor.class);
        print("processActivityResult", facade.processActivityResult(game, 9003, Activity.RESULT_OK, null));
    }
}
