package com.Renrivo.android.chayns.calls.action.base;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.google.gson.Gson;

/**
 * A call from the page. The host fills it from the call's JSON parameters and runs call.
 */
public abstract class BaseChaynsCall {

    public abstract void call(BaseCallsInterface _requestHandler);

    /**
     * Answers the page: writes callback(value as JSON) for the handler to evaluate.
     */
    protected void injectJavascript(BaseCallsInterface _requestHandler, String _callback, Object _value) {
        _requestHandler.injectJavascript(_callback + "(" + new Gson().toJson(_value) + ")");
    }
}
