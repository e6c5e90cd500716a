package com.zebra.android.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Bluetooth connection of Zebra's printer SDK (not served; the printer is a device).
 * One printer answers: the one whose MAC address is the system property zebra.printer.mac. It appends
 * what it receives to printout.txt in the folder named by the system property zebra.printer.dir
 * (default target/zebra-printer), so a person can read the printout. Any other address fails to open,
 * as an absent printer does.
 */
public class BluetoothPrinterConnection implements ZebraPrinterConnection {
    public static final String MAC_SETTING = "zebra.printer.mac";
    public static final String DIR_SETTING = "zebra.printer.dir";

    private final String macAddress;
    private OutputStream printout;

    public BluetoothPrinterConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ZebraPrinterConnectionException {
        String printerMac = System.getProperty(MAC_SETTING, "");
        if (printerMac.isEmpty() || !printerMac.equalsIgnoreCase(macAddress)) {
            throw new ZebraPrinterConnectionException("Could not connect to device: no printer answers at " + macAddress);
        }
        File dir = new File(System.getProperty(DIR_SETTING, "target/zebra-printer"));
        try {
            dir.mkdirs();
            printout = new FileOutputStream(new File(dir, "printout.txt"), true);
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException(e.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        return printout != null;
    }

    @Override
    public void write(byte[] data) throws ZebraPrinterConnectionException {
        if (printout == null) throw new ZebraPrinterConnectionException("The connection is not open");
        try {
            printout.write(data);
            printout.flush();
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException(e.getMessage());
        }
    }

    @Override
    public void close() throws ZebraPrinterConnectionException {
        if (printout == null) return;
        try {
            printout.close();
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException(e.getMessage());
        } finally {
            printout = null;
        }
    }

    public String getFriendlyName() throws ZebraPrinterConnectionException {
        if (printout == null) throw new ZebraPrinterConnectionException("The connection is not open");
        return "Zebra " + macAddress;
    }
}
