package com.zebra.android.printer;

/** Stand-in for the unknown-language failure of Zebra's printer SDK; see com.zebra.android.comm.BluetoothPrinterConnection. */
public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
