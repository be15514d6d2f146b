/*
 * Stand-in for Google Play services' GoogleApiClient, which no registry here serves: a signed-in
 * session that the Games stand-in is handed. It connects to nothing.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
