package net.torsano.starfall.objects;

import android.os.Handler;
import android.os.Message;

import net.torsano.starfall.PlanetaryActivity;
import net.torsano.starfall.Values;
import net.torsano.starfall.view.GameView;

/**
 * Collects and handles the tick messages sent to it by the update thread.
 * 
 */
public class UpdateHandler extends Handler {
	private final transient PlanetaryActivity activity;

	/**
	 * @param activity
	 *            The global PlanetaryActivity context.
	 */
	public UpdateHandler(PlanetaryActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Updates the particles and enemies on each tick and redraws the game view.
	 * 
	 * @param msg
	 *            The message returned.
	 */
	@Override
	public void handleMessage(Message msg) {
		// Only tick messages from Updater are handled, and only while a game runs, so ticks still
		// queued after a stop are dropped.
		if (Values.isGameRunning() && msg.what == Updater.TICK) {
			// Update the calculations for the current tick
			Particle.update(activity, msg.arg1);
			Enemy.update(activity, msg.arg1);

			GameView gameView = activity.getGameView();
			// invalidate is called on the thread the handler was created on.
			gameView.invalidate();
		}

		super.handleMessage(msg);
	}
}
