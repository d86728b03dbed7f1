/*
 * Turns the admin switch on or off by passing enabled to enableAdminSwitch. The Boolean is
 * forwarded as is, without a null check or a default.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class EnableAdminSwitchCall extends BaseChaynsCall {

    @JSONRequired()
    private Boolean enabled;

    @Override
    public void call(final BaseCallsInterface _requestHandler)
    {
        _requestHandler.getCallInterface().enableAdminSwitch(this.enabled);
    }
}
