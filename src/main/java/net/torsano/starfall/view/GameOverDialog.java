package net.torsano.starfall.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.torsano.starfall.PlanetaryActivity;
import net.torsano.starfall.R;
import net.torsano.starfall.Scoreboard;
import net.torsano.starfall.Values;
import net.torsano.starfall.objects.Enemy;

/**
 * Displays the game over alert with the summary of the finished game.
 * 
 */
public class GameOverDialog {
	/**
	 * Static, so isShowing and dismiss always act on the dialog most recently built by any
	 * instance.
	 */
	private static AlertDialog dialog;
	private final PlanetaryActivity activity;

	/**
	 * @param activity
	 *            The PlanetaryActivity context.
	 */
	public GameOverDialog(PlanetaryActivity activity) {
		this.activity = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		// An empty dialog is created up front so isShowing and dismiss work before show is called.
		dialog = builder.create();
	}

	/**
	 * @return True if the dialog is showing, false if not.
	 */
	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * Dismisses the alert dialog.
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Displays the game summary view with the score and time, and a button to return to the main
	 * menu.
	 */
	public void show() {
		View summary = activity.getLayoutInflater().inflate(R.layout.summary, null);
		TextView scoreValue = summary.findViewById(R.id.scoreValue);
		TextView timeValue = summary.findViewById(R.id.timeValue);

		scoreValue.setText(String.valueOf(Scoreboard.getScore()));
		timeValue.setText(Values.getElapsedTime() + " "
				+ activity.getString(R.string.seconds));
		Button menuButton = summary.findViewById(R.id.mainMenuButton);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Enemy.dismiss();
				getActivity().onBackPressed();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(summary);
		// Cancelling, for example with the back key, ends the same way as the menu button: enemies
		// are dismissed and the activity goes back.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Enemy.dismiss();
				getActivity().onBackPressed();
			}
		});
		// A new dialog replaces the old one on every show, so it holds the latest score and time.
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * @return The PlanetaryActivity context.
	 */
	public PlanetaryActivity getActivity() {
		return activity;
	}
}
