/*
 * Keeps the player state in a map and gives the listener a copy, with a snapshot of the queue,
 * after each accepted command. No audio is played, and init ignores its client id and name.
 */
package com.Renrivo.android.stubs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the Spotify player (no Spotify app or account here). It keeps the player's state
 * (uri, index, position, playing, queue, volume, mono, fade), reports each change of it to its
 * listener, and refuses every command before init, and a queue change that doesn't fit the queue.
 */
public class SpotifyPlayer {
    public static final int EVENT_INIT = 0;
    public static final int EVENT_PLAY = 1;
    public static final int EVENT_PAUSE = 2;
    public static final int EVENT_QUEUE = 3;
    public static final int EVENT_CONFIG = 4;

    public interface Listener {
        void onStateChanged(int _eventId, HashMap<String, Object> _state);

        void onError(String _message);
    }

    private final HashMap<String, Object> m_state = new HashMap<>();
    private final ArrayList<String> m_queue = new ArrayList<>();
    private final Listener m_listener;
    private boolean m_initialised;

    public SpotifyPlayer(Listener _listener) {
        m_listener = _listener;
    }

    public void init(String _clientId, String _clientName) {
        m_initialised = true;
        m_state.put("playing", false);
        m_state.put("volume", 100);
        m_state.put("mono", false);
        m_state.put("fade", 0L);
        changed(EVENT_INIT);
    }

    public void play(String _uri, long _positionMs, int _index) {
        if (!refused("play")) {
            m_state.put("uri", _uri);
            m_state.put("index", _index);
            m_state.put("position", _positionMs);
            m_state.put("playing", true);
            changed(EVENT_PLAY);
        }
    }

    public void resume() {
        set("playing", true, EVENT_PLAY);
    }

    public void pause() {
        set("playing", false, EVENT_PAUSE);
    }

    public void setVolume(short _volume) {
        set("volume", _volume, EVENT_CONFIG);
    }

    public void setMono(boolean _mono) {
        set("mono", _mono, EVENT_CONFIG);
    }

    public void setFadeDuration(long _fadeDuration) {
        set("fade", _fadeDuration, EVENT_CONFIG);
    }

    /** Inserts the track at the position, or removes it from the queue. */
    public void modifyQueue(boolean _remove, String _uri, int _position) {
        if (refused("modify the queue")) {
            return;
        }
        if (_remove ? !m_queue.remove(_uri) : _position < 0 || _position > m_queue.size()) {
            m_listener.onError(_remove ? _uri + " is not in the queue" : "no queue position " + _position);
            return;
        }
        if (!_remove) {
            m_queue.add(_position, _uri);
        }
        changed(EVENT_QUEUE);
    }

    private void set(String _key, Object _value, int _eventId) {
        if (!refused(_key)) {
            m_state.put(_key, _value);
            changed(_eventId);
        }
    }

    private boolean refused(String _command) {
        if (!m_initialised) {
            m_listener.onError(_command + " refused: the player is not initialised");
        }
        return !m_initialised;
    }

    private void changed(int _eventId) {
        HashMap<String, Object> state = new HashMap<>(m_state);
        state.put("queue", new ArrayList<>(m_queue));
        m_listener.onStateChanged(_eventId, state);
    }
}
