package com.Renrivo.android.sdk.login;

/**
 * How a session signs in. Stored by ordinal: None stays first, as 0 means no sign-in.
 */
public enum LoginTypes {
	None,
	Tobit,
	Facebook
}
