package com.Renrivo.android.stubs;

import com.Renrivo.android.chayns.calls.action.general.BarforcePrintStatusCall.PrintStatusResult.PrintJobError;

/**
 * Stand-in for the printer (no printer here): it answers the status and error that the
 * start or a test gives it.
 */
public class Printer {
    public static Printer s_printer = new Printer();

    public Integer status;
    public PrintJobError error;
}
