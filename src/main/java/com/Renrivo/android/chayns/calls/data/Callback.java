/*
 * Hands a result of a host operation back to the page call that asked.
 */
package com.Renrivo.android.chayns.calls.data;

public interface Callback<T> {

    void callback(T _value);
}
