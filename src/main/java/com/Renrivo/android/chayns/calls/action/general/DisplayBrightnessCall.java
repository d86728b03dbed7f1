/*
 * Passes the requested display brightness straight to setDisplayBrightness. No range check or null
 * check happens here, so any limits are left to the interface.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class DisplayBrightnessCall extends BaseChaynsCall {

    @JSONRequired()
    private Integer value;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setDisplayBrightness(value);
    }
}
