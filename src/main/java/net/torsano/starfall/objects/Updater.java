package net.torsano.starfall.objects;

import android.os.Message;

/**
 * Launches the updater thread to handle all calculations for the current 'tick' of the engine timer.
 * 
 */
public class Updater implements Runnable {
	/**
	 * Particle.update and Enemy.update measure movement in steps of this length.
	 */
	public static final int MS_PER_STEP = 15;
	/**
	 * Marks tick messages so UpdateHandler can tell them apart from other messages.
	 */
	public static final int TICK = 983264986;
	private final transient UpdateHandler handler;

	/**
	 * @param handler
	 *            The update handler
	 */
	public Updater(UpdateHandler handler) {
		this.handler = handler;
	}

	/**
	 * Sends a tick message to the handler every time a step has passed, until interrupted.
	 */
	@Override
	public void run() {
		long lastStep = System.currentTimeMillis();
		Thread thread = Thread.currentThread();
		while (!thread.isInterrupted()) {
			long curTime = System.currentTimeMillis();
			long timeSinceLast = curTime - lastStep;
			if (timeSinceLast >= MS_PER_STEP) {
				// A full step has passed
				lastStep = curTime;

				// Send an update to the UI thread
				Message message = new Message();
				message.what = TICK;
				// At least MS_PER_STEP, and more when this thread runs late.
				message.arg1 = (int) timeSinceLast;
				handler.sendMessage(message);
			} else {
				try {
					// Wait until the next step is due
					Thread.sleep(5);
				} catch (InterruptedException e) {
					// Restore the interrupt flag so the loop ends
					thread.interrupt();
				}
			}
		}
	}
}
