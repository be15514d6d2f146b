/*
 * Plays whole games through the launched activity. Touches go through dispatchTouchEvent, the
 * update thread runs while play() sleeps, and idling the main looper handles its ticks and the
 * level text's animations. Game state is read back from the static members of Values, Enemy,
 * Particle, Explosion and Scoreboard. Drawing is checked through a canvas that records calls
 * instead of painting, and sounds through the MediaPlayers collected at setup. Most tests follow
 * startGame() with a release touch, so no shot is fired unless the test asks for one.
 */
package net.torsano.starfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.torsano.starfall.objects.Enemy;
import net.torsano.starfall.objects.Explosion;
import net.torsano.starfall.objects.Particle;
import net.torsano.starfall.view.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A game played as a player plays it, on the 320x470 screen: the planet's top is at 390, the
 * emitter at 374 when aimed straight up, showers have a radius of 16.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends ActivityTestCase {

	/**
	 * Records what the game view draws, as "WIDTHxHEIGHT@LEFT,TOP" with the colour at the middle
	 * of the bitmap's bottom row, and the texts.
	 */
	static class RecordingCanvas extends Canvas {
		/**
		 * Entries are kept in call order, so the last one is what was painted on top.
		 */
		final List<String> drawn = new ArrayList<String>();

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// Masking to the low 24 bits drops alpha, so the hex string is the colour alone; the
			// bottom-middle pixel tells the planet's normal and landed colours apart.
			int colour = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 1) & 0xffffff;
			drawn.add(bitmap.getWidth() + "x" + bitmap.getHeight() + "@" + (int) left + "," + (int) top + " " + Integer.toHexString(colour));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			drawn.add(text);
		}
	}

	static List<String> draw(GameView view) {
		// Runs the view's full draw pass on the recording canvas, with no window or surface
		// needed.
		RecordingCanvas canvas = new RecordingCanvas();
		view.draw(canvas);
		return canvas.drawn;
	}

	/**
	 * Checks the splash after a game ends or is left: nothing is running, no Updater thread is
	 * alive, the sign-in button has its listener, and Start shows the level text again. It presses
	 * Start, so a game begins if the caller then idles for 2000 ms.
	 */
	private void assertSplashWorks() throws InterruptedException {
		assertFalse(Values.isGameRunning());
		assertFalse(updaterAlive());
		assertTrue(activity.findViewById(R.id.signin_button).hasOnClickListeners());
		activity.findViewById(R.id.startButton).performClick();
		assertEquals("Get ready", ((TextView) activity.findViewById(R.id.level_number)).getText().toString());
	}

	@Test
	public void newGameShowsRunningGameView() throws InterruptedException {
		startGame();
		GameView view = activity.getGameView();
		assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(Values.isGameRunning());
		assertTrue(updaterAlive());

		// the planet at the bottom, score and time, the platform last, at the aim
		List<String> drawn = draw(view);
		// The 640-wide planet is centred on the 320-wide screen at x (320 - 640) / 2 = -160, with
		// its top at 390.
		assertTrue(drawn.contains("640x80@-160,390 2e8b57"));
		assertTrue(drawn.containsAll(Arrays.asList("Score: 0", "Time: 0")));
		// The 32-wide platform is centred on x 160 at 160 - 16 = 144 and is drawn last, on top of
		// everything else.
		assertTrue(drawn.get(drawn.size() - 1).startsWith("32x32@144,374"));
	}

	@Test
	public void touchesAimAndFire() throws InterruptedException {
		startGame();
		touch(MotionEvent.ACTION_UP, 0);
		assertFalse(Particle.isFiring());

		touch(MotionEvent.ACTION_DOWN, 100);
		assertTrue(Particle.isFiring());
		// The emitter rides a circle of radius 640 centred at (160, 1014), which is 640 below its
		// straight-up height of 374; at x 100 it is 60 off centre, giving 1014 - sqrt(640² - 60²)
		// ≈ 376.82.
		float emitterY = (float) (1014 - Math.sqrt(640 * 640 - 60 * 60));
		assertEquals(emitterY, Values.getEmitterY(), 0.01);
		// A last shot time of 0 lets the next tick fire at once.
		Particle.setLastShotAt(0);
		// a shot fired as the game started may be on its way
		List<Particle> shots = Particle.getParticles();
		int fired = shots.size();
		play(100);
		// one shot, leaving the emitter upward and outward, the next only after the rate of fire
		assertEquals(fired + 1, shots.size());
		Particle shot = shots.get(fired);
		MediaPlayer sound = players.get(players.size() - 1);
		// Aimed left of centre, the shot starts to the left of the emitter and above it.
		assertTrue(shot.getPositionX() < 100 && shot.getPositionY() < emitterY);
		play(600);
		// The next 600 ms bring one more shot, not several, because the rate of fire spaces them
		// out.
		assertEquals(fired + 2, shots.size());

		touch(MotionEvent.ACTION_MOVE, 220);
		assertEquals(220, Values.getTouchX(), 0);
		// 220 is 60 right of centre, the mirror of 100, so the emitter height stays the same.
		assertEquals(emitterY, Values.getEmitterY(), 0.01);
		touch(MotionEvent.ACTION_UP, 220);
		assertFalse(Particle.isFiring());
		long lastShotAt = Particle.getLastShotAt();
		play(700);
		// Once released, no shot is fired in 700 ms, so the last shot time does not change.
		assertEquals(lastShotAt, Particle.getLastShotAt());
		// a shot's sound player is released once it has played
		idleFor(1000);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
	}

	@Test
	public void showersSpawnAndFall() throws InterruptedException {
		startGame();
		touch(MotionEvent.ACTION_UP, 0);
		// A spawn time of 0 makes the next tick spawn a shower at once.
		Enemy.setLastSpawnTime(0);
		play(100);
		assertEquals(1, Enemy.getEnemies().size());
		Enemy shower = Enemy.getEnemies().get(0);
		// The shower's centre stays at least one radius of 16 inside each side of the 320-wide
		// screen, so it lies between 16 and 304.
		assertTrue(shower.getPositionX() >= 16 && shower.getPositionX() <= 304);
		float y = shower.getPositionY();
		assertTrue(y > 0);
		play(100);
		assertTrue(shower.getPositionY() > y);
		// the next one waits for the spawn rate
		assertEquals(1, Enemy.getEnemies().size());

		int frame = shower.getCurrentFrame();
		// Drawing paints the shower's 72x72 frame and moves the shower on to its next frame.
		assertTrue(draw(activity.getGameView()).toString().contains("72x72@"));
		assertTrue(shower.getCurrentFrame() != frame);
	}

	@Test
	public void hitScoresCountsAndSpeedsUp() throws InterruptedException {
		startGame();
		touch(MotionEvent.ACTION_UP, 0);
		// hit() puts the shower on the shot, so the shot strikes it at its centre.
		Enemy shower = hit();
		assertFalse(Enemy.getEnemies().contains(shower));
		assertEquals(1, Explosion.getExplosions().size());
		// A hit at the centre scores the full radius times the base speed, 16 * 1 = 16, and the
		// spawn rate drops from 2000 by 10.
		assertEquals(16, Scoreboard.getScore());
		assertEquals(1, Scoreboard.getHitCount());
		assertEquals(1990, Enemy.getSpawnRate());
		Enemy.setLastSpawnTime(0);
		play(50);
		// The shower spawned after the hit falls at the base speed raised by 0.15.
		assertEquals(1.15f, Enemy.getEnemies().get(0).getSpeed(), 1e-6);
	}

	@Test
	public void landingEndsGameWithSummary() throws InterruptedException {
		startGame();
		touch(MotionEvent.ACTION_UP, 0);
		Scoreboard.setScore(37);
		// Moving the start back by 42 s sets the elapsed time that the summary shows.
		Values.setGameStartTime(System.currentTimeMillis() - 42000);
		// This counts the players created before the landing, so the two new ones can be checked.
		int created = players.size();
		land();

		assertTrue(Values.isGameOver());
		assertFalse(Values.isGameRunning());
		assertEquals(42, Values.getElapsedTime());
		assertEquals(1, Explosion.getExplosions().size());
		// the explosion's sound, then the impact's
		MediaPlayer impact = players.get(players.size() - 1);
		assertEquals(created + 2, players.size());
		assertTrue(impact.isPlaying());
		assertEquals(0.8f, shadowOf(impact).getLeftVolume(), 0);
		// After the landing the planet is drawn in its other colour.
		assertTrue(draw(activity.getGameView()).contains("640x80@-160,390 8b1a1a"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("37", ((TextView) dialog.findViewById(R.id.scoreValue)).getText().toString());
		assertEquals("42 seconds", ((TextView) dialog.findViewById(R.id.timeValue)).getText().toString());
		assertNotNull(dialog.findViewById(R.id.mainMenuButton));
	}

	@Test
	public void mainMenuCancelAndBackReturnToSplash() throws InterruptedException {
		startGame();
		land();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The main menu button dismisses the summary and shows the splash.
		dialog.findViewById(R.id.mainMenuButton).performClick();
		assertFalse(dialog.isShowing());
		assertSplashWorks();

		// assertSplashWorks pressed Start, so idling for 2000 ms starts the second game.
		idleFor(2000);
		land();
		// Cancelling the summary also leads back to the splash once the looper has handled the
		// cancel.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertSplashWorks();

		idleFor(2000);
		assertTrue(Values.isGameRunning());
		// Pressing back during a running game, down and then up, also returns to the splash.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertSplashWorks();
	}

	@Test
	public void stopAndRestart() throws InterruptedException {
		// The first player created at launch is the menu music.
		MediaPlayer music = players.get(0);
		assertTrue(music.isLooping() && music.isPlaying());
		startGame();
		land();
		// This counts the ad loads logged so far, so the one caused by the stop can be counted.
		int ads = logged("AdView").size();
		// Stopping after a landing shows the splash again, pauses the music, ends the game and
		// lets the update thread finish.
		controller.pause().stop();
		// the splash shown again requests its ad
		assertEquals(ads + 1, logged("AdView").size());
		assertFalse(music.isPlaying());
		assertFalse(Values.isGameRunning());
		assertFalse(updaterAlive());
		assertNotNull(activity.findViewById(R.id.startButton));

		// After the restart the summary is gone, and a new music player, the last one created,
		// loops and plays.
		controller.restart();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		MediaPlayer again = players.get(players.size() - 1);
		assertTrue(again.isLooping() && again.isPlaying());
		assertSplashWorks();
	}
}
