package com.Renrivo.android.chayns.calls.data;

/**
 * A Wi-Fi access point that a BLE setup device sees.
 */
public class BleAccessPoint {
    private String ssid;
    private int rssi;
}
