package net.torsano.starfall.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import net.torsano.starfall.PlanetaryActivity;
import net.torsano.starfall.R;

/**
 * Starts a new game when clicked, by way of the level screen animation.
 * 
 */
public class NewGameListener implements View.OnClickListener {
	private final transient Animator animator;
	private final transient PlanetaryActivity context;

	/**
	 * @param context
	 *            The context for this activity.
	 */
	public NewGameListener(PlanetaryActivity context) {
		this.context = context;
		// One Animator per listener; the animation state it reads is static.
		this.animator = new Animator(context);
	}

	/**
	 * @return The Animator instance.
	 */
	public Animator getAnimator() {
		return this.animator;
	}

	/**
	 * @return The PlanetaryActivity context.
	 */
	public PlanetaryActivity getContext() {
		return this.context;
	}

	/**
	 * Pass into the Animator in order to indicate what is to occur based on UI interaction. This
	 * listener expects to bring up the level screen and then fade into the GameView.
	 */
	@Override
	public void onClick(View clickedView) {
		// The state must be set before the slide starts so that its end leads to the level fade.
		Animator.setCurrentAnimation(Animator.ANI_LEVEL_SLIDE);
		// Slides from one view height above its place down to its resting position.
		Animation slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f);
		slideAnimation.setDuration(500);
		slideAnimation.setAnimationListener(this.animator);

		// The level layout must be set before level_number can be looked up; Animator keeps using
		// this same view.
		this.context.setContentView(R.layout.level);

		TextView textView = this.context.findViewById(R.id.level_number);
		textView.setText(R.string.get_ready);
		// Clears any animation left on the view before the slide starts.
		textView.clearAnimation();

		// Slide in the level display
		textView.startAnimation(slideAnimation);
	}
}
