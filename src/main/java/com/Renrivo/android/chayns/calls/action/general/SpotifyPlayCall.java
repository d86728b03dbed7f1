/*
 * Either resumes Spotify playback or starts a given URI, depending on whether uri is set.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.All;

public class SpotifyPlayCall extends BaseChaynsCall {

    @JSONRequired()
    private String uri;
    @JSONRequired()
    private Integer index;
    @JSONRequired()
    private Long startMs;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        All calls = _requestHandler.getCallInterface();
        // With no URI, index and startMs are ignored and the current playback resumes.
        if (uri == null) {
            calls.resumeSpotify();
        } else {
            // Missing index and start time default to 0, so a URI alone calls playSpotify(uri, 0,
            // 0).
            index = (index != null ? index : 0);
            startMs = (startMs != null ? startMs : 0);
            calls.playSpotify(uri, startMs, index);
        }
    }

}
