package net.torsano.starfall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Launches PlanetaryActivity the way Android does, from the manifest's launcher entry, with the
 * host's media info registered so that its sounds can play.
 */
public abstract class ActivityTestCase {
	protected ActivityController<PlanetaryActivity> controller;
	protected PlanetaryActivity activity;

	@Before
	public void launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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
}
