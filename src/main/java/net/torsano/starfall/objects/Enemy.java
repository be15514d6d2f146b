package net.torsano.starfall.objects;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.torsano.starfall.PlanetaryActivity;
import net.torsano.starfall.Scoreboard;
import net.torsano.starfall.Values;
import net.torsano.starfall.view.GameOverDialog;
import net.torsano.starfall.view.GameView;

/**
 * A falling shower. Static members hold the shared frames, the live list and the difficulty that
 * rises with each hit. Instances hold position, radius and speed.
 */
public class Enemy {

	// ---------------------------------
	// constants
	// ---------------------------------

	/**
	 * the milliseconds to wait between frames of the shower animation.
	 */
	private static final int FRAME_DELAY = 45;

	/**
	 * the shortest time in milliseconds between spawning showers. This ensures there is an upper limit
	 * on how hard it gets to hit showers in the game.
	 */
	private static final int MINIMUM_SPAWN_RATE = 500;

	// ---------------------------------
	// fields and properties
	// ---------------------------------

	/**
	 * dialog box used to display the score and options when the player crashes.
	 */
	private static GameOverDialog dialog;

	/**
	 * a random number generator used for anything that is procedurally generated.
	 */
	private static final Random RANDOMIZER = new Random();

	/**
	 * the name of this class used for logging.
	 */
	private static final String TAG = Enemy.class.getCanonicalName();

	/**
	 * the speed given to new showers. The higher this number, the faster showers move.
	 */
	private static float baseSpeed = 1;

	/**
	 * the collection of shower objects.
	 */
	private static List<Enemy> enemies = new ArrayList<Enemy>(10);

	/**
	 * the images used to draw the shower objects; each element is one frame of the animation.
	 */
	private static Bitmap[] frames = new Bitmap[30];

	/**
	 * the system time in milliseconds when the last shower was spawned. This is used to determine when
	 * to spawn a new shower.
	 */
	private static long lastSpawnTime = System.currentTimeMillis();

	/**
	 * the minimum time in milliseconds between spawning showers. This value is used to determine the
	 * frequency of new showers.
	 */
	private static int spawnRate = 2000;

	// ---------------------------------
	// fields
	// ---------------------------------

	/**
	 * the current frame in the shower's animation.
	 */
	private int currentFrame = RANDOMIZER.nextInt(frames.length - 1);

	/**
	 * the last time the animation of this shower was updated.
	 */
	private transient long lastFrameDrawnAt;

	/**
	 * the horizontal position of the center of the shower relative to the player's screen.
	 */
	private float positionX;

	/**
	 * the vertical position of the center of the shower relative to the player's screen.
	 */
	private float positionY;

	/**
	 * the radius of the shower object. This is used for collision detection.
	 */
	private float radius;

	/**
	 * the speed of the shower. The higher the number, the faster the shower falls.
	 */
	private float speed;

	// ---------------------------------
	// constructors
	// ---------------------------------

	/**
	 * Creates a new instance of the Enemy class.
	 * 
	 * @param x the horizontal position of the center of the shower relative to the player's screen.
	 * @param y the vertical position of the center of the shower relative to the player's screen.
	 * @param rad the radius of the shower object.
	 */
	public Enemy(final float x, final float y, final float rad) {
		positionX = x;
		positionY = y;
		radius = rad;
		speed = baseSpeed;
	}

	// ---------------------------------
	// static methods
	// ---------------------------------

	/**
	 * Dismisses the game over dialog.
	 */
	public static void dismiss() {
		// The dialog exists only after a game over, hence the null check.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Determines the distance between a shower and a point.
	 * 
	 * @param current the shower to measure from.
	 * @param targetX the horizontal position of the point.
	 * @param targetY the vertical position of the point.
	 * @return the distance between the shower's center and the point.
	 */
	public static double distance(final Enemy current, final float targetX, final float targetY) {
		// Euclidean distance from the shower's center to the point.
		return Math.sqrt(Math.pow(current.positionX - targetX, 2) + Math.pow(current.positionY - targetY, 2));
	}

	/**
	 * Gets the baseSpeed property.
	 * 
	 * @return the speed given to new showers. The higher this number, the faster showers move.
	 */
	public static float getBaseSpeed() {
		return Enemy.baseSpeed;
	}

	/**
	 * Gets the enemies property.
	 * 
	 * @return the collection of enemy objects.
	 */
	public static List<Enemy> getEnemies() {
		return Enemy.enemies;
	}

	/**
	 * Checks whether the bullet shot from the player's finger hit any shower objects and handles
	 * collisions with the showers if so.
	 * 
	 * @param context the PlanetaryActivity calling this method. This is used to check for achievements.
	 * @param shot the bullet fired from the player's finger.
	 * @return true if the shot hit a shower or false otherwise.
	 */
	public static boolean getHit(final PlanetaryActivity context, final Particle shot) {
		// Each hit adds 0.15 to baseSpeed, so ten hits from 1 give about 2.5. Only showers created
		// afterwards take the new speed, because existing ones keep the value copied in their
		// constructor. spawnRate drops in steps of 10 from 2000, reaches exactly 500 after 150
		// hits and then stops.
		boolean returnVal = false;
		// iterate through showers to check if the shot hit any of them
		Iterator<Enemy> itr = Enemy.enemies.iterator();
		while (itr.hasNext()) {
			Enemy current = itr.next();
			double distance = Enemy.distance(current, shot.getPositionX(), shot.getPositionY());
			// if the shot is within the radius of a shower then kill the shower and keep the score.
			if (distance <= current.radius) {
				// launch an explosion to destroy the shower.
				List<Explosion> explosions = Explosion.getExplosions();
				explosions.add(new Explosion(current.positionX, current.positionY));
				// increase the player's score by how close to the center of the shower the player hit,
				// multiplied by the current base speed.
				long points = (long) (Math.abs(current.radius - distance) * Enemy.baseSpeed);
				// points is (radius - distance) times baseSpeed, truncated. A hit 4 px from the
				// center of a 16 px shower at baseSpeed 1.3 gives 12 * 1.3 = 15.6, so 15 points.
				// Order below matters: hitCount rises before the achievement check so the
				// exact-count tiers see the new value.
				// lastHitTime still holds the previous hit during that check, which the Twofer gap
				// needs.
				Scoreboard.setScore(Scoreboard.getScore() + points);
				// increase the total number of hits.
				Scoreboard.setHitCount(Scoreboard.getHitCount() + 1);
				// check this shower, this hit count and any other qualifying criteria to unlock any
				// achievements relating to showers.
				Scoreboard.checkForAchievement(context, current);
				// record the hit time so that a following hit can qualify for the 'Twofer' achievement.
				Scoreboard.setLastHitTime(System.currentTimeMillis());
				// remove the shower from the shower list to end the animation
				itr.remove();
				// increase the speed of all future showers to make it progressively more difficult over
				// time.
				Enemy.baseSpeed += .15;
				// only shorten the time between showers while it's above the minimum
				if (Enemy.spawnRate > Enemy.MINIMUM_SPAWN_RATE) {
					// decrease the minimum time between showers to make it progressively more
					// difficult over time.
					Enemy.spawnRate -= 10;
				}
				returnVal = true;
				// Stop at the first shower hit, so one shot destroys at most one shower.
				break;
			}
		}
		return returnVal;
	}

	/**
	 * Gets the lastSpawnTime property.
	 * 
	 * @return the system time in milliseconds when the last shower was spawned. This is used to
	 *         determine when to spawn a new shower.
	 */
	public static long getLastSpawnTime() {
		return Enemy.lastSpawnTime;
	}

	/**
	 * Gets the spawnRate property.
	 * 
	 * @return the minimum time in milliseconds between spawning showers.
	 */
	public static int getSpawnRate() {
		return Enemy.spawnRate;
	}

	/**
	 * Initializes the shower animations for use by all showers.
	 * 
	 * @param context app context to get the image asset.
	 */
	public static void initialize(final Context context) {
		// load the shower frames into the star bitmap array for animation
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inScaled false stops density scaling during decode. Every frame is then resized to 72 x
		// 72 whatever the source size.
		opt.inScaled = false;
		for (int frameIndex = 0; frameIndex < Enemy.frames.length; frameIndex++) {
			try {
				AssetManager manager = context.getAssets();
				InputStream stream = manager.open("star/star" + frameIndex + ".png");
				Bitmap image = BitmapFactory.decodeStream(stream, null, opt);
				Enemy.frames[frameIndex] = Bitmap.createScaledBitmap(image, 72, 72, true);
				stream.close();
			} catch (IOException e) {
				// A frame that fails to load leaves its slot null, and getFrame can later return
				// that null.
				Log.w(Enemy.TAG, "failed to open star/star" + frameIndex + ".png because: " + e.getMessage());
			}
		}
	}

	/**
	 * Resets all static fields to the starting values at the time the player starts a game.
	 */
	public static void reset() {
		// Clears showers, speed and spawn interval. lastSpawnTime is left as it is.
		Enemy.enemies.clear();
		Enemy.baseSpeed = 1;
		Enemy.spawnRate = 2000;
	}

	/**
	 * Sets the baseSpeed property.
	 * 
	 * @param speedValue the speed given to new showers. The higher this number, the faster showers
	 *            move.
	 */
	public static void setBaseSpeed(final float speedValue) {
		Enemy.baseSpeed = speedValue;
	}

	/**
	 * Sets the enemies property.
	 * 
	 * @param enemiesValue the collection of enemy objects.
	 */
	public static void setEnemies(final List<Enemy> enemiesValue) {
		Enemy.enemies = enemiesValue;
	}

	/**
	 * Sets the lastSpawnTime property.
	 * 
	 * @param lastSpawnTimeValue the system time in milliseconds when the last shower was spawned. This
	 *            is used to determine when to spawn a new shower.
	 */
	public static void setLastSpawnTime(final long lastSpawnTimeValue) {
		Enemy.lastSpawnTime = lastSpawnTimeValue;
	}

	/**
	 * Sets the spawnRate property.
	 * 
	 * @param spawnRateValue the minimum time in milliseconds between spawning showers.
	 */
	public static void setSpawnRate(final int spawnRateValue) {
		Enemy.spawnRate = spawnRateValue;
	}

	/**
	 * Shows a game over dialog box for the player.
	 * 
	 * @param activity the activity on which to show the dialog.
	 */
	private static void initGameOver(final PlanetaryActivity activity) {
		// Each game over creates a new dialog, and dismiss acts only on the latest one.
		Enemy.dialog = new GameOverDialog(activity);
		Enemy.dialog.show();
	}

	/**
	 * Creates any new falling objects and animates all existing ones.
	 * 
	 * @param activity activity passed to initGameOver to display an ending dialog box.
	 * @param elapsedTime the time elapsed since the last update. Used to keep the animation smooth.
	 */
	public static void update(final PlanetaryActivity activity, final int elapsedTime) {
		// create a new shower nearly at random based on a minimum amount of time
		if (System.currentTimeMillis() - Enemy.lastSpawnTime >= Enemy.spawnRate && Values.isGameRunning()) {
			// get the radius to keep it consistent from multiple creations.
			int size = Values.getScreenWidth() / (Values.getScale() / 2);
			// randomly choose a place to put the shower between the boundaries.
			// The radius is screen width divided by half the scale, e.g. 720 / (40 / 2) = 36. x is
			// then clamped to [size, width - size] so the shower starts fully inside the side
			// edges. nextInt needs a positive screen width.
			int xPosition = Enemy.RANDOMIZER.nextInt(Values.getScreenWidth());
			if (xPosition < size) {
				xPosition = size;
			} else if (xPosition > Values.getScreenWidth() - size) {
				xPosition = Values.getScreenWidth() - size;
			}
			// New showers start at y 0 with the current baseSpeed. Resetting lastSpawnTime
			// restarts the spawnRate wait.
			Enemy.enemies.add(new Enemy(xPosition, 0, size));
			Enemy.lastSpawnTime = System.currentTimeMillis();
		}
		// update falling objects with smooth animation between position updates
		Iterator<Enemy> itr = Enemy.enemies.iterator();
		// isGameRunning is tested on every step, so the loop stops once the game is no longer
		// running.
		while (itr.hasNext() && Values.isGameRunning()) {
			Enemy enemy = itr.next();
			float steps = (float) elapsedTime / Updater.MS_PER_STEP;
			// Simplifies to positionY + speed * steps. An elapsedTime of 30 gives a
			// factor of 2, so the shower moves two speeds this update. A next position below the
			// top of the planet counts as landing and ends the game.
			float updatedLocation = (enemy.positionY + enemy.getSpeed()) * steps + enemy.positionY * (1 - steps);
			// check whether the shower landed on the ground
			if (updatedLocation > Values.getScreenHeight() - GameView.getPlanetHeight()) {
				// if so, keep the elapsed game time in seconds.
				Values.setElapsedTime((System.currentTimeMillis() - Values.getGameStartTime()) / 1000);
				// provide an explosion where the shower landed for visual effect/notification.
				Explosion.getExplosions().add(new Explosion(enemy.positionX, enemy.positionY));
				// check for the survival seconds achievement
				Scoreboard.checkForAchievement(activity);
				// update the leaderboard with the player's new score.
				Scoreboard.updateHighScores(activity);
				GameView gameView = activity.getGameView();
				gameView.gameOver();
				// play a sound to let the player know they've crashed and it's game over
				try {
					AssetFileDescriptor afd = activity.getAssets().openFd("impact.mp3");
					MediaPlayer soundPlayer = new MediaPlayer();
					soundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					// release the player once the impact sound has played.
					soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(final MediaPlayer player) {
							player.release();
						}
					});
					soundPlayer.prepare();
					soundPlayer.setVolume(0.8f, 0.8f);
					soundPlayer.start();
				} catch (IOException e) {
					Log.e(Enemy.TAG, "IOException when trying to play impact.mp3 because: " + e.getMessage());
				}
				// initialize a dialog to display to the player upon crashing.
				Enemy.initGameOver(activity);
			} else {
				// move the falling object down to its updated location.
				enemy.setPositionY(updatedLocation);
			}
		}
	}

	// ---------------------------------
	// getter/setter definitions
	// ---------------------------------

	public int getCurrentFrame() {
		return currentFrame;
	}

	/**
	 * Gets the frame bitmap for this specific shower.
	 * 
	 * @return the frame bitmap for this specific shower.
	 */
	public Bitmap getFrame() {
		// go to the next frame in the shower animation.
		if ((System.currentTimeMillis() - lastFrameDrawnAt) >= Enemy.FRAME_DELAY) {
			// lastFrameDrawnAt starts at 0, so the first call always advances. The wrap at
			// frames.length - 1 keeps indices within 0 to 28, matching the random start in the
			// field initializer.
			currentFrame++;
			// reset to the first frame when the animation is complete.
			if (currentFrame >= (frames.length - 1)) {
				currentFrame = 0;
			}
			lastFrameDrawnAt = System.currentTimeMillis();
		}
		return Enemy.frames[currentFrame];
	}

	public float getPositionX() {
		return positionX;
	}

	public float getPositionY() {
		return positionY;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public void setCurrentFrame(int frameIndex) {
		currentFrame = frameIndex;
	}

	public void setPositionX(float x) {
		positionX = x;
	}

	public void setPositionY(float y) {
		positionY = y;
	}

	public void setRadius(float rad) {
		radius = rad;
	}

	public void setSpeed(float s) {
		speed = s;
	}
}
