/*
 * Checks the splash menu as launched while signed out: its buttons, the banner's link and the back
 * key.
 */
package net.torsano.starfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ActivityTestCase {

	@Test
	public void launchShowsSplashMenuSignedOut() {
		// The manifest's launcher intent resolves to PlanetaryActivity.
		assertEquals(PlanetaryActivity.class.getName(), controller.getIntent().getComponent().getClassName());
		assertEquals("Start", ((Button) activity.findViewById(R.id.startButton)).getText().toString());
		assertEquals("Sign in", ((Button) activity.findViewById(R.id.signin_button)).getText().toString());
		// The leaderboard and achievement buttons stay disabled until the player signs in.
		assertFalse(activity.findViewById(R.id.leaderboard_button).isEnabled());
		assertFalse(activity.findViewById(R.id.achievements_button).isEnabled());
		assertNotNull(activity.findViewById(R.id.adView));
	}

	@Test
	public void bannerOpensStudioPage() {
		activity.findViewById(R.id.banner).performClick();
		// The banner starts a VIEW intent for a web page rather than one of the app's own screens.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.game-studio.example/", started.getDataString());
	}

	@Test
	public void backOnSplashDoesNothing() {
		Button start = (Button) activity.findViewById(R.id.startButton);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back on the splash neither finishes the activity nor rebuilds the menu, so the same
		// Start button remains with its listener.
		assertFalse(activity.isFinishing());
		assertSame(start, activity.findViewById(R.id.startButton));
		assertTrue(start.hasOnClickListeners());
	}
}
