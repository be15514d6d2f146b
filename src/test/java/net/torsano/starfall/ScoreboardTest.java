/*
 * Calls the overloads of Scoreboard.checkForAchievement directly and reads what each one unlocks
 * from the Games log. The setup signs in, fixes the emitter height and the hit state, and clears
 * earlier log lines. Each helper's list therefore holds only what its own call sent.
 */
package net.torsano.starfall;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.torsano.starfall.objects.Enemy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Scoreboard's achievement rules, signed in, on the 320x470 screen with the emitter at 370:
 * Close Call's line is then 470 - 100 * 1.5 = 320.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest extends ActivityTestCase {
	private static final List<String> NOTHING = Collections.emptyList();

	@Before
	public void signIn() {
		activity.beginUserInitiatedSignIn();
		Values.setEmitterY(370);
		// A hit count of 1 and no last hit keep the count tiers and twofer from unlocking unless a
		// test sets them.
		Scoreboard.setHitCount(1);
		Scoreboard.setLastHitTime(0);
		sentToGames();
	}

	private List<String> survived(long millis) {
		// Moving the start back by millis makes that the length of the game.
		Values.setGameStartTime(System.currentTimeMillis() - millis);
		Scoreboard.checkForAchievement(activity);
		return sentToGames();
	}

	private List<String> hitAt(float y) {
		// The helper hits a shower of radius 16 at x 160 and height y.
		Scoreboard.checkForAchievement(activity, new Enemy(160, y, 16));
		return sentToGames();
	}

	private static List<String> unlocks(String... ids) {
		List<String> sent = new ArrayList<String>();
		for (String id : ids) {
			sent.add("unlock achievement_" + id);
		}
		return sent;
	}

	@Test
	public void survivalTiersPassedInOrder() {
		// From no best time, 100 s passes four tiers, and the best becomes 90, the top tier
		// passed, not 100.
		Scoreboard.setMaxSurvivalSeconds(0);
		assertEquals(unlocks("seconds_30", "seconds_45", "seconds_60", "seconds_90"), survived(100000));
		assertEquals(90, Scoreboard.getMaxSurvivalSeconds());
		// a game shorter than the best tier so far passes none
		assertEquals(NOTHING, survived(50000));
		Scoreboard.setMaxSurvivalSeconds(0);
		// whole seconds, and more than 30 of them
		assertEquals(NOTHING, survived(30999));
		// 601 s passes all nine tiers up to 600.
		assertEquals(unlocks("seconds_30", "seconds_45", "seconds_60", "seconds_90", "minutes_2", "minutes_3", "minutes_4",
				"minutes_5", "minutes_10"), survived(601000));
		assertEquals(600, Scoreboard.getMaxSurvivalSeconds());
	}

	@Test
	public void hitCountTiersOnExactCountOnly() {
		int[] counts = { 25, 50, 100, 150 };
		String[] tiers = { "protector", "guardian", "defender", "champion" };
		for (int index = 0; index < counts.length; index++) {
			Scoreboard.setHitCount(counts[index]);
			// Only the exact count unlocks a tier; one more sends nothing.
			assertEquals(unlocks(tiers[index]), hitAt(200));
			Scoreboard.setHitCount(counts[index] + 1);
			assertEquals(NOTHING, hitAt(200));
		}
	}

	@Test
	public void twoferNeedsAnEarlierHitWithin100Milliseconds() {
		assertEquals(NOTHING, hitAt(200));
		Scoreboard.setLastHitTime(System.currentTimeMillis() - 50);
		// A previous hit 50 ms ago is within 100 ms, while one 150 ms ago is not.
		assertEquals(unlocks("twofer"), hitAt(200));
		Scoreboard.setLastHitTime(System.currentTimeMillis() - 150);
		assertEquals(NOTHING, hitAt(200));
	}

	@Test
	public void closeCallBelowTheLineAndIPlannedThatNearTheTop() {
		// With the emitter at 370 the line is at 320: a hit at 321 unlocks, and one at 320 does
		// not.
		assertEquals(unlocks("close_call"), hitAt(321));
		assertEquals(NOTHING, hitAt(320));
		// within one 72-pixel frame of the top
		assertEquals(unlocks("i_planned_that"), hitAt(71));
		assertEquals(NOTHING, hitAt(72));
	}

	@Test
	public void deadeyeNeedsAMissAHitBeforeAndQuiet() {
		// A last hit time of 1 counts as an earlier hit, and 16 s since the last off-screen time
		// is quiet enough, so with the flag false deadeye unlocks.
		Scoreboard.setLastHitTime(1);
		Scoreboard.setLastOffScreen(System.currentTimeMillis() - 16000);
		Scoreboard.checkForAchievement(activity, false);
		assertEquals(unlocks("deadeye"), sentToGames());

		// The flag true, only 14 s of quiet, or no earlier hit (a last hit time of 0) each send
		// nothing.
		Scoreboard.checkForAchievement(activity, true);
		Scoreboard.setLastOffScreen(System.currentTimeMillis() - 14000);
		Scoreboard.checkForAchievement(activity, false);
		Scoreboard.setLastHitTime(0);
		Scoreboard.setLastOffScreen(System.currentTimeMillis() - 16000);
		Scoreboard.checkForAchievement(activity, false);
		assertEquals(NOTHING, sentToGames());
	}
}
