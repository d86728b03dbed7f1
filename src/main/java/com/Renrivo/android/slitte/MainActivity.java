/*
 * Shows the page in a WebView with JavaScript enabled and registers the activity as the object
 * "app", through which the page sends a call name and its JSON parameters. pageCall turns these
 * into a BaseChaynsCall with Gson on the UI thread and runs it with this activity as handler;
 * getCallInterface returns the activity itself as the All implementation, and injectJavascript
 * evaluates answers in the WebView. The All methods reach the printer, BLE setup devices, the
 * Bluetooth adapter, the active session, the window, stored preferences and the Spotify player.
 * Player state and error reports go to the callbacks the page last set, and are dropped while none
 * is set.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.general.BarforcePrintStatusCall.PrintStatusResult;
import com.Renrivo.android.chayns.calls.action.general.BleWifiScanCall.ScanStatus;
import com.Renrivo.android.chayns.calls.action.general.SpotifyModifyQueueCall.QueuedTrack;
import com.Renrivo.android.chayns.calls.action.general.SpotifySetCallbacksCall.ErrorInfo;
import com.Renrivo.android.chayns.calls.action.general.SpotifySetCallbacksCall.StateInfo;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.BleAccessPoint;
import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.sdk.login.tobit.network.TobitLoginNetV2;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.stubs.BleSetupDevice;
import com.Renrivo.android.stubs.Printer;
import com.Renrivo.android.stubs.SpotifyPlayer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's start: a WebView for the page, with one JavaScript interface through which the page
 * sends its calls. It is their host: it does what they ask and evaluates their answers in the page.
 */
public class MainActivity extends Activity implements BaseCallsInterface, All, SpotifyPlayer.Listener {
    private static final String TAG = "MainActivity";
    /**
     * The page's name gets "Call" appended to it, so "IsPTREnabled" loads
     * com.Renrivo.android.chayns.calls.action.general.IsPTREnabledCall.
     */
    private static final String CALLS_PACKAGE = "com.Renrivo.android.chayns.calls.action.general.";

    private final Gson m_gson = new Gson();
    /**
     * Created with this activity as listener, so the player's reports arrive in onStateChanged and
     * onError.
     */
    private final SpotifyPlayer m_spotifyPlayer = new SpotifyPlayer(this);
    /**
     * Set in onCreate; injectJavascript needs it, so answers cannot be evaluated before then.
     */
    private WebView m_webView;
    /**
     * Null until the page sets it; state reports arriving meanwhile are not kept.
     */
    private Callback<StateInfo> m_spotifyStateCallback;
    private Callback<ErrorInfo> m_spotifyErrorCallback;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        SessionV2.getActiveSession(getApplicationContext());

        m_webView = new WebView(this);
        m_webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches pageCall as app.pageCall(name, parameters); only methods marked
        // @JavascriptInterface are exposed to it.
        m_webView.addJavascriptInterface(this, "app");
        setContentView(m_webView);
    }

    /**
     * A call from the page: the call class's name without Call, and its JSON parameters. An
     * unknown name or broken JSON is logged and dropped.
     */
    @JavascriptInterface
    public void pageCall(final String _name, final String _parameters) {
        // Interface methods are called on a WebView background thread; posting keeps each call and
        // the window and WebView work it starts on the UI thread.
        runOnUiThread(() -> {
            try {
                // asSubclass throws for a class that is not a BaseChaynsCall, and Gson throws on
                // malformed JSON; fields absent from "{}" keep their defaults.
                BaseChaynsCall call = m_gson.fromJson(_parameters, Class.forName(CALLS_PACKAGE + _name + "Call").asSubclass(BaseChaynsCall.class));
                call.call(this);
            } catch (Exception e) {
                // Catches anything the call itself throws as well, so a failing call gives the
                // page no answer instead of ending the app.
                Log.w(TAG, "Dropped the page call " + _name, e);
            }
        });
    }

    @Override
    public All getCallInterface() {
        return this;
    }

    @Override
    public void injectJavascript(final String _javascript) {
        // evaluateJavascript must run on the UI thread, and answers can come from listener
        // callbacks; the null callback ignores what the script returns.
        runOnUiThread(() -> m_webView.evaluateJavascript(_javascript, null));
    }

    @Override
    public void getPrintStatus(Callback<PrintStatusResult> _callback) {
        _callback.callback(new PrintStatusResult(Printer.s_printer.status, Printer.s_printer.error));
    }

    @Override
    public void bleWifiScan(String _setupKey, final Callback<Object> _callback) {
        // Null means no setup device with that key is in range.
        final BleSetupDevice device = BleSetupDevice.find(_setupKey);
        if (device == null) {
            // Answers the bare NODEVICE value instead of a BleResult and starts no scan; the tests
            // see it as status 3.
            _callback.callback(ScanStatus.NODEVICE.getValue());
            return;
        }
        // The listener can fire once per access point and then once when done, and each firing
        // evaluates the page's callback separately.
        device.scan(new BleSetupDevice.ScanListener() {
            @Override
            public void onAccessPoint(BleAccessPoint _accessPoint) {
                // Each access point is reported with SCANNING (0 in the tests) and the device's
                // Wi-Fi MAC address.
                _callback.callback(new BleResult(_accessPoint, ScanStatus.SCANNING.getValue(), device.wlanMacAddress));
            }

            @Override
            public void onFinished() {
                _callback.callback(ScanStatus.FINISHED.getValue());
            }
        });
    }

    @Override
    public void stopBleWifiScan() {
        // Takes no key, so it does not choose between devices.
        BleSetupDevice.stopScan();
    }

    @Override
    public void pairBluetoothDevice(String _mac, Callback<Boolean> _callback) {
        // getRemoteDevice throws on a malformed address, which pageCall catches, so the page gets
        // no answer; otherwise createBond's result says whether bonding was started.
        _callback.callback(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(_mac).createBond());
    }

    @Override
    public void unpairBluetoothDevice(String _mac, Callback<Boolean> _callback) {
        _callback.callback(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(_mac).removeBond());
    }

    @Override
    public void unpairAllBluetoothDevices(Callback<Boolean> _callback) {
        // Starts true, so having no bonded devices answers true.
        boolean succeeded = true;
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // &= does not short-circuit, so a failure does not stop the remaining devices from
            // being unbonded; true, false, true ends as false.
            succeeded &= device.removeBond();
        }
        _callback.callback(succeeded);
    }

    @Override
    public void chaynsLocationBrowserLogin() {
        SessionV2 session = SessionV2.getActiveSession(getApplicationContext());
        // The server address plus /browserLogin, carrying the session's location and short token
        // as query parameters, for example locationId=7.
        Uri uri = Uri.parse(TobitLoginNetV2.getServerAddress() + "/browserLogin").buildUpon()
                .appendQueryParameter("locationId", String.valueOf(session.getLocationID()))
                .appendQueryParameter("token", session.getShortToken())
                .build();
        // Hands the address to whatever activity views it, usually a browser, outside this app.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void setDisplayBrightness(int _value) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Percent to the window's fraction: 40 gives 0.4. No clamping happens here, and a negative
        // value means the system default brightness.
        attributes.screenBrightness = _value / 100f;
        // Writing the attributes back is what applies them; changing the copied object alone has
        // no effect.
        getWindow().setAttributes(attributes);
    }

    @Override
    public void enableAdminSwitch(boolean _enabled) {
        ArrayList<UACGroup> groups = SessionV2.getActiveSession(getApplicationContext()).getUACGroups();
        // A session without groups, as before sign-in, leaves nothing to change.
        if (groups != null) {
            for (UACGroup group : groups) {
                // Only group 1 is switched; other groups keep their active flag.
                if (group.getGroupID() == 1) {
                    group.setActive(_enabled);
                }
            }
        }
    }

    @Override
    public boolean isPTREnabled() {
        // True until something stores PTR_ENABLED.
        return Preferences.getPreference(this, "PTR_ENABLED", true);
    }

    @Override
    public void initSpotify(String _clientId, String _clientName) {
        m_spotifyPlayer.init(_clientId, _clientName);
    }

    @Override
    public void playSpotify(String _uri, long _startMs, int _index) {
        m_spotifyPlayer.play(_uri, _startMs, _index);
    }

    @Override
    public void resumeSpotify() {
        m_spotifyPlayer.resume();
    }

    @Override
    public void pauseSpotify() {
        m_spotifyPlayer.pause();
    }

    @Override
    public void modifySpotifyQueue(boolean _remove, QueuedTrack _track, int _position) {
        // Only the track's uri goes to the player; _track must not be null, as reading its uri
        // would throw.
        m_spotifyPlayer.modifyQueue(_remove, _track.uri, _position);
    }

    @Override
    public void setSpotifyVolume(short _volume) {
        m_spotifyPlayer.setVolume(_volume);
    }

    @Override
    public void setSpotifyMono(boolean _mono) {
        m_spotifyPlayer.setMono(_mono);
    }

    @Override
    public void setSpotifyFadeDuration(long _fadeDuration) {
        m_spotifyPlayer.setFadeDuration(_fadeDuration);
    }

    @Override
    public void setSpotifyStateCallback(Callback<StateInfo> _callback) {
        // Replaces any earlier callback; only the latest one gets reports.
        m_spotifyStateCallback = _callback;
    }

    @Override
    public void setSpotifyErrorCallback(Callback<ErrorInfo> _callback) {
        m_spotifyErrorCallback = _callback;
    }

    @Override
    public void onStateChanged(int _eventId, HashMap<String, Object> _state) {
        // Reports before the page sets a callback are dropped, not queued.
        if (m_spotifyStateCallback != null) {
            StateInfo info = new StateInfo();
            info.eventId = _eventId;
            info.data = _state;
            m_spotifyStateCallback.callback(info);
        }
    }

    @Override
    public void onError(String _message) {
        if (m_spotifyErrorCallback != null) {
            ErrorInfo info = new ErrorInfo();
            // Gson writes the Error's detailMessage field, so the page sees the text both there
            // and in message.
            info.error = new Error(_message);
            info.message = _message;
            m_spotifyErrorCallback.callback(info);
        }
    }
}
