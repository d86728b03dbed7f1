/*
 * Device and session operations that the page calls ask the host for; results come back through
 * Callback objects rather than return values, and a scan may answer more than once.
 */
package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.general.BarforcePrintStatusCall.PrintStatusResult;
import com.Renrivo.android.chayns.calls.action.general.SpotifyModifyQueueCall.QueuedTrack;
import com.Renrivo.android.chayns.calls.action.general.SpotifySetCallbacksCall.ErrorInfo;
import com.Renrivo.android.chayns.calls.action.general.SpotifySetCallbacksCall.StateInfo;

/**
 * What the host does for the page calls.
 */
public interface All {

    /**
     * Answers through the callback with the printer's status and error as they are when called.
     */
    void getPrintStatus(Callback<PrintStatusResult> _callback);

    /**
     * Reports each access point as a BleResult and each bare state as a BleWifiScanCall.ScanStatus
     * value.
     */
    void bleWifiScan(String _setupKey, Callback<Object> _callback);

    void stopBleWifiScan();

    /**
     * The callback gets whether the bond request was started.
     */
    void pairBluetoothDevice(String _mac, Callback<Boolean> _callback);

    void unpairBluetoothDevice(String _mac, Callback<Boolean> _callback);

    /**
     * The callback gets true only when each bonded device's bond removal succeeded.
     */
    void unpairAllBluetoothDevices(Callback<Boolean> _callback);

    void chaynsLocationBrowserLogin();

    /**
     * @param _value the brightness in percent
     */
    void setDisplayBrightness(int _value);

    void enableAdminSwitch(boolean _enabled);

    /**
     * Read directly rather than through a callback, so the answer is ready at once.
     */
    boolean isPTREnabled();

    void initSpotify(String _clientId, String _clientName);

    void playSpotify(String _uri, long _startMs, int _index);

    void resumeSpotify();

    void pauseSpotify();

    void modifySpotifyQueue(boolean _remove, QueuedTrack _track, int _position);

    void setSpotifyVolume(short _volume);

    void setSpotifyMono(boolean _mono);

    void setSpotifyFadeDuration(long _fadeDuration);

    /**
     * A later call replaces the earlier callback; reports go only to the latest one.
     */
    void setSpotifyStateCallback(Callback<StateInfo> _callback);

    void setSpotifyErrorCallback(Callback<ErrorInfo> _callback);
}
