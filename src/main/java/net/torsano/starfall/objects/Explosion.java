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
import java.util.List;
import java.util.Random;

import net.torsano.starfall.Values;

/**
 * A short explosion animation with a panned sound. initialize must run first, since the
 * constructor reads soundFile and getFrame reads images.
 */
public class Explosion implements MediaPlayer.OnErrorListener {

	// ---------------------------------
	// constants
	// ---------------------------------

	/**
	 * the milliseconds to wait between frames of the explosion animation.
	 */
	private static final int FRAME_DELAY = 45;

	// ---------------------------------
	// fields and properties
	// ---------------------------------

	/**
	 * the sound clip played when an explosion is created.
	 */
	private static AssetFileDescriptor soundFile;

	/**
	 * a random number generator used for anything that is procedurally generated.
	 */
	private static final Random RANDOMIZER = new Random();

	/**
	 * the name of this class used for logging.
	 */
	private static final String TAG = Explosion.class.getCanonicalName();

	/**
	 * a collection of arrays containing the image frames to draw for each different explosion.
	 */
	private static List<Bitmap[]> images = new ArrayList<Bitmap[]>(10);

	/**
	 * collection of all explosion objects. When a shower is hit, an explosion is added to this
	 * collection.
	 */
	private static List<Explosion> explosions = new ArrayList<Explosion>(10);

	// ---------------------------------
	// fields
	// ---------------------------------

	/**
	 * the index of the current frame of this explosion's animation.
	 */
	private int currentFrame;

	/**
	 * the index of which image within the images collection this explosion uses.
	 */
	private int imageIndex;

	/**
	 * the last time this explosion's animation advanced to a new frame.
	 */
	private long lastFrameDrawnAt;

	/**
	 * the horizontal position of the point on the screen at which the explosion is centered.
	 */
	private float positionX;

	/**
	 * the vertical position of the point on the screen at which the explosion is centered.
	 */
	private float positionY;

	/**
	 * the player used to play this explosion's sound.
	 */
	private MediaPlayer soundPlayer;

	// ---------------------------------
	// constructors
	// ---------------------------------

	/**
	 * Creates a new instance of a Explosion object with a random image assigned and an animation
	 * starting before the first frame.
	 * 
	 * @param x the horizontal position of the point on the screen at which the explosion is centered.
	 * @param y the vertical position of the point on the screen at which the explosion is centered.
	 */
	public Explosion(final float x, final float y) {
		positionX = x;
		positionY = y;
		// Starts before the first frame. lastFrameDrawnAt is 0, so the first getFrame call
		// advances to 0 and draws frame 0.
		currentFrame = -1;
		// select a random image index to use.
		imageIndex = Explosion.RANDOMIZER.nextInt(Explosion.images.size());
		// start the explosion sound
		try {
			soundPlayer = new MediaPlayer();
			soundPlayer.setOnErrorListener(this);
			soundPlayer.setDataSource(Explosion.soundFile.getFileDescriptor(), Explosion.soundFile.getStartOffset(), Explosion.soundFile.getLength());
			// if the explosion happens on the left half, then sound out of the left speaker favoring the
			// left side more as the explosion moves towards the left edge of the screen.
			if (positionX <= Values.getScreenWidth() / 2) {
				// Left half: the left channel plays at full volume and the right is scaled by
				// distance from the left edge. On a 1000 px screen, x 250 gives 250 / 500 = 0.5 on
				// the right, and x 0 silences the right channel.
				float factor = positionX / (Values.getScreenWidth() / 2);
				soundPlayer.setVolume(1.0f, factor);
			} else {
				// if the explosion happens on the right half, then sound out of the right speaker favoring
				// the right side more as the explosion moves towards the right edge of the screen.
				float factor = (Values.getScreenWidth() / 2) / positionX;
				// Right half: x is above half the width here, so the divisor is positive. At the
				// right edge of a 1000 px screen, 500 / 1000 gives 0.5 on the left.
				soundPlayer.setVolume(factor, 1.0f);
			}
			soundPlayer.prepare();
			soundPlayer.start();
		} catch (IllegalArgumentException e) {
			Log.e(Explosion.TAG, "IllegalArgumentException trying to play an explosion sound.");
		} catch (IllegalStateException e) {
			Log.e(Explosion.TAG, "IllegalStateException trying to play an explosion sound.");
		} catch (IOException e) {
			Log.e(Explosion.TAG, "IOException trying to play an explosion sound.");
		}
	}

	// ---------------------------------
	// static methods
	// ---------------------------------

	public static List<Explosion> getExplosions() {
		return Explosion.explosions;
	}

	public static List<Bitmap[]> getImages() {
		return Explosion.images;
	}

	/**
	 * Initializes the static image collection and sound file so that individual explosions can be
	 * created.
	 * 
	 * @param context app context to get the image asset.
	 */
	public static void initialize(final Context context) {
		// load the explosion frames into the explosion array for animation
		AssetManager manager = context.getAssets();
		// A fresh list on each call, so calling initialize again replaces previously loaded
		// strips.
		Explosion.images = new ArrayList<Bitmap[]>(10);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		// load the explode sound file for playing
		try {
			Explosion.soundFile = manager.openFd("explosion2.wav");
		} catch (IOException e) {
			Log.e(Explosion.TAG, "Unable to open explosion sound file: " + e.getMessage());
		}
		for (int imageIndex = 0; imageIndex < 10; imageIndex++) {
			try {
				InputStream stream = manager.open("explosion" + imageIndex + ".png");
				Bitmap image = BitmapFactory.decodeStream(stream, null, opt);
				// split the strip image into square frames of the image's height
				int frameIndex = 0;
				// One slot per square whose side is the image height, plus one more. Slots the
				// loop does not fill stay null.
				Explosion.images.add(new Bitmap[image.getWidth() / image.getHeight() + 1]);
				// The update runs after frameIndex++, so xOffset = height * frameIndex is the
				// start of the next square. The loop stops once a square would no longer fit
				// within the right edge.
				for (int xOffset = 0; (xOffset + image.getHeight()) <= image.getWidth(); xOffset = image.getHeight() * frameIndex) {
					Bitmap[] frames = Explosion.images.get(imageIndex);
					frames[frameIndex] = Bitmap.createBitmap(image, xOffset, 0, image.getHeight(), image.getHeight());
					frameIndex++;
				}
				stream.close();
			} catch (IOException e) {
				Log.w(Explosion.TAG, "failed to open explosion" + imageIndex + ".png because:" + e.getMessage());
			}
		}
	}

	/**
	 * Resets the explosion collection.
	 */
	public static void reset() {
		explosions.clear();
	}

	/**
	 * Sets the explosions property.
	 * 
	 * @param explosionsValue collection of all explosion objects. When a shower is hit, an explosion is
	 *            added to this collection.
	 */
	public static void setExplosions(final List<Explosion> explosionsValue) {
		Explosion.explosions = explosionsValue;
	}

	/**
	 * Sets the images property.
	 * 
	 * @param imagesValue a collection of arrays containing the image frames to draw for each different
	 *            explosion.
	 */
	public static void setImages(final List<Bitmap[]> imagesValue) {
		Explosion.images = imagesValue;
	}

	// ---------------------------------
	// getter/setter definitions
	// ---------------------------------

	public int getCurrentFrame() {
		return currentFrame;
	}

	/**
	 * Gets the next frame to draw for this specific explosion.
	 * 
	 * @return the bitmap containing this specific explosion's next frame to draw.
	 */
	public Bitmap getFrame() {
		// if the frame is not ready to go to the next frame then don't advance it.
		if ((System.currentTimeMillis() - lastFrameDrawnAt) >= Explosion.FRAME_DELAY) {
			lastFrameDrawnAt = System.currentTimeMillis();
			currentFrame++;
		}
		Bitmap[] frames = Explosion.images.get(imageIndex);
		// No bound check here, and currentFrame keeps rising. The caller must drop the explosion
		// before it runs past the filled slots.
		return frames[currentFrame];
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public long getLastFrameDrawnAt() {
		return lastFrameDrawnAt;
	}

	public float getPositionX() {
		return positionX;
	}

	public float getPositionY() {
		return positionY;
	}

	public MediaPlayer getSoundPlayer() {
		return soundPlayer;
	}

	/**
	 * Handles the case where the MediaPlayer in soundPlayer encounters an error.
	 * 
	 * @see MediaPlayer.OnErrorListener
	 * @param player the MediaPlayer that encountered the error.
	 * @param what an integer code identifying the type of error.
	 * @param extra an integer code identifying the specific occurrence of the error condition.
	 */
	@Override
	public boolean onError(final MediaPlayer player, final int what, final int extra) {
		// close the explosion sound player since it encountered an error.
		player.release();
		// report the error as not handled
		return false;
	}

	public void setCurrentFrame(int frameIndex) {
		currentFrame = frameIndex;
	}

	public void setImageIndex(int imageIndexValue) {
		imageIndex = imageIndexValue;
	}

	public void setLastFrameDrawnAt(long at) {
		lastFrameDrawnAt = at;
	}

	public void setPositionX(float x) {
		positionX = x;
	}

	public void setPositionY(float y) {
		positionY = y;
	}

	public void setSoundPlayer(MediaPlayer player) {
		soundPlayer = player;
	}
}
