/*
 * Checks the rules for scoring, spawn rate, movement, explosions, the level text and planet size.
 * It calls the game objects' static methods directly instead of using touches. Showers go straight
 * into the shared Enemy list through the helper below. Enemy.reset() opens each test that needs
 * that list and its speeds to start clean, because they are static and outlive the launch.
 * GameTest's draw helper records what the game view paints.
 */
package net.torsano.starfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

import java.util.List;

import net.torsano.starfall.objects.Enemy;
import net.torsano.starfall.objects.Explosion;
import net.torsano.starfall.objects.Particle;
import net.torsano.starfall.view.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that play rests on, on the 320x470 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest extends ActivityTestCase {

	/**
	 * Every shower here has radius 16, and adding it to the static list is what lets Enemy.getHit
	 * and Enemy.update find it.
	 */
	private static Enemy shower(float x, float y) {
		Enemy shower = new Enemy(x, y, 16);
		Enemy.getEnemies().add(shower);
		return shower;
	}

	@Test
	public void pointsByDistanceAndBaseSpeed() {
		// The reset and the zero score make the totals below depend only on these hits.
		Enemy.reset();
		Scoreboard.setScore(0);
		shower(100, 100);
		Enemy.setBaseSpeed(1.3f);
		// 4 from the centre: (16 - 4) * 1.3 = 15.6, kept as 15
		assertTrue(Enemy.getHit(activity, new Particle(104, 100, 0, 5)));
		assertEquals(15, Scoreboard.getScore());

		// outside the radius misses; near the edge scores less than near the centre
		Enemy second = shower(100, 100);
		// A shot 17 from the centre is past the radius of 16, so it misses and the score stays 15.
		assertFalse(Enemy.getHit(activity, new Particle(100, 117, 0, 5)));
		// The one hit so far raised the base speed from 1.3 by 0.15.
		assertEquals(1.45f, Enemy.getBaseSpeed(), 1e-6);
		Enemy.setBaseSpeed(2);
		// A shot 14 from the centre at base speed 2 scores (16 - 14) * 2 = 4.
		assertTrue(Enemy.getHit(activity, new Particle(100, 114, 0, 5)));
		assertEquals(15 + 4, Scoreboard.getScore());
		// The shower that was hit is removed from the list.
		assertFalse(Enemy.getEnemies().contains(second));

		// one shot destroys one shower only
		shower(50, 50);
		shower(50, 50);
		assertTrue(Enemy.getHit(activity, new Particle(50, 50, 0, 5)));
		assertEquals(1, Enemy.getEnemies().size());
	}

	@Test
	public void spawnRateStopsAtFloor() {
		Enemy.reset();
		// A hit lowers the spawn rate by 10, as GameTest's step from 2000 to 1990 also shows, so
		// 510 drops to 500 and a second hit cannot take it below 500.
		Enemy.setSpawnRate(510);
		shower(100, 100);
		Enemy.getHit(activity, new Particle(100, 100, 0, 5));
		assertEquals(500, Enemy.getSpawnRate());
		shower(100, 100);
		Enemy.getHit(activity, new Particle(100, 100, 0, 5));
		assertEquals(500, Enemy.getSpawnRate());
	}

	@Test
	public void shotsAndShowersMoveByElapsedTime() {
		Enemy.reset();
		// The update methods are driven here by direct calls, with the game marked running as it
		// is during play.
		Values.setGameRunning(true);
		List<Particle> shots = Particle.getParticles();
		Particle top = new Particle(160, 3, 0, 5);
		Particle side = new Particle(318, 100, -3, 5);
		Particle inside = new Particle(160, 100, 0, 5);
		shots.add(top);
		shots.add(side);
		shots.add(inside);
		// 30 ms is two steps of 15
		Particle.update(activity, 30);
		// The shots at the top and right edges leave the screen within those two steps and are
		// removed, so only the inside shot remains.
		assertEquals(1, shots.size());
		assertSame(inside, shots.get(0));
		// The inside shot rises 5 per 15 ms step, so two steps take it from 100 to 90.
		assertEquals(90, inside.getPositionY(), 0);
		// under one step, a part of one
		Particle.update(activity, 9);
		// 9 ms is 0.6 of a step, so 0.6 * 5 = 3 pixels, taking it from 90 to 87.
		assertEquals(87, inside.getPositionY(), 1e-4);
		Enemy shower = shower(100, 100);
		// Setting the spawn time to now keeps this update from adding another shower.
		Enemy.setLastSpawnTime(System.currentTimeMillis());
		Enemy.update(activity, 9);
		// The shower falls 1 pixel per 15 ms step here, so 9 ms moves it 0.6.
		assertEquals(100.6f, shower.getPositionY(), 1e-4);
	}

	@Test
	public void explosionStripsSplitIntoFramesEndedByNull() {
		// each 160x32 strip gives five 32x32 frames; the extra slot stays null
		for (Bitmap[] frames : Explosion.getImages()) {
			assertEquals(6, frames.length);
			assertEquals(32, frames[4].getWidth());
			assertNull(frames[5]);
		}
		Explosion explosion = new Explosion(80, 100);
		for (int frame = 0; frame < 5; frame++) {
			// A last frame time of 0 makes each getFrame call count as due, so each call moves on
			// by one frame.
			explosion.setLastFrameDrawnAt(0);
			assertNotNull(explosion.getFrame());
		}
		explosion.setLastFrameDrawnAt(0);
		// The sixth call reaches the null slot, which marks the explosion as finished.
		assertNull(explosion.getFrame());

		// the sound pans toward the explosion's side
		assertEquals(0.5f, shadowOf(explosion.getSoundPlayer()).getRightVolume(), 0);
		assertEquals(0.5f, shadowOf(new Explosion(320, 100).getSoundPlayer()).getLeftVolume(), 0);

		// a finished explosion is dropped when drawn
		Explosion.reset();
		Explosion.getExplosions().add(explosion);
		GameTest.draw(activity.getGameView());
		assertTrue(Explosion.getExplosions().isEmpty());
		assertFalse(explosion.getSoundPlayer().isPlaying());
	}

	@Test
	public void levelTextSlidesThenFadesThenGameStarts() {
		activity.findViewById(R.id.startButton).performClick();
		View text = activity.findViewById(R.id.level_number);
		assertTrue(text.getAnimation() instanceof TranslateAnimation);
		// At 600 ms the slide has given way to the fade, and play has not yet begun.
		idleFor(600);
		assertTrue(text.getAnimation() instanceof AlphaAnimation);
		assertFalse(Values.isGameRunning());
		// At 2000 ms in all the game is running, and the game view has replaced the content's
		// first child.
		idleFor(1400);
		assertTrue(Values.isGameRunning());
		assertSame(activity.getGameView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void planetKeepsItsProportionsOnTwoScreens() {
		// The planet is 80 high on the 320-wide screen.
		assertEquals(80, GameView.getPlanetHeight());
		Values.setScreenWidth(480);
		Values.setScreenHeight(800);
		// The constructor recomputes the static height from the new screen size: 120 is 80 * 480 /
		// 320, so the height keeps its ratio to the width.
		new GameView(activity);
		assertEquals(120, GameView.getPlanetHeight());
	}
}
