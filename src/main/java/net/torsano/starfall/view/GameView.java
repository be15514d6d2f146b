package net.torsano.starfall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.torsano.starfall.PlanetaryActivity;
import net.torsano.starfall.R;
import net.torsano.starfall.Scoreboard;
import net.torsano.starfall.Values;
import net.torsano.starfall.objects.Enemy;
import net.torsano.starfall.objects.Explosion;
import net.torsano.starfall.objects.Particle;
import net.torsano.starfall.objects.UpdateHandler;
import net.torsano.starfall.objects.Updater;

/**
 * Begins the entire game and runs the core mechanics of the game until it ends.
 * 
 */
public class GameView extends View {
	private static final String TAG = GameView.class.getName();
	private static transient UpdateHandler handler;
	private static transient Thread refreshThread;
	private static transient Updater updater;
	private static transient Bitmap planetImage;
	private static transient Bitmap platformImage;
	private static transient Bitmap doomImage;
	/**
	 * Paints and images are static and shared; each new GameView sets them again.
	 */
	private static transient Paint scorePaint = new Paint();
	private static transient Paint timePaint = new Paint();
	private static transient Paint ringPaint = new Paint();
	private static transient Matrix matrix = new Matrix();

	private final transient String timeText;
	private final transient String scoreText;

	/**
	 * @param context
	 *            The PlanetaryActivity context.
	 */
	public GameView(Context context) {
		super(context);
		this.setBackgroundResource(R.drawable.starfield);

		this.timeText = context.getString(R.string.time);
		this.scoreText = context.getString(R.string.score);

		GameView.scorePaint.setARGB(255, 255, 255, 255);
		// Text size scales with screen height, about 1/45 of it.
		GameView.scorePaint.setTextSize(Values.getScreenHeight() / 45);
		GameView.scorePaint.setTextAlign(Paint.Align.RIGHT);
		GameView.scorePaint.setTextSkewX(-0.25f);
		GameView.scorePaint.setAntiAlias(true);

		GameView.timePaint.setARGB(255, 255, 255, 255);
		GameView.timePaint.setTextSize(Values.getScreenHeight() / 45);
		GameView.timePaint.setTextAlign(Paint.Align.LEFT);
		GameView.timePaint.setTextSkewX(-0.25f);
		GameView.timePaint.setAntiAlias(true);

		GameView.ringPaint.setARGB(255, 51, 181, 229);
		GameView.ringPaint.setAntiAlias(true);
		GameView.ringPaint.setStyle(Paint.Style.STROKE);
		GameView.ringPaint.setStrokeWidth(5);

		this.setPlanetImage(context);
		this.setDoomImage(context);
		this.setPlatformImage(context);
	}

	/**
	 * Get the asset for what the planet should look like in an unhurt state.
	 * 
	 * @param context
	 *            The PlanetaryActivity context.
	 */
	private void setPlanetImage(Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		try {
			InputStream filestream = context.getAssets().open("planet_fine.png");
			GameView.planetImage = BitmapFactory.decodeStream(filestream, null, opt);
			// Ratio of image width to screen width; the height below is divided by it and then
			// doubled, which keeps the image's proportions.
			float scaleFactor = GameView.planetImage.getWidth() / (float) Values.getScreenWidth();

			// Width becomes twice the screen; a 960x300 image on a 480-wide screen gives factor 2
			// and a 960x300 result.
			GameView.planetImage = Bitmap.createScaledBitmap(GameView.planetImage,
					Values.getScreenWidth() * 2, (int) (GameView.planetImage.getHeight()
							/ scaleFactor) * 2, true);

			filestream.close();
		} catch (IOException e) {
			Log.w(GameView.TAG, "Unable to open planet_fine.png becuase" + e.getMessage());
		}
	}

	/**
	 * Get the asset for what the planet should look like in a crunched state.
	 * 
	 * @param context
	 *            The PlanetaryActivity context.
	 */
	private void setDoomImage(Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		try {
			InputStream filestream = context.getAssets().open("planet_doom.png");
			GameView.doomImage = BitmapFactory.decodeStream(filestream, null, opt);

			float scaleFactor = GameView.doomImage.getWidth() / (float) Values.getScreenWidth();

			GameView.doomImage = Bitmap.createScaledBitmap(GameView.doomImage,
					Values.getScreenWidth() * 2, (int) (GameView.doomImage.getHeight()
							/ scaleFactor) * 2, true);

			filestream.close();
		} catch (IOException e) {
			Log.w(GameView.TAG, "Unable to open planet_doom.png becuase" + e.getMessage());
		}
	}

	/**
	 * Get the asset for the player's platform.
	 * 
	 * @param context
	 *            The PlanetaryActivity context.
	 */
	private void setPlatformImage(Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		try {
			// Square size is width divided by a quarter of the scale; width 480 with scale 20
			// gives 480 / 5 = 96.
			int size = Values.getScreenWidth() / (Values.getScale() / 4);
			InputStream filestream = context.getAssets().open("platform.png");
			GameView.platformImage = BitmapFactory.decodeStream(filestream, null, opt);
			GameView.platformImage = Bitmap.createScaledBitmap(GameView.platformImage,
					size, size, true);
			filestream.close();
		} catch (IOException e) {
			Log.w(GameView.TAG, "Unable to open planet_doom.png becuase" + e.getMessage());
		}
	}

	/**
	 * @return The current height of the planet (height of the image).
	 */
	public static int getPlanetHeight() {
		return GameView.planetImage.getHeight();
	}

	/**
	 * Marks the game as over and stops the emitter.
	 */
	public void gameOver() {
		// The update thread keeps running; UpdateHandler skips its ticks once the game is not
		// running.
		Values.setGameRunning(false);
		Particle.setFiring(false);
		Values.setGameOver(true);
	}

	/**
	 * Main draw function called to render the game's gameplay imagery.
	 * 
	 * @param canvas
	 *            The Canvas instance where the draw operations will happen.
	 */
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// Draw the planet image at the bottom of the screen
		if (Values.isGameOver()) {
			// The planet image is twice the screen width, so offsetting it by half a screen
			// centres it; its bottom sits on the bottom of the screen.
			canvas.drawBitmap(GameView.doomImage, -(Values.getScreenWidth() / 2),
					Values.getScreenHeight() - GameView.doomImage.getHeight(), null);
		} else {
			canvas.drawBitmap(GameView.planetImage, -(Values.getScreenWidth() / 2),
					Values.getScreenHeight() - GameView.planetImage.getHeight(), null);
		}

		// Draw running explosions and remove finished ones
		List<Explosion> explosions = Explosion.getExplosions();
		for (int idx = 0; idx < explosions.size(); idx++) {
			Explosion explosion = explosions.get(idx);
			Bitmap image = explosion.getFrame();
			if (image == null) {
				// A null frame marks a finished explosion; its sound player is stopped and
				// released when it is removed.
				explosion = explosions.remove(idx--);
				MediaPlayer player = explosion.getSoundPlayer();
				try {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
				} catch (IllegalStateException e) {
					// the player is in an invalid state; nothing to release
				}
			} else {
				canvas.drawBitmap(image,
						(explosion.getPositionX() - (image.getWidth() / 2)),
						(explosion.getPositionY() - (image.getWidth() / 2)), null);
			}
		}

		if (Values.isGameRunning()) {
			List<Particle> particles = Particle.getParticles();
			for (int idx = 0; idx < particles.size(); idx++) {
				Particle particle = particles.get(idx);
				Bitmap image = particle.getImage();
				canvas.drawBitmap(image,
						(particle.getPositionX() - (image.getWidth() / 2)),
						(particle.getPositionY() - (image.getWidth() / 2)), null);
			}
		}

		if (Values.isGameRunning()) {
			List<Enemy> targets = Enemy.getEnemies();

			for (int idx = 0; idx < targets.size(); idx++) {
				Enemy target = targets.get(idx);
				Bitmap image = target.getFrame();
				if (image != null) {
					canvas.drawBitmap(image,
							(target.getPositionX() - (image.getWidth() / 2)),
							(target.getPositionY() - (image.getHeight() / 2)), null);
				}
			}
		}

		// Draw the score and time onto the View
		canvas.drawText(this.scoreText + Scoreboard.getScore(), this.getWidth() - 5, 30, GameView.scorePaint);

		// Determine the time elapsed since the beginning of the game
		long timeToUpdate = (System.currentTimeMillis() - Values.getGameStartTime()) / 1000L;
		canvas.drawText(this.timeText + timeToUpdate, 5, 30, GameView.timePaint);

		// Rotate the player's platform towards the aim
		float rotation = (float) Math
				.toDegrees(Math.atan((Values.getTouchX() - (Values.getScreenWidth() / 2))
						/ Values.getEmitterY()));

		// The shared matrix is rotated for this frame and turned back at the end, so rotations do
		// not pile up across frames.
		GameView.matrix.postRotate(rotation);

		// Create a newly rotated image
		Bitmap rotatedFrame = Bitmap.createBitmap(GameView.platformImage, 0, 0,
				GameView.platformImage.getWidth(), GameView.platformImage.getHeight(), GameView.matrix, true);

		// Centred on the touch x, top edge at the emitter height.
		canvas.drawBitmap(rotatedFrame, (Values.getTouchX() - (rotatedFrame.getWidth() / 2)),
				Values.getEmitterY(), null);

		GameView.matrix.postRotate(-rotation);
	}

	/**
	 * Begins the game level and generates targets for the player to shoot.
	 * 
	 * @param activity
	 *            The PlanetaryActivity context.
	 */
	public void startGame(PlanetaryActivity activity) {
		PlanetaryActivity.setCurrentScreen(PlanetaryActivity.GAME);

		// The game view must be on screen before ticks start redrawing it.
		activity.setContentView(activity.getGameView());

		// Set up the update handler
		GameView.setUpdateHandler(new UpdateHandler(activity));

		// Start the engine timer
		GameView.setUpdater(new Updater(GameView.handler));
		GameView.setRefreshThread(new Thread(GameView.updater));
		GameView.refreshThread.start();

		// Reset the managers
		Explosion.reset();
		Enemy.reset();
		List<Particle> particles = Particle.getParticles();
		// Cleared in place; the list object from initialize stays in use.
		particles.clear();

		// Reset the particle system and scoreboard
		Particle.setFiring(true);
		Scoreboard.setScore(0);
		Scoreboard.setHitCount(0);
		Scoreboard.setLastHitTime(0);
		Scoreboard.setMaxSurvivalSeconds(0);
		Values.setGameRunning(true);
		Values.setGameOver(false);
		Values.setGameStartTime(System.currentTimeMillis());
	}

	/**
	 * Stops the game, the emitter and the update thread.
	 */
	public void stopGame() {
		Values.setGameRunning(false);
		Particle.setFiring(false);
		if (GameView.refreshThread != null) {
			// The interrupt ends the Updater loop; ticks already queued are ignored by
			// UpdateHandler because the game is no longer running.
			GameView.refreshThread.interrupt();
		}
		GameView.setRefreshThread(null);
		GameView.setUpdater(null);
		GameView.setUpdateHandler(null);
	}

	/**
	 * @param newThread
	 *            Sets the current thread.
	 */
	private static void setRefreshThread(Thread newThread) {
		GameView.refreshThread = newThread;
	}

	/**
	 * @param newUpdater
	 *            Sets the current updater instance.
	 */
	private static void setUpdater(Updater newUpdater) {
		GameView.updater = newUpdater;
	}

	/**
	 * @param newHandler
	 *            Sets the current handler.
	 */
	private static void setUpdateHandler(UpdateHandler newHandler) {
		GameView.handler = newHandler;
	}
}
