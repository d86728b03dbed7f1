/*
 * Pauses Spotify playback unconditionally through pauseSpotify; the call carries no parameters and
 * sends nothing back.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.All;

public class SpotifyPauseCall extends BaseChaynsCall {

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        All calls = _requestHandler.getCallInterface();
        calls.pauseSpotify();
    }

}
