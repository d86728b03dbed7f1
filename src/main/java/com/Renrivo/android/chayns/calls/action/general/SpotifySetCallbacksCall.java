/*
 * Registers JavaScript callbacks for Spotify state changes and errors. Each name is handled on its
 * own: a non-null state registers a state listener, a non-null error registers an error listener,
 * and either, both or neither may be set. Every later event is passed to injectJavascript with the
 * matching name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.HashMap;

public class SpotifySetCallbacksCall extends BaseChaynsCall {

    @JSONRequired()
    private String state;
    @JSONRequired()
    private String error;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (state != null) {
            _requestHandler.getCallInterface().setSpotifyStateCallback(new Callback<StateInfo>() {
                @Override
                public void callback(StateInfo _value) {
                    injectJavascript(_requestHandler, state, _value);
                }
            });
        }
        if (error != null) {
            _requestHandler.getCallInterface().setSpotifyErrorCallback(new Callback<ErrorInfo>() {
                @Override
                public void callback(ErrorInfo _value) {
                    injectJavascript(_requestHandler, error, _value);
                }
            });
        }
    }

    /**
     * The data map starts empty, so a state event with no extra data still carries a non-null map.
     */
    public static class StateInfo {
        public int eventId;
        public HashMap<String, Object> data = new HashMap<>();
    }

    public static class ErrorInfo {
        public Error error;
        public String message;
    }
}
