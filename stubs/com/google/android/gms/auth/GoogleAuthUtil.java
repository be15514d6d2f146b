/*
 * Stand-in for Google Play services' GoogleAuthUtil, which no registry here serves. No account
 * service is reached: each call hands out a new random token and logs it under the tag
 * "GoogleAuthUtil".
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) {
		String token = UUID.randomUUID().toString();
		Log.i("GoogleAuthUtil", "token for " + accountName + " " + scope + ": " + token);
		return token;
	}
}
