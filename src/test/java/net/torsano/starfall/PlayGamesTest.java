/*
 * Drives sign-in through the splash button, which switches between signed in and signed out on
 * each click. It checks the Play Games screens and what play sends, read from the lines logged
 * under the tag Games. sentToGames() clears that log, so each assertion sees only what came after
 * the previous call.
 */
package net.torsano.starfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.Button;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign-in, the Play Games screens, and what play sends to Play Games.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest extends ActivityTestCase {

	private void clickSignIn() {
		// Each click flips the sign-in state, so callers must keep track of how many times it was
		// pressed.
		activity.findViewById(R.id.signin_button).performClick();
	}

	private void assertScreenThenAlert(int buttonId, String screen, String alert) {
		// This must start signed out: the click signs in, and the button then starts the screen's
		// intent for a result with request code 9002.
		clickSignIn();
		activity.findViewById(buttonId).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen, started.intent.getAction());
		assertEquals(9002, started.requestCode);

		// The second click signs out, and the same button then shows an alert instead of a screen.
		clickSignIn();
		activity.findViewById(buttonId).performClick();
		assertEquals(alert, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void signInAndOut() {
		Button button = (Button) activity.findViewById(R.id.signin_button);
		clickSignIn();
		assertTrue(activity.isSignedIn());
		assertEquals("Sign out", button.getText().toString());
		assertTrue(activity.findViewById(R.id.leaderboard_button).isEnabled());
		assertTrue(activity.findViewById(R.id.achievements_button).isEnabled());
		clickSignIn();
		assertFalse(activity.isSignedIn());
		assertEquals("Sign in", button.getText().toString());
	}

	@Test
	public void leaderboardsButton() {
		assertScreenThenAlert(R.id.leaderboard_button, "com.google.android.gms.games.SHOW_LEADERBOARDS",
				"Leaderboards are not available. Sign in to see them.");
	}

	@Test
	public void achievementsButton() {
		assertScreenThenAlert(R.id.achievements_button, "com.google.android.gms.games.SHOW_ACHIEVEMENTS",
				"Achievements are not available. Sign in to see them.");
	}

	@Test
	public void achievementsUnlockedInPlay() throws InterruptedException {
		clickSignIn();
		startGame();
		touch(MotionEvent.ACTION_UP, 0);
		// the 25th hit, low on the screen
		Scoreboard.setHitCount(24);
		hit();
		assertEquals(Arrays.asList("unlock achievement_protector", "unlock achievement_close_call"), sentToGames());

		// With the start moved back 35 s, the game passes the 30-second tier when the shower
		// lands.
		Values.setGameStartTime(System.currentTimeMillis() - 35000);
		land();
		assertEquals("unlock achievement_seconds_30", sentToGames().get(0));
	}

	@Test
	public void scoreSentAtGameOverOnlySignedIn() throws InterruptedException {
		clickSignIn();
		startGame();
		touch(MotionEvent.ACTION_UP, 0);
		Scoreboard.setScore(37);
		land();
		// While signed in, the final score goes to the high-score leaderboard at game over.
		assertEquals(Collections.singletonList("submitScore leaderboard_high_scores 37"), sentToGames());

		// Back leaves the summary for the splash, where the next click signs out, so the following
		// game sends neither a score nor any achievement.
		activity.onBackPressed();
		clickSignIn();
		startGame();
		touch(MotionEvent.ACTION_UP, 0);
		hit();
		land();
		assertEquals(Collections.emptyList(), sentToGames());
	}
}
