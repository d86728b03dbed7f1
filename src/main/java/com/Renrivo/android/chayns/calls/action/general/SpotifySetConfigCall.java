/*
 * Applies Spotify playback settings, each optional and independent of the others. Volume, mono and
 * fade duration go to their own setters in that order, and any field left null is simply not sent.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.All;

public class SpotifySetConfigCall extends BaseChaynsCall {

    @JSONRequired()
    private Long fadeDuration;
    @JSONRequired()
    private Short volume;
    @JSONRequired()
    private Boolean mono;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        All calls = _requestHandler.getCallInterface();
        if (volume != null) {
            calls.setSpotifyVolume(volume);
        }
        if (mono != null) {
            calls.setSpotifyMono(mono);
        }
        if (fadeDuration != null) {
            calls.setSpotifyFadeDuration(fadeDuration);
        }
    }

}
