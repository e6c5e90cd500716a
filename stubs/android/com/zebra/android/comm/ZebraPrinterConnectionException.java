package com.zebra.android.comm;

/** Stand-in for the connection failure of Zebra's printer SDK; see BluetoothPrinterConnection. */
public class ZebraPrinterConnectionException extends Exception {
    public ZebraPrinterConnectionException(String message) {
        super(message);
    }
}
