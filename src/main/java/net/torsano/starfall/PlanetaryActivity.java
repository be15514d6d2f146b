/*
 * Runs the app's single screen host: onCreate measures the display, seeds the shared Values
 * (screen size, circle centre, touch x, emitter y), shows the splash layout, builds the GameView
 * and Scoreboard, initializes Explosion, Particle and Enemy, wires the splash buttons, loads an ad
 * and starts looping music. The static currentScreen records SPLASH or GAME, and back press and
 * onStop use or reset it to return to the splash layout. Each setContentView replaces the views,
 * so buttons and the ad are set up again after it. Touches move the emitter along an arc and
 * toggle Particle firing while a game runs.
 */
package net.torsano.starfall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.IOException;

import net.torsano.starfall.objects.Enemy;
import net.torsano.starfall.objects.Explosion;
import net.torsano.starfall.objects.Particle;
import net.torsano.starfall.view.GameView;
import net.torsano.starfall.view.NewGameListener;

public class PlanetaryActivity extends BaseGameActivity
{
	private static final String TAG = PlanetaryActivity.class.getName();
	public static final int SPLASH = 1;
	public static final int GAME = 2;
	/**
	 * Static, so the value is shared by every instance and is changed from outside through
	 * setCurrentScreen.
	 */
	private static transient int currentScreen;
	private transient GameView gameView;
	private transient Scoreboard scoreboard;
	private transient MediaPlayer soundPlayer;

	public static void setCurrentScreen(int screen)
	{
		currentScreen = screen;
	}

	/**
	 * Add Achievements button listener
	 */
	private void configureAchievementButton()
	{
		// The button is only ever enabled here, never disabled, so the click handler checks
		// sign-in again before opening the achievements screen.
		Button button = findViewById(R.id.achievements_button);
		if (isSignedIn())
		{
			button.setEnabled(true);
		}
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (isSignedIn())
				{
					// The same request code 9002 is used for the leaderboard screen.
					startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 9002);
				}
				else
				{
					showAlert(getString(R.string.achievements_not_available));
				}
			}
		});
	}

	/**
	 * Add main screen button listeners if we enter the main screen
	 */
	private void configureButtons()
	{
		// Only the splash layout is wired, since every lookup below targets views of that layout.
		if (currentScreen == SPLASH)
		{
			ImageView logo = findViewById(R.id.banner);
			logo.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.game-studio.example/"));
					startActivity(intent);
				}
			});

			Button newGameButton = findViewById(R.id.startButton);
			newGameButton.setOnClickListener(new NewGameListener(this));

			configureLeaderboardButton();
			configureGooglePlusButton();
			configureAchievementButton();
		}
	}

	/**
	 * Modify Google+ sign-in button
	 */
	private void configureGooglePlusButton()
	{
		// Text and listener are chosen once per call, so the sign-in callbacks call
		// configureButtons again to swap them after the state changes.
		Button button = findViewById(R.id.signin_button);
		if (isSignedIn())
		{
			button.setText(R.string.signout);
			button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					signOut();
				}
			});
		}
		else
		{
			button.setText(R.string.signin);
			button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					beginUserInitiatedSignIn();
				}
			});
		}
	}

	/**
	 * Add Leaderboard button listener
	 */
	private void configureLeaderboardButton()
	{
		Button button = findViewById(R.id.leaderboard_button);
		if (isSignedIn())
		{
			button.setEnabled(true);
		}
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (isSignedIn())
				{
					startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 9002);
				}
				else
				{
					showAlert(getString(R.string.leaderboards_not_available));
				}
			}
		});
	}

	public GameView getGameView()
	{
		return gameView;
	}

	public Scoreboard getScoreboard()
	{
		return scoreboard;
	}

	/**
	 * Return to the main screen when in a game, do nothing otherwise
	 */
	@Override
	public void onBackPressed()
	{
		// On the splash screen the back press is ignored and super is not called, so the activity
		// stays open.
		if (currentScreen == GAME)
		{
			gameView.stopGame();
			currentScreen = SPLASH;
			// The new layout has fresh views, which is why buttons and the ad must be set up
			// again.
			setContentView(R.layout.splash);
			configureButtons();
			requestAd();
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Determine the Screen Size
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager window = getWindowManager();
		Display display = window.getDefaultDisplay();
		display.getMetrics(metrics);

		// For a 480 by 800 screen, circleCenterY is 800 + 816 = 1616 and emitterY is 1616 - 960 =
		// 656, the top of the circle of radius twice the width used in onTouchEvent, with touchX
		// starting at 240.
		Values.setScreenHeight(metrics.heightPixels);
		Values.setScreenWidth(metrics.widthPixels);
		Values.setCircleCenterY(Values.getScreenHeight() + Values.getScreenWidth() * 1.7f);
		Values.setTouchX(Values.getScreenWidth() / 2);
		Values.setEmitterY(Values.getCircleCenterY() - Values.getScreenWidth() * 2);

		currentScreen = SPLASH;
		setContentView(R.layout.splash);
		// The GameView is created here but not shown; the splash layout stays as content.
		gameView = new GameView(this);
		scoreboard = new Scoreboard(this);
		// The immersive flags need API 19 (KitKat), so older devices skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			gameView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}

		// The static helpers receive the activity as context before any game can start.
		Explosion.initialize(this);
		Particle.initialize(this);
		Enemy.initialize(this);

		configureButtons();
		requestAd();

		// With the game not running, onTouchEvent neither starts nor stops firing.
		Values.setGameRunning(false);

		startMusic();
	}

	private void startMusic()
	{
		// Load the main theme song as MediaPlayer
		if (soundPlayer != null)
		{
			soundPlayer.release();
		}
		soundPlayer = new MediaPlayer();
		try
		{
			AssetFileDescriptor fd = getAssets().openFd("Hitman.mp3");
			soundPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The descriptor can be closed once setDataSource has taken the offset and length;
			// prepare then runs synchronously before start.
			fd.close();
			soundPlayer.setVolume(0.7f, 0.7f);
			soundPlayer.setLooping(true);
			soundPlayer.prepare();
			soundPlayer.start();
		}
		catch (IOException e)
		{
			// On failure the player is released and set to null, so the null check in onStop skips
			// stopping it.
			Log.e(TAG, "Unable to play hitman.mp3 in onRestart because: " + e.getMessage());
			soundPlayer.release();
			soundPlayer = null;
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onStop stopped the music, so it is restarted here along with the buttons.
		Enemy.dismiss();

		configureButtons();
		startMusic();
	}

	/**
	 * Modify Sign-In buttons
	 */
	@Override
	public void onSignInFailed()
	{
		configureButtons();
	}

	/**
	 * Modify Sign-In buttons
	 */
	@Override
	public void onSignInSucceeded()
	{
		configureButtons();
	}

	/**
	 * Stop the game quietly if activity hidden
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (soundPlayer != null)
		{
			soundPlayer.stop();
		}
		// Leaving the activity always ends the game and returns to the splash layout, so coming
		// back shows the main screen.
		gameView.stopGame();
		currentScreen = SPLASH;
		setContentView(R.layout.splash);
		configureButtons();
		requestAd();
	}

	/**
	 * Catch user interaction with an onscreen event occurs
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A MotionEvent has occurred and we are not firing already
		if (event.getAction() == MotionEvent.ACTION_DOWN && !Particle.isFiring() && Values.isGameRunning())
		{
			// Firing starts only on a fresh press while a game runs and particles are not already
			// firing.
			Values.setTouchX(event.getX());

			// The emitter sits on a circle of radius twice the screen width, centred at half the
			// width and circleCenterY; dy is the vertical offset at touchX, and circleCenterY - dy
			// is the upper arc. For example, with width 480 the radius is 960: a touch at 240
			// gives dy 960, and a touch at 0 gives dy of about 929.5.
			float dy = (float) Math.sqrt(Math.pow(Values.getScreenWidth() * 2, 2) - Math.pow(Values.getScreenWidth() / 2 - Values.getTouchX(), 2));
			Values.setEmitterY(Values.getCircleCenterY() - dy);
			Particle.setFiring(true);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP && Particle.isFiring() && Values.isGameRunning())
		{
			// Stop firing
			Particle.setFiring(false);

		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// The touch has been moved
			Values.setTouchX(event.getX());

			// Same arc as on press, but a move updates the emitter whether or not a game runs or
			// particles are firing.
			float dy = (float) Math.sqrt(Math.pow(Values.getScreenWidth() * 2, 2) - Math.pow(Values.getScreenWidth() / 2 - Values.getTouchX(), 2));
			Values.setEmitterY(Values.getCircleCenterY() - dy);
		}

		return super.onTouchEvent(event);
	}

	private void requestAd()
	{
		// Show the AdMob ad
		AdView ad = findViewById(R.id.adView);
		// Every request is built with the test device entry.
		AdRequest request = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID").build();
		ad.loadAd(request);
	}
}
