package net.torsano.starfall.objects;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.torsano.starfall.PlanetaryActivity;
import net.torsano.starfall.Scoreboard;
import net.torsano.starfall.Values;

/**
 * Defines the shot object that is fired by the emitter.
 * 
 */
public final class Particle implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	/**
	 * Shared by all shots: one list, one fire timer and one frame bitmap and sound for the whole
	 * game.
	 */
	private static final String TAG = Particle.class.getCanonicalName();
	private static List<Particle> particles = new ArrayList<Particle>(100);
	private static boolean firing = true;
	private static long lastShotAt = System.currentTimeMillis();
	/**
	 * Minimum milliseconds between two shots, compared against lastShotAt in update.
	 */
	private static int rateOfFire = 600;
	private static float baseSpeed = 5;
	private static Bitmap frame;
	private static AssetFileDescriptor soundFile;

	private Bitmap image;
	private float positionX;
	private float positionY;
	private float speedX;
	private float speedY;
	private double rotation;

	/**
	 * @param positionX
	 *            The location along the x-axis.
	 * @param positionY
	 *            The location along the y-axis.
	 * @param speedX
	 *            The horizontal speed and direction of travel.
	 * @param speedY
	 *            The vertical speed of travel.
	 */
	public Particle(float positionX, float positionY, float speedX, float speedY) {
		this.positionX = positionX;
		this.positionY = positionY;
		this.speedX = speedX;
		this.speedY = speedY;
		// Angle from the screen centre to the touch point, measured against the emitter height, in
		// degrees; atan keeps it within -90 to 90.
		this.setRotation(Math.toDegrees(Math.atan((Values.getTouchX() - (Values
				.getScreenWidth() / 2))
				/ Values.getEmitterY())));

		// The shared frame is rotated into a separate bitmap per shot, so initialize must have set
		// frame (and soundFile) before any Particle is built.
		Matrix matrix = new Matrix();
		matrix.postRotate(this.getRotation());
		// Create a newly rotated image
		this.image = Bitmap.createBitmap(Particle.frame, 0, 0, frame.getWidth(),
				frame.getHeight(), matrix, true);

		MediaPlayer soundPlayer = new MediaPlayer();
		try {
			soundPlayer.setOnErrorListener(this);
			soundPlayer.setOnCompletionListener(this);
			soundPlayer.setDataSource(soundFile.getFileDescriptor(),
					soundFile.getStartOffset(), soundFile.getLength());

			// Set the left/right volume based on where the effect occurs

			if (positionX <= (Values.getScreenWidth() / 2)) {
				// closer to the 0 or left side
				float horizontalPosition = positionX
						/ (Values.getScreenWidth() / 2);
				// Left half: left channel stays at 0.2 and the right fades toward the edge; with
				// width 480 and x 120 the right volume is 0.5 * 0.2 = 0.1, and at x 0 it is
				// silent.
				soundPlayer.setVolume(0.2f, horizontalPosition * 0.2f);
			} else {
				// closer to the right side
				float horizontalPosition = (Values.getScreenWidth() / 2)
						/ positionX;
				// Right half mirrors it: with width 480 and x 360 the left volume is 240 / 360 *
				// 0.2, about 0.13.
				soundPlayer.setVolume(horizontalPosition * 0.2f, 0.2f);
			}

			// prepare blocks until the sound is ready; the failures below are logged and the
			// player released, so a shot still exists without its sound.
			soundPlayer.prepare();
			soundPlayer.start();
		} catch (IllegalArgumentException e) {
			Log.e(Particle.TAG, "IllegalArgumentException when trying to play impact.wav because: "
					+ e.getMessage());
			soundPlayer.release();
		} catch (IllegalStateException e) {
			Log.e(Particle.TAG, "IllegalStateException when trying to play impact.wav because: "
					+ e.getMessage());
			soundPlayer.release();
		} catch (IOException e) {
			Log.e(Particle.TAG, "IOException when trying to play impact.wav because: "
					+ e.getMessage());
			soundPlayer.release();
		}
	}

	/**
	 * @return The base speed of the particle.
	 */
	public static float getBaseSpeed() {
		return Particle.baseSpeed;
	}

	/**
	 * @return The bitmap used for each shot.
	 */
	public static Bitmap getFrame() {
		return Particle.frame;
	}

	/**
	 * @return The time when the last particle was fired.
	 */
	public static long getLastShotAt() {
		return Particle.lastShotAt;
	}

	/**
	 * @return The time between each shot.
	 */
	public static int getRateOfFire() {
		return Particle.rateOfFire;
	}

	/**
	 * @return All particles that have been fired.
	 */
	public static List<Particle> getParticles() {
		return Particle.particles;
	}

	/**
	 * Get the resources from the Android assets folder that will be used in the
	 * current game.
	 * 
	 * @param context
	 *            The context used to open the assets.
	 */
	public static void initialize(Context context) {
		// Firing stays off until GameView.startGame turns it on; the list is replaced, not
		// cleared.
		setFiring(false);
		setParticles(new ArrayList<Particle>(100));
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decode at the asset's own pixel size, without density scaling, so the resize below alone
		// sets the size.
		opt.inScaled = false;
		try {
			InputStream filestream = context.getAssets().open("shot.png");
			setFrame(BitmapFactory.decodeStream(filestream, null, opt));
			filestream.close();
		} catch (IOException e) {
			Log.w(TAG, "Unable to open shot.png becuase" + e.getMessage());
		}

		// Scaled to the screen size divided by Values.getScale(); for example 480x800 with scale
		// 20 gives 24x40.
		setFrame(Bitmap.createScaledBitmap(getFrame(), (Values.getScreenWidth()
				/ Values.getScale()), (Values.getScreenHeight() / Values
				.getScale()), true));

		try {
			// Get the sound file for when we shoot
			soundFile = context.getAssets().openFd("shot.wav");
		} catch (IOException e) {
			Log.w(TAG, "Unable to open shot.wav becuase" + e.getMessage());
		}
	}

	/**
	 * @return Whether the emitter is firing or not.
	 */
	public static boolean isFiring() {
		return firing;
	}

	/**
	 * @param baseSpeed
	 *            The speed of the particle.
	 */
	public static void setBaseSpeed(float baseSpeed) {
		Particle.baseSpeed = baseSpeed;
	}

	/**
	 * @param newFiring
	 *            Whether the emitter is firing or not.
	 */
	public static void setFiring(boolean newFiring) {
		firing = newFiring;
	}

	/**
	 * @param frame
	 *            The bitmap used for each shot.
	 */
	public static void setFrame(Bitmap frame) {
		Particle.frame = frame;
	}

	/**
	 * @param lastShotAt
	 *            The time when the last particle was fired.
	 */
	public static void setLastShotAt(long lastShotAt) {
		Particle.lastShotAt = lastShotAt;
	}

	/**
	 * @param newRate
	 *            The time between each shot.
	 */
	public static void setRateOfFire(int newRate) {
		Particle.rateOfFire = newRate;
	}

	/**
	 * @param newParticles
	 *            The list of particles to update.
	 */
	public static void setParticles(List<Particle> newParticles) {
		Particle.particles = newParticles;
	}

	/**
	 * Updates the particles emitted by the emitter.
	 * 
	 * @param activity
	 *            The PlanetaryActivity context.
	 * @param elapsedTime
	 *            The time in milliseconds since the last update.
	 */
	public static void update(PlanetaryActivity activity, long elapsedTime) {
		// A shot needs firing on, at least rateOfFire ms since the last one, and a running game.
		if (firing
				&& ((System.currentTimeMillis() - lastShotAt) >= rateOfFire)
				&& (Values.isGameRunning())) {
			float speedX = ((Values.getScreenWidth() / 2) - Values.getTouchX())
					/ (Values.getCircleCenterY() - Values.getEmitterY())
					* baseSpeed;

			// New shots start at the touch x and the emitter height, moving upward at baseSpeed.
			particles.add(new Particle(Values.getTouchX(), Values
					.getEmitterY(), speedX, baseSpeed));
			lastShotAt = System.currentTimeMillis();
		}

		Iterator<Particle> iterator = particles.iterator();

		// Iterator removal keeps the list valid while shots are dropped; the loop also ends as
		// soon as the game stops running.
		while (iterator.hasNext() && Values.isGameRunning()) {
			Particle particle = iterator.next();
			// Steps of 15 ms, fractions kept: 30 ms gives 2 and 20 ms about 1.33. The blend below
			// works out to position - steps * speed.
			float steps = (float) elapsedTime / Updater.MS_PER_STEP; // smoothing
			float positionX = particle.positionX - particle.speedX;
			positionX = positionX * steps + particle.positionX
					* (1 - steps);
			float positionY = particle.positionY - particle.speedY;
			positionY = positionY * steps + particle.positionY
					* (1 - steps);

			// Determine if the particle has hit a target
			boolean hit = Enemy.getHit(activity, particle);

			// if the particle has gone offscreen or hit a target, then we remove it
			if (positionX > Values.getScreenWidth() || positionX <= 0
					|| positionY > Values.getScreenHeight()
					|| positionY < 0 || hit) {
				iterator.remove();

				Scoreboard.checkForAchievement(activity, hit);
				Scoreboard.setLastOffScreen(System.currentTimeMillis());
			} else {
				// Only shots that survive get the new position.
				particle.positionX = positionX;
				particle.positionY = positionY;
			}
		}
	}

	/**
	 * @return The rendered bitmap image for the rotated player particle.
	 */
	public Bitmap getImage() {
		return this.image;
	}

	/**
	 * @return The particles position along the x-axis.
	 */
	public float getPositionX() {
		return this.positionX;
	}

	/**
	 * @return The particles position along the y-axis.
	 */
	public float getPositionY() {
		return this.positionY;
	}

	/**
	 * @return The particles rotational degree.
	 */
	public float getRotation() {
		return (float) this.rotation;
	}

	/**
	 * @return The particles horizontal speed and direction.
	 */
	public float getSpeedX() {
		return this.speedX;
	}

	/**
	 * @return The particles vertical speed.
	 */
	public float getSpeedY() {
		return this.speedY;
	}

	/**
	 * Release the player once the shot's sound has played.
	 * 
	 * @param mp
	 *            The MediaPlayer instance
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}

	/**
	 * Handle an errors with playing sound.
	 * 
	 * @param mp
	 *            The MediaPlayer instance
	 * @param what
	 *            Determines the type of error that occurred
	 * @param extra
	 *            More information about the error (is OS-dependent)
	 * @return Whether you handled the error or not. If true, the
	 *         OnCompletionListener will not be called.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The failed player is released here and not used again.
		mp.release();
		return false;
	}

	/**
	 * @param newImage
	 *            The rendered bitmap image for the rotated player particle.
	 */
	public void setImage(Bitmap newImage) {
		this.image = newImage;
	}

	/**
	 * @param newPositionX
	 *            The particles position along the x-axis.
	 */
	public void setPositionX(float newPositionX) {
		this.positionX = newPositionX;
	}

	/**
	 * @param newPositionY
	 *            The particles position along the y-axis.
	 */
	public void setPositionY(float newPositionY) {
		this.positionY = newPositionY;
	}

	/**
	 * @param rotation
	 *            The particles rotational degree.
	 */
	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	/**
	 * @param newSpeedX
	 *            The particles horizontal speed and direction.
	 */
	public void setSpeedX(float newSpeedX) {
		this.speedX = newSpeedX;
	}

	/**
	 * @param newSpeedY
	 *            The particles vertical speed.
	 */
	public void setSpeedY(float newSpeedY) {
		this.speedY = newSpeedY;
	}
}
