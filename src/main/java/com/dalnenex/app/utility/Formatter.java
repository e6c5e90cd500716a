package com.dalnenex.app.utility;

/**
 * ESC/POS commands for the generic Bluetooth printers: the print mode (ESC !) built with bold(),
 * height() and width(), the alignments (ESC a), a line feed and full-width rules.
 */
public class Formatter {
    private static final int LINE_WIDTH = 40;
    private byte mode = 0x00;

    public Formatter bold() {
        mode |= 0x08;
        return this;
    }

    /** Double height. */
    public Formatter height() {
        mode |= 0x10;
        return this;
    }

    /** Double width. */
    public Formatter width() {
        mode |= 0x20;
        return this;
    }

    public byte[] get() {
        return new byte[]{0x1B, 0x21, mode};
    }

    public static byte[] leftAlign() {
        return new byte[]{0x1B, 0x61, 0x00};
    }

    public static byte[] centerAlign() {
        return new byte[]{0x1B, 0x61, 0x01};
    }

    public static byte[] printNewLine() {
        return new byte[]{0x0A};
    }

    public static byte[] printSingleLine() {
        return rule('-');
    }

    public static byte[] printDoubleLine() {
        return rule('=');
    }

    private static byte[] rule(char c) {
        byte[] line = new byte[LINE_WIDTH + 1];
        java.util.Arrays.fill(line, (byte) c);
        line[LINE_WIDTH] = 0x0A;
        return line;
    }
}
