/*
 * Connects the Unity game to Google Play Games and the licensing helper through static methods
 * that Unity calls, and sends results back to the Unity object named by UNITY_OBJECT with
 * UnitySendMessage. Sign-in state and the player ID live in statics that are written only after
 * the current player is fetched. Loaded achievements are kept in one static buffer until the next
 * load replaces it. Every call works on UnityPlayer.currentActivity. The licensing check reads its
 * public key from ObbActivity's shared config, which it loads first.
 */
package com.zalrivik.braveland.platform;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;
import com.jalnorix.tech.util.Utilities;
import com.unity3d.player.UnityPlayer;

public final class Extras {
    static final String UNITY_OBJECT = "GooglePlatformExtras";

	/**
	 * Null until the first successful load; each later load releases the old buffer before storing
	 * the new one.
	 */
	static AchievementBuffer s_achievements;
    static LicensingServiceHelper s_licensingHelper;

	static final int RC_SIGN_IN = 1100;
    /**
     * Request code passed to startActivityForResult when the achievements screen is opened.
     */
    static final int RC_ACHIEVEMENT_UI = 9003;
    
    /**
     * Set to true only by a successful player fetch in ReportUnitySignIn and never reset here, so
     * a failed sign-in leaves it false.
     */
    private static boolean s_signedIn = false;
    private static String s_playerId;

    /**
     * Fetches the current player and, on success, stores the player ID, marks the session signed
     * in and sends the display name to Unity's _ReportSignIn. On failure Unity receives no message
     * at all.
     */
    private static void ReportUnitySignIn() {
        PlayGames.getPlayersClient(UnityPlayer.currentActivity)
                .getCurrentPlayer()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String displayName = task.getResult().getDisplayName();
                        s_playerId = task.getResult().getPlayerId();
                        s_signedIn = true;
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn", displayName);
                    }
                });
    }

    /**
     * The helper is created on the first call and then reused. loadConfig runs before it because
     * it sets s_googlePublicKey, and it does nothing after its first call.
     */
    public static void checkLicenseV2(LicenseCheckHandler handler) {
        ObbActivity.loadConfig(UnityPlayer.currentActivity);
        if (s_licensingHelper == null)
            s_licensingHelper = new LicensingServiceHelper(UnityPlayer.currentActivity, ObbActivity.s_googlePublicKey);

        s_licensingHelper.checkLicense(new LicensingServiceCallback() {
            @Override
            public void allow(String signedData) {
                handler.allow(signedData);
            }

            @Override
            public void dontAllow(PendingIntent pendingIntent) {
                // The paywall is shown if possible, and the finally block closes the current
                // activity even when sending the intent fails.
                try {
                    s_licensingHelper.showPaywall(pendingIntent);
                } catch (IntentSender.SendIntentException e) {
                } finally {
                    UnityPlayer.currentActivity.finish();
                }
            }

            @Override
            public void applicationError(String errorMessage) {
                handler.error(errorMessage);
            }
        });
    }

	/**
	 * Returns true only when the status is SUCCESS; any other status is logged and gives false.
	 */
	public static boolean checkPlayServices() {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int playServicesStatus = availability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);

		if (playServicesStatus != ConnectionResult.SUCCESS) {
			Log.i("BB", "This device is not supported by Google Play Services.");
			return false;
		}
		return true;
	}

	/**
	 * Before the first successful load this returns whatever Utilities.getDummyNull yields instead
	 * of a plain null.
	 */
	public static Object googlePlayGetLoadedAchievements() {
	    if (s_achievements == null) {
	    	return Utilities.getDummyNull();
	    }
		return s_achievements;
	}

	public static boolean googlePlayIsAuthenticated() {
		return s_signedIn;
	}

	public static void googlePlayLoadAchievements() {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			return;
		}

		// load(false) allows cached data. The listener is tied to the activity, and Unity learns
		// through _AchievementsLoaded that it should pull the buffer with
		// googlePlayGetLoadedAchievements.
		PlayGames.getAchievementsClient(activity)
				.load(false)
				.addOnSuccessListener(activity, new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onSuccess(AnnotatedData<AchievementBuffer> buffer) {
						// The previous buffer is released before it is replaced so that its data
						// is freed.
						if (s_achievements != null) {
							s_achievements.release();
						}
						s_achievements = buffer.get();
						UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_AchievementsLoaded", "");
					}
				});
	}

	public static void googlePlayReportAchievement(String achievementId) {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			return;
		}
        PlayGames.getAchievementsClient(activity)
                .unlock(achievementId);
	}

	public static void googlePlayReportLeaderboard(String leaderboardId, long score) {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			return;
		}
        PlayGames.getLeaderboardsClient(activity)
                .submitScore(leaderboardId, score);
	}

	public static void googlePlayShowAchievements() {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			return;
		}
		
		// Only a success listener is attached, so if the intent can't be fetched nothing is shown.
		PlayGames.getAchievementsClient(activity)
				.getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
			}
		});
	}

    public static void googlePlaySignIn()
    {
    	// When already signed in, the result is reported to Unity again without running a new
    	// sign-in flow.
    	if(!s_signedIn)
    		signIn(UnityPlayer.currentActivity);
		else
			ReportUnitySignIn();
    }
    
    public static void googlePlayStartSignInIntent() {
    	googlePlaySignIn();
    }

    /**
     * Checks for an existing authentication first and starts an interactive signIn only when none
     * is found; both success paths end in ReportUnitySignIn.
     */
    public static void signIn(final Activity activity) {
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
            if (isAuthenticated) ReportUnitySignIn();
            else gamesSignInClient.signIn().addOnCompleteListener(task2 -> {
                if (task2.isSuccessful() && task2.getResult().isAuthenticated())
                    ReportUnitySignIn();
                else Log.d("GooglePlatformExtras", "play games v2 signed in fails");
            });
        });
    }
}
