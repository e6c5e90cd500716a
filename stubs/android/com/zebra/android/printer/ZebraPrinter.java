package com.zebra.android.printer;

/** Stand-in for the printer type of Zebra's printer SDK; see com.zebra.android.comm.BluetoothPrinterConnection. */
public interface ZebraPrinter {
    String getPrinterControlLanguage();
}
