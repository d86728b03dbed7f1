package com.Renrivo.android.sdk.login.facebook;

/**
 * Stand-in for the Facebook sign-in (no Facebook SDK or account here): no Facebook user is signed
 * in, so it has no access token.
 */
public class NewFacebookManager {
	private static final NewFacebookManager INSTANCE = new NewFacebookManager();

	public static NewFacebookManager getINSTANCE() {
		return INSTANCE;
	}

	public String getAccessToken() {
		return null;
	}
}
