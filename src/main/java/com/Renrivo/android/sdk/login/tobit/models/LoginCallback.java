/*
 * Hands one value back, such as the outcome of opening a session.
 */
package com.Renrivo.android.sdk.login.tobit.models;

public interface LoginCallback<T> {

	void callback(T _value);
}
