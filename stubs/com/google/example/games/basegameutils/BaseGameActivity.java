/*
 * Stand-in for the Play Games sample's BaseGameActivity, which no registry serves. No sign-in
 * service is reached: the player starts signed out, signing in succeeds at once and signing out
 * always works, each reported through the callbacks the activity overrides.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
	private final GameHelper mHelper = new GameHelper();

	public GameHelper getGameHelper() {
		return mHelper;
	}

	public GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	public boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	public void beginUserInitiatedSignIn() {
		mHelper.client = new GoogleApiClient();
		onSignInSucceeded();
	}

	public void signOut() {
		mHelper.client = null;
		onSignInFailed();
	}

	public void showAlert(String message) {
		new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
