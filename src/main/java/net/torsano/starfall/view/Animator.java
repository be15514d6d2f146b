package net.torsano.starfall.view;

import android.graphics.Color;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import net.torsano.starfall.PlanetaryActivity;
import net.torsano.starfall.R;

/**
 * Drives the level and end text animations.
 * 
 */
public class Animator implements Animation.AnimationListener {
	public static final int ANI_NONE = 0;
	public static final int ANI_LEVEL_SLIDE = 1;
	public static final int ANI_LEVEL_FADE = 2;
	public static final int ANI_END_SLIDE = 3;
	public static final int ANI_END_FADE = 4;

	private final transient PlanetaryActivity activity;
	/**
	 * Static, so the state is shared by every Animator and set from outside by NewGameListener
	 * before a slide begins.
	 */
	private static transient int currentAnimation = ANI_NONE;

	/**
	 * @param activity
	 *            The PlanetaryActivity context.
	 */
	public Animator(PlanetaryActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param currentAnimation
	 *            The state of the current animation.
	 */
	public static void setCurrentAnimation(int currentAnimation) {
		Animator.currentAnimation = currentAnimation;
	}

	/**
	 * Fades out the given text view.
	 * 
	 * @param textView
	 *            The text view that will fade out.
	 */
	private void fadeText(TextView textView) {
		// Holds the text fully visible for 1 s, then fades it over 400 ms; this listener then
		// receives the end of the fade too.
		Animation animationFade = new AlphaAnimation(1.0f, 0.0f);
		animationFade.setDuration(400);
		animationFade.setStartOffset(1000);
		animationFade.setAnimationListener(this);
		textView.startAnimation(animationFade);
	}

	/**
	 * Moves on to the next animation state. A slide is followed by a fade; after the level fade the
	 * game is started, after the end fade the text is cleared.
	 * 
	 * @param callingAnimation
	 *            The calling animation.
	 * 
	 */
	@Override
	public void onAnimationEnd(Animation callingAnimation) {
		// Every state drives the same level_number view, so the level layout must still be the
		// content view when an animation ends.
		TextView textView = activity.findViewById(R.id.level_number);

		switch (currentAnimation) {
		case ANI_LEVEL_SLIDE:
			// The state is advanced before the fade starts, so the fade's end is handled by the
			// next case.
			currentAnimation = ANI_LEVEL_FADE;
			fadeText(textView);
			break;
		case ANI_LEVEL_FADE:
			currentAnimation = ANI_NONE;
			// The text is cleared before startGame replaces the content view with the game.
			textView.setText("");
			textView.setBackgroundColor(Color.TRANSPARENT);
			textView.clearAnimation();
			GameView gameView = activity.getGameView();
			gameView.startGame(activity);
			break;
		case ANI_END_SLIDE:
			currentAnimation = ANI_END_FADE;
			fadeText(textView);
			break;
		case ANI_END_FADE:
			currentAnimation = ANI_NONE;
			textView.setBackgroundColor(Color.TRANSPARENT);
			textView.clearAnimation();
			textView.setText("");
			break;
		// ANI_NONE or an unknown state: an animation ending outside the sequence does nothing.
		default:
			break;
		}
	}

	/**
	 * Required by the AnimationListener, but we don't care.
	 * 
	 * @param animation
	 *            The calling animation.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
		// We don't need to use this
	}

	/**
	 * Required by the AnimationListener, but we don't care.
	 * 
	 * @param animation
	 *            The calling animation.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		// We don't need to use this
	}
}
