package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;

/**
 * Stand-in for the printer factory of Zebra's printer SDK; see
 * com.zebra.android.comm.BluetoothPrinterConnection. The stand-in printer is a mobile printer, whose
 * language is CPCL.
 */
public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(ZebraPrinterConnection connection)
            throws ZebraPrinterConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) throw new ZebraPrinterConnectionException("The connection is not open");
        return new ZebraPrinter() {
            @Override
            public String getPrinterControlLanguage() {
                return "CPCL";
            }
        };
    }
}
