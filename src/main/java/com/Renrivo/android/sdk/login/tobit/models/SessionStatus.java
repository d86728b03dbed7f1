package com.Renrivo.android.sdk.login.tobit.models;

/**
 * Stored by ordinal: NOT_LOGGED_IN stays first, as 0 means nothing stored.
 */
public enum SessionStatus {
	NOT_LOGGED_IN,
	LOGGED_IN,
	FORCE_LOGOUT
}
