package com.zebra.android.comm;

/** Stand-in for the connection type of Zebra's printer SDK; see BluetoothPrinterConnection. */
public interface ZebraPrinterConnection {
    void open() throws ZebraPrinterConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ZebraPrinterConnectionException;

    void close() throws ZebraPrinterConnectionException;
}
