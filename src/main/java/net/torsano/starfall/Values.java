package net.torsano.starfall;

/**
 * Static holder for screen geometry, touch position and game state shared across the game. It
 * cannot be instantiated.
 */
public final class Values {

	// ---------------------------------
	// constants
	// ---------------------------------

	/**
	 * the minimum edge distance for objects on the screen.
	 */
	private static final int MINIMUM_EDGE = 0;

	// ---------------------------------
	// fields and properties
	// ---------------------------------

	/**
	 * game over state. Set to true if the player has just finished the game and false otherwise.
	 */
	private static boolean gameOver;

	/**
	 * game running state. Set to true if the game is running and false otherwise. This value is
	 * checked to determine whether to skip updating game objects.
	 */
	private static boolean gameRunning = true;

	/**
	 * the height of the top of the circle upon which a spent shot ends its travel. Never negative.
	 */
	private static float circleCenterY;

	/**
	 * the game duration in seconds used to determine how long the game session lasted.
	 */
	private static long elapsedTime;

	/**
	 * the height of the top of starfall. Never negative.
	 */
	private static float emitterY;

	/**
	 * the time when the player started the game. This is used to determine the game duration.
	 */
	private static long gameStartTime;

	/**
	 * the scale factor used to size game objects relative to the screen width.
	 */
	private static int scale = 40;

	/**
	 * the screen height in pixels.
	 */
	private static int screenHeight;

	/**
	 * the screen width in pixels.
	 */
	private static int screenWidth;

	/**
	 * the finger's x position on the screen.
	 */
	private static float touchX;

	// ---------------------------------
	// constructors
	// ---------------------------------

	/**
	 * Prevents instantiation of this class.
	 */
	private Values() {
		// make this class unavailable for instantiation
	}

	// ---------------------------------
	// getter/setter definitions
	// ---------------------------------

	public static float getCircleCenterY() {
		return circleCenterY;
	}

	public static long getElapsedTime() {
		return elapsedTime;
	}

	public static float getEmitterY() {
		return emitterY;
	}

	public static long getGameStartTime() {
		return gameStartTime;
	}

	public static int getScale() {
		return scale;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static float getTouchX() {
		return touchX;
	}

	public static boolean isGameOver() {
		return gameOver;
	}

	public static boolean isGameRunning() {
		return gameRunning;
	}

	public static void setCircleCenterY(float circleCenterY) {
		// Values not above zero, including NaN, are stored as 0, so the field is never negative.
		if (circleCenterY > 0) {
			Values.circleCenterY = circleCenterY;
		} else {
			Values.circleCenterY = 0;
		}
	}

	public static void setElapsedTime(long elapsedTime) {
		Values.elapsedTime = elapsedTime;
	}

	public static void setEmitterY(float emitterY) {
		// Same clamp as circleCenterY: negatives and NaN become 0.
		if (emitterY > 0) {
			Values.emitterY = emitterY;
		} else {
			Values.emitterY = 0;
		}
	}

	public static void setGameOver(boolean gameOver) {
		Values.gameOver = gameOver;
	}

	public static void setGameRunning(boolean gameRunning) {
		Values.gameRunning = gameRunning;
	}

	public static void setGameStartTime(long gameStartTime) {
		// Milliseconds from System.currentTimeMillis. Elapsed game time is derived from it in
		// whole seconds.
		Values.gameStartTime = gameStartTime;
	}

	public static void setScale(int scale) {
		// Enemy.update divides screen width by scale / 2, so scale must be at least 2. The default
		// 40 on a 720-pixel-wide screen gives a radius of 720 / 20 = 36.
		Values.scale = scale;
	}

	public static void setScreenHeight(int screenHeight) {
		Values.screenHeight = screenHeight;
	}

	public static void setScreenWidth(int screenWidth) {
		Values.screenWidth = screenWidth;
	}

	public static void setTouchX(float touchX) {
		Values.touchX = touchX;
	}
}
