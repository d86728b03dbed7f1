package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.chayns.calls.data.All;

/**
 * The host of the page calls: it carries out what a call asks for and evaluates its answers in the
 * page.
 */
public interface BaseCallsInterface {

    All getCallInterface();

    void injectJavascript(String _javascript);
}
