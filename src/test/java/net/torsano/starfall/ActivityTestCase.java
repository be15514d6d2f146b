package net.torsano.starfall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.torsano.starfall.objects.Enemy;
import net.torsano.starfall.objects.Particle;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Launches PlanetaryActivity the way Android does, from the manifest's launcher entry, with the
 * host's media info registered so that its sounds can play, and drives it as a player does.
 */
public abstract class ActivityTestCase {
	protected final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	protected ActivityController<PlanetaryActivity> controller;
	protected PlanetaryActivity activity;

	@Before
	public void launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		controller = Robolectric.buildActivity(PlanetaryActivity.class, intent).setup();
		activity = controller.get();
	}

	@After
	public void stopGame() {
		activity.getGameView().stopGame();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Presses Start and lets "Get ready" slide in, hold and fade, which starts the game.
	 */
	protected void startGame() {
		activity.findViewById(R.id.startButton).performClick();
		assertEquals("Get ready", ((TextView) activity.findViewById(R.id.level_number)).getText().toString());
		idleFor(2000);
	}

	/**
	 * Lets the update thread run for the given time, then handles the ticks it sent.
	 */
	protected static void play(long millis) throws InterruptedException {
		Thread.sleep(millis);
		idle();
	}

	/**
	 * Lets a shower spawn, then puts it just above the planet so that it lands.
	 */
	protected static void land() throws InterruptedException {
		Enemy.setLastSpawnTime(0);
		play(50);
		Enemy.getEnemies().get(Enemy.getEnemies().size() - 1).setPositionY(400);
		play(50);
	}

	/**
	 * Lets a shower spawn and fires straight up, then puts the shower where the shot is, so that
	 * the next tick hits it at its centre.
	 */
	protected Enemy hit() throws InterruptedException {
		Enemy.setLastSpawnTime(0);
		play(50);
		Enemy shower = Enemy.getEnemies().get(Enemy.getEnemies().size() - 1);
		touch(MotionEvent.ACTION_DOWN, 160);
		Particle.setLastShotAt(0);
		play(50);
		Particle shot = Particle.getParticles().get(Particle.getParticles().size() - 1);
		shower.setPositionX(shot.getPositionX());
		shower.setPositionY(shot.getPositionY());
		touch(MotionEvent.ACTION_UP, 160);
		play(50);
		return shower;
	}

	protected static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * What reached the Play Games stand-in since the last call.
	 */
	protected static List<String> sentToGames() {
		List<String> sent = logged("Games");
		ShadowLog.clear();
		return sent;
	}

	protected void touch(int action, float x) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
	}

	/**
	 * Whether any Updater thread is alive, after giving a stopped one time to end.
	 */
	protected static boolean updaterAlive() throws InterruptedException {
		Thread.sleep(50);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement element : thread.getStackTrace()) {
				if (element.getClassName().endsWith("objects.Updater")) {
					return true;
				}
			}
		}
		return false;
	}
}
