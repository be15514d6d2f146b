/*
 * Stand-in for the Play Games sample's GameHelper: it holds the sign-in state that
 * BaseGameActivity sets, as a client while signed in and none while signed out.
 */
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	GoogleApiClient client;

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isSignedIn() {
		return client != null;
	}
}
