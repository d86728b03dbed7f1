package com.Renrivo.android.stubs;

import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.chayns.calls.data.BleAccessPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BLE setup devices (no Bluetooth LE radio here): the devices in range, each with
 * its key, its Wi-Fi MAC address and the access points it sees, are the state that the start or a
 * test gives. A scan reports those access points one by one on the main looper, then its end,
 * unless it is stopped first.
 */
public class BleSetupDevice {
    public static List<BleSetupDevice> s_inRange = new ArrayList<>();
    private static final Handler s_scanHandler = new Handler(Looper.getMainLooper());

    public String key;
    public String wlanMacAddress;
    public List<BleAccessPoint> accessPoints = new ArrayList<>();

    public interface ScanListener {
        void onAccessPoint(BleAccessPoint _accessPoint);

        void onFinished();
    }

    /** The device in range with that key, or null. */
    public static BleSetupDevice find(String _key) {
        for (BleSetupDevice device : s_inRange) {
            if (device.key.equals(_key)) {
                return device;
            }
        }
        return null;
    }

    public void scan(final ScanListener _listener) {
        for (final BleAccessPoint accessPoint : accessPoints) {
            s_scanHandler.post(() -> _listener.onAccessPoint(accessPoint));
        }
        s_scanHandler.post(_listener::onFinished);
    }

    public static void stopScan() {
        s_scanHandler.removeCallbacksAndMessages(null);
    }
}
