/*
 * Told when a session's status changes, with both statuses and a message.
 */
package com.Renrivo.android.sdk.login.tobit.interfaces;

import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;

public interface LoginInterface {

	void onLogin(SessionStatus _newStatus, SessionStatus _oldStatus, String _message);
}
