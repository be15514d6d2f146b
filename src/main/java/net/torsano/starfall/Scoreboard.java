package net.torsano.starfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.torsano.starfall.objects.Enemy;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds game-wide score, hit and timing state in static fields, with achievement and leaderboard
 * checks. An instance is an AsyncTask whose background work handles achievement reset requests.
 */
public class Scoreboard extends AsyncTask<String, String, String> {

	public static final String RESET = "reset";

	// ----------------------------------------
	// achievement strategy constants
	// ----------------------------------------

	/**
	 * maximum time in milliseconds between hits that qualifies a shot for the 'Twofer' achievement.
	 */
	private static final int TWOFER_HIT_TIME = 100;

	/**
	 * starfall needs to be hit this many times before the 'Protector' achievement is unlocked.
	 */
	private static final int PROTECTOR_HIT_COUNT = 25;

	/**
	 * starfall needs to be hit this many times before the 'Guardian' achievement is unlocked.
	 */
	private static final int GUARDIAN_HIT_COUNT = 50;

	/**
	 * starfall needs to be hit this many times before the 'Defender' achievement is unlocked.
	 */
	private static final int DEFENDER_HIT_COUNT = 100;

	/**
	 * starfall needs to be hit this many times before the 'Champion' achievement is unlocked.
	 */
	private static final int CHAMPION_HIT_COUNT = 150;

	/**
	 * the amount of time the player has to not hit a falling object before missing qualifies the shot
	 * for the 'Deadeye' achievement.
	 */
	private static final int DEADEYE_DELAY = 15000;

	/**
	 * the name of this class used for logging.
	 */
	private static final String TAG = Scoreboard.class.getCanonicalName();

	/**
	 * the number of times the player has hit falling objects since the game began.
	 */
	private static int hitCount;

	/**
	 * the time the last falling object was hit. This is used to determine whether to unlock the
	 * 'Twofer' achievement.
	 */
	private static long lastHitTime;

	/**
	 * the time the last falling object landed or struck Starfall. This is used for strategies to
	 * determine when to unlock the 'Deadeye' achievement.
	 */
	private static long lastOffScreen;

	/**
	 * the current score. Points are gained when the player strikes falling objects and starfall is
	 * updated whenever starfall lands.
	 */
	private static long score;

	/**
	 * a context object passed to this AsyncTask from the calling activity.
	 */
	private Context mContext;

	/**
	 * Highest survival tier reached so far. It is static, so it outlasts a single game unless it
	 * is changed through setMaxSurvivalSeconds.
	 */
	private static int maxSurvivalSeconds = 0;


	public Scoreboard(Context context) {
		mContext = context;
	}

	public static void checkForAchievement(final PlanetaryActivity context) {
		// Whole seconds since the game started, truncated. 30999 ms counts as 30 and does not pass
		// the strict "> 30" test.
		long lastedSeconds = (System.currentTimeMillis() - Values.getGameStartTime()) / 1000;
		final GameHelper helper = context.getGameHelper();
		// check for game achievements if the player is signed in
		if (helper.isSignedIn()) {
			GoogleApiClient client = helper.getApiClient();
			// Tiers are tested in ascending order, so one call can pass several. With
			// maxSurvivalSeconds at 0, lastedSeconds 100 unlocks 30, 45, 60 and 90 and leaves
			// maxSurvivalSeconds at 90.
			if (lastedSeconds > 30 && lastedSeconds > maxSurvivalSeconds) {
				Log.i(TAG, "Unlocking '30 Seconds'");
				Games.Achievements.unlock(client, context.getString(R.string.seconds_30));
				maxSurvivalSeconds = 30;
			}
			if (lastedSeconds > 45 && lastedSeconds > maxSurvivalSeconds) {
				Log.i(TAG, "Unlocking '45 Seconds'");
				Games.Achievements.unlock(client, context.getString(R.string.seconds_45));
				maxSurvivalSeconds = 45;
			}
			if (lastedSeconds > 60 && lastedSeconds > maxSurvivalSeconds) {
				Log.i(TAG, "Unlocking '60 Seconds'");
				Games.Achievements.unlock(client, context.getString(R.string.seconds_60));
				maxSurvivalSeconds = 60;
			}
			if (lastedSeconds > 90 && lastedSeconds > maxSurvivalSeconds) {
				Log.i(TAG, "Unlocking '90 Seconds'");
				Games.Achievements.unlock(client, context.getString(R.string.seconds_90));
				maxSurvivalSeconds = 90;
			}
			if (lastedSeconds > 120 && lastedSeconds > maxSurvivalSeconds) {
				Log.i(TAG, "Unlocking '2 Minutes'");
				Games.Achievements.unlock(client, context.getString(R.string.minutes_2));
				maxSurvivalSeconds = 120;
			}
			if (lastedSeconds > 180 && lastedSeconds > maxSurvivalSeconds) {
				Log.i(TAG, "Unlocking '3 Minutes'");
				Games.Achievements.unlock(client, context.getString(R.string.minutes_3));
				maxSurvivalSeconds = 180;
			}
			if (lastedSeconds > 240 && lastedSeconds > maxSurvivalSeconds) {
				Log.i(TAG, "Unlocking '4 Minutes'");
				Games.Achievements.unlock(client, context.getString(R.string.minutes_4));
				maxSurvivalSeconds = 240;
			}
			if (lastedSeconds > 300 && lastedSeconds > maxSurvivalSeconds) {
				Log.i(TAG, "Unlocking '5 Minutes'");
				Games.Achievements.unlock(client, context.getString(R.string.minutes_5));
				maxSurvivalSeconds = 300;
			}
			if (lastedSeconds > 600 && lastedSeconds > maxSurvivalSeconds) {
				Log.i(TAG, "Unlocking '10 Minutes'");
				Games.Achievements.unlock(client, context.getString(R.string.minutes_10));
				maxSurvivalSeconds = 600;
			}
		}		
	}
	
	/**
	 * Checks whether a qualifying event has occurred for the Deadeye achievement and unlocks it if so.
	 * 
	 * @param context calling activity. Used to access the helper class to connect to the game service
	 *            and to retrieve translatable strings stored in the XML.
	 */
	public static void checkForAchievement(final PlanetaryActivity context, final boolean isHit) {
		final GameHelper helper = context.getGameHelper();
		// check for game achievements if the player is signed in
		if (helper.isSignedIn()) {
			// check for the Deadeye achievement
			if (System.currentTimeMillis() - lastOffScreen > DEADEYE_DELAY && lastHitTime != 0 && !isHit) {
				// Reached only with at least one recorded hit (lastHitTime not 0), more than
				// DEADEYE_DELAY ms since lastOffScreen, and a call made for a miss.
				Log.i(TAG, "Unlocking 'Deadeye'");
				Games.Achievements.unlock(context.getGameHelper().getApiClient(), context.getString(R.string.deadeye));
			}
		}
	}

	/**
	 * Checks whether the hit on the given shower qualifies for any achievements (such as the protector,
	 * guardian, defender and champion achievements) and unlocks them if so.
	 */
	public static void checkForAchievement(final PlanetaryActivity context, final Enemy current) {
		final GameHelper helper = context.getGameHelper();
		// check for achievements if the player is signed in
		if (helper.isSignedIn()) {
			// The getFrame call below also advances this shower's animation, so this check changes
			// the next frame drawn.
			GoogleApiClient client = helper.getApiClient();
			// get a shower to determine the height
			Bitmap image = current.getFrame();
			// check for the 'I Planned That' achievement
			if (current.getPositionY() < image.getHeight()) {
				// Qualifies when the shower's center is still within one frame height of the top
				// of the screen.
				Log.i(TAG, "Unlocking 'I Planned That'");
				Games.Achievements.unlock(client, context.getString(R.string.i_planned_that));
			}
			// check if starfall has had this amount of showers destroyed
			if (hitCount == Scoreboard.PROTECTOR_HIT_COUNT) {
				// These equality tests fire only on the exact count. This must be called once for
				// each increment of hitCount, after that increment.
				Log.i(TAG, "Unlocking 'Protector'");
				Games.Achievements.unlock(client, context.getString(R.string.protector));
			}
			if (hitCount == Scoreboard.GUARDIAN_HIT_COUNT) {
				Log.i(TAG, "Unlocking 'Guardian'");
				Games.Achievements.unlock(client, context.getString(R.string.guardian));
			}
			if (hitCount == Scoreboard.DEFENDER_HIT_COUNT) {
				Log.i(TAG, "Unlocking 'Defender'");
				Games.Achievements.unlock(client, context.getString(R.string.defender));
			}
			if (hitCount == Scoreboard.CHAMPION_HIT_COUNT) {
				Log.i(TAG, "Unlocking 'Champion'");
				Games.Achievements.unlock(client, context.getString(R.string.champion));
			}
			// check for the 'Twofer' achievement
			if (System.currentTimeMillis() - Scoreboard.lastHitTime < TWOFER_HIT_TIME) {
				// Must run before the caller stores the new lastHitTime, or the gap would be about
				// zero and every hit would qualify. While lastHitTime is 0 the gap is huge, so a
				// first hit never qualifies.
				Log.i(TAG, "Unlocking 'Twofer'");
				Games.Achievements.unlock(client, context.getString(R.string.twofer));
			}
			// check for the 'Close Call' achievement
			if (current.getPositionY() > Values.getScreenHeight() - (Values.getScreenHeight() - Values.getEmitterY()) * 1.5) {
				// The threshold is screenHeight minus 1.5 times the band below emitterY. With
				// height 1000 and emitterY 800 it is 1000 - 300 = 700, so hits lower than y 700
				// qualify.
				Log.i(TAG, "Unlocking 'Close Call'");
				Games.Achievements.unlock(client, context.getString(R.string.close_call));
			}
		}
	}

	/**
	 * Gets the hitCount property.
	 * 
	 * @return the number of times the player has hit falling objects since the game began.
	 */
	public static int getHitCount() {
		return Scoreboard.hitCount;
	}

	/**
	 * Gets the lastHitTime property.
	 * 
	 * @return the time the last falling object was hit. This is used to determine whether to unlock the
	 *         'Twofer' achievement.
	 */
	public static long getLastHitTime() {
		return Scoreboard.lastHitTime;
	}

	/**
	 * Gets the lastOffScreen property.
	 * 
	 * @return the time the last falling object landed or struck Starfall. This is used for strategies to
	 *         determine when to unlock the 'Deadeye' achievement.
	 */
	public static long getLastOffScreen() {
		return Scoreboard.lastOffScreen;
	}

	public static int getMaxSurvivalSeconds() {
		return maxSurvivalSeconds;
	}
	
	/**
	 * Gets the score property.
	 * 
	 * @return the current score. Points are gained when the player strikes falling objects and starfall
	 *         is updated whenever starfall lands.
	 */
	public static long getScore() {
		return Scoreboard.score;
	}

	/**
	 * Sets the hitCount property.
	 * 
	 * @param value the number of times the player has hit falling objects since the game began.
	 */
	public static void setHitCount(int value) {
		Scoreboard.hitCount = value;
	}

	/**
	 * Sets the lastHitTime property.
	 * 
	 * @param value the time the last falling object was hit. This is used to determine whether to unlock
	 *            the 'Twofer' achievement.
	 */
	public static void setLastHitTime(long value) {
		Scoreboard.lastHitTime = value;
	}

	/**
	 * Sets the lastOffScreen property.
	 * 
	 * @param value the time the last falling object landed or struck Starfall. This is used for
	 *            strategies to determine when to unlock the 'Deadeye' achievement.
	 */
	public static void setLastOffScreen(long value) {
		Scoreboard.lastOffScreen = value;
	}
	
	public static void setMaxSurvivalSeconds(int value) {
		Scoreboard.maxSurvivalSeconds = value;
	}
	
	/**
	 * Sets the score property.
	 * 
	 * @param value the current score. Points are gained when the player strikes falling objects and
	 *            starfall is updated whenever starfall lands.
	 */
	public static void setScore(long value) {
		Scoreboard.score = value;
	}

	/**
	 * update the game leaderboard with the current score.
	 * 
	 * @param context calling activity
	 */
	public static void updateHighScores(final PlanetaryActivity context) {
		final GameHelper helper = context.getGameHelper();
		// update the top scores for the starfall leaderboard if the user is signed in
		if (helper.isSignedIn()) {
			GoogleApiClient client = helper.getApiClient();
			// Submits the raw score. Nothing is sent when the player is not signed in, and the
			// score is not kept for a later attempt.
			Games.Leaderboards.submitScore(client, context.getString(R.string.leaderboard_id), score);
		}
	}

	/**
	 * Runs on the AsyncTask worker thread, which keeps the token fetch and network call off the
	 * main thread.
	 */
	@Override
	public String doInBackground(String... resets) {
		// Only entries equal to RESET send a request, and other strings are skipped. Each RESET
		// entry sends its own request.
		for (String reset : resets) {
			// The try wraps each entry, so a failure is logged and the remaining entries still
			// run.
			try {
				if (Scoreboard.RESET.equals(reset)) {
					String token = GoogleAuthUtil.getToken(mContext, "player@mail.example", "oauth2:https://www.googleapis.com/auth/games");
					HttpClient client = new DefaultHttpClient();
					// The OAuth token travels in the access_token query parameter of the POST to
					// the Games management reset endpoint, on the server that the system property
					// starfall.api names.
					HttpPost post = new HttpPost(System.getProperty("starfall.api", "https://www.googleapis.com") + "/games/v1management/achievements/reset?access_token=" + token);
					HttpResponse response = client.execute(post);
					Log.i(Scoreboard.TAG, "Reset achievements done: " + response.getStatusLine().getStatusCode());
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuilder data = new StringBuilder();
					String line;
					// The whole response body is joined without line breaks and logged.
					while ((line = reader.readLine()) != null) {
						data.append(line);
					}
					Log.i(Scoreboard.TAG, data.toString());
				}
			} catch (Exception e) {
				Log.e(Scoreboard.TAG, "Failed to reset: " + e.getMessage(), e);
			}
		}
		// The task result is always null.
		return null;
	}
}
