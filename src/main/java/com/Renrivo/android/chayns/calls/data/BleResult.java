package com.Renrivo.android.chayns.calls.data;

/**
 * One access point reported by a BLE Wi-Fi scan, with the scan status and the setup device's
 * Wi-Fi MAC address.
 */
public class BleResult {
    private BleAccessPoint accessPoint;
    private int result;
    private String wlanMacAddress;

    public BleResult(BleAccessPoint _accessPoint, int _result, String _wlanMacAddress) {
        accessPoint = _accessPoint;
        result = _result;
        wlanMacAddress = _wlanMacAddress;
    }

    public BleAccessPoint getAccessPoint() {
        return accessPoint;
    }

    public int getResult() {
        return result;
    }

    public String getWlanMacAddress() {
        return wlanMacAddress;
    }
}
