/*
 * A login request's outcome: success, or the server's 401 refusal.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.response;

public enum ResponseStatusCode {
	SUCCESS,
	ERROR_UNAUTHORIZED
}
