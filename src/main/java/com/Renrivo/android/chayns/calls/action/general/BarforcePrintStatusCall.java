/*
 * Asks the host call interface for the current print status and hands the result back to the page
 * through the named JavaScript callback. The request is only made when a callback name is present,
 * so a missing name sends nothing to the interface. PrintStatusResult and its nested PrintJobError
 * are plain holders filled by whoever answers getPrintStatus.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BarforcePrintStatusCall extends BaseChaynsCall {

    @JSONRequired()
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Without a callback name there is nowhere to deliver the status, so no request is made at
        // all.
        if (this.callback != null) {
            _requestHandler.getCallInterface().getPrintStatus(new Callback<PrintStatusResult>() {
                @Override
                public void callback(PrintStatusResult _value) {
                    injectJavascript(_requestHandler, callback, _value);
                }
            });
        }
    }

    public static class PrintStatusResult {
        private Integer status;
        private PrintJobError error;

        public PrintStatusResult(Integer _status, PrintJobError _error) {
            status = _status;
            error = _error;
        }

        public static class PrintJobError {
            private Integer errorType;
            private Integer errorCode;
            private String exception;

            public PrintJobError(Integer _errorType, Integer _errorCode, String _exception) {
                errorType = _errorType;
                errorCode = _errorCode;
                exception = _exception;
            }
        }
    }
}
