/*
 * Initialises Spotify by forwarding clientId and clientName to initSpotify. Both are passed
 * unchecked, so null values reach the interface as they are.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class SpotifyInitCall extends BaseChaynsCall {

    @JSONRequired()
    private String clientId;
    @JSONRequired()
    private String clientName;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().initSpotify(clientId, clientName);
    }
}
