/*
 * Stand-in for the Google Mobile Ads AdRequest, which no registry here serves. The stand-in
 * AdView loads nothing, so a request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
