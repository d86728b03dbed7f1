/*
 * Adds a track to or removes it from the Spotify queue through modifySpotifyQueue. Nothing happens
 * without a track.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.All;

public class SpotifyModifyQueueCall extends BaseChaynsCall {

    @JSONRequired()
    private QueuedTrack track;
    @JSONRequired()
    private Boolean remove;
    @JSONRequired()
    private Integer position;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        All calls = _requestHandler.getCallInterface();
        if (track != null) {
            // Missing flags default to adding at position 0, and the defaults are written back
            // into the fields; for example a request with only a track calls
            // modifySpotifyQueue(false, track, 0).
            remove = (remove != null ? remove : false);
            position = (position != null ? position : 0);
            calls.modifySpotifyQueue(remove, track, position);
        }
    }

    public static class QueuedTrack {
        public int positionMs;
        public String uri;
        public String id;
        public int index;
    }

}
