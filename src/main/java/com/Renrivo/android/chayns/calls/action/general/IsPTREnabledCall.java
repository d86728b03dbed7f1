/*
 * Reads isPTREnabled synchronously and returns it to the page through the named JavaScript
 * callback, wrapped as an object with a single enabled field.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class IsPTREnabledCall extends BaseChaynsCall {

    @JSONRequired()
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // A missing callback name skips the query too, since the result could not be delivered.
        if (callback != null) {
            boolean result = _requestHandler.getCallInterface().isPTREnabled();
            injectJavascript(_requestHandler, callback, new IsPTREnabledCallResponse(result));
        }
    }

    private class IsPTREnabledCallResponse {
        private boolean enabled;

        public IsPTREnabledCallResponse(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
