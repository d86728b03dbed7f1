/*
 * Pairs, unpairs or unpairs every Bluetooth device, depending on which fields are set, and reports
 * the outcome through the named JavaScript callback. A MAC address takes precedence: with one,
 * connect picks pairing or unpairing of that device; without one, unpairAll removes all pairings.
 * If neither a MAC nor unpairAll is given, nothing happens and no callback fires.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BluetoothPairCall extends BaseChaynsCall {

    @JSONRequired()
    private boolean connect;
    private boolean unpairAll;
    private String mac;
    @JSONRequired()
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler)
    {
        if (mac != null) {
            // connect true pairs the device and false unpairs it; both report through the same
            // response type.
            if (connect) {
                _requestHandler.getCallInterface().pairBluetoothDevice(mac, new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean _value) {
                        injectJavascript(_requestHandler, callback, new DevicePairCallResponse(_value));
                    }
                });
            } else {
                _requestHandler.getCallInterface().unpairBluetoothDevice(mac, new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean _value) {
                        injectJavascript(_requestHandler, callback, new DevicePairCallResponse(_value));
                    }
                });
            }
        } else if (unpairAll){
            _requestHandler.getCallInterface().unpairAllBluetoothDevices(new Callback<Boolean>() {
                @Override
                public void callback(Boolean _value) {
                    injectJavascript(_requestHandler, callback, new DevicePairCallResponse(_value));
                }
            });
        }
    }

    /**
     * Wraps the Boolean outcome of any of the three operations; the constructor takes a primitive,
     * so the Boolean is unboxed on the way in.
     */
    public class DevicePairCallResponse {
        boolean operationSucceed;

        DevicePairCallResponse(boolean _paired) {
            this.operationSucceed = _paired;
        }

        public boolean isPaired() {
            return operationSucceed;
        }
    }
}
