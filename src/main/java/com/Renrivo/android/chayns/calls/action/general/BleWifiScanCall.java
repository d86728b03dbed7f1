/*
 * Starts or stops a Bluetooth LE scan for WLAN access points, depending on the enabled flag. While
 * starting, each answer from bleWifiScan is forwarded to the named JavaScript callback, either as
 * a full access point result or as a bare status number. Stopping calls stopBleWifiScan and
 * reports nothing back to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BleAccessPoint;
import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BleWifiScanCall extends BaseChaynsCall {

    @JSONRequired()
    private boolean enabled;
    @JSONRequired()
    private String setupKey;
    @JSONRequired()
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The setupKey and callback are only read on this branch; with enabled false they are
        // ignored.
        if (enabled) {
            _requestHandler.getCallInterface().bleWifiScan(setupKey, new Callback<Object>() {
                @Override
                public void callback(Object _value) {
                    // A BleResult becomes the detailed response; any other value is cast to int,
                    // so on this path it must be an Integer status.
                    if (_value instanceof BleResult) {
                        injectJavascript(_requestHandler, callback, new BleWifiScanCallResponse((BleResult) _value));
                    } else {
                        injectJavascript(_requestHandler, callback, new BleWifiScanStatusCallResponse((int) _value));
                    }
                }
            });
        } else {
            _requestHandler.getCallInterface().stopBleWifiScan();
        }
    }

    /**
     * Numeric status codes 0 to 3, read through getValue.
     */
    public enum ScanStatus {
        SCANNING(0),
        FINISHED(1),
        SERVEROFF(2),
        NODEVICE(3);

        private int value;

        ScanStatus(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    private class BleWifiScanStatusCallResponse {
        private int wifiScanStatus;

        public BleWifiScanStatusCallResponse(int _status) {
            wifiScanStatus = _status;
        }
    }

    public class BleWifiScanCallResponse {
        private BleAccessPoint accessPoint;
        private int wifiScanStatus;
        private String wlanMacAddress;

        /**
         * Copies the access point, the result code as wifiScanStatus and the WLAN MAC address out
         * of the BleResult.
         */
        public BleWifiScanCallResponse(BleResult _ble) {
            accessPoint = _ble.getAccessPoint();
            wifiScanStatus = _ble.getResult();
            wlanMacAddress = _ble.getWlanMacAddress();
        }
    }
}
