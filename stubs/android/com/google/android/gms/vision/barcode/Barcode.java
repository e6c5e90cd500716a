package com.google.android.gms.vision.barcode;

// Stand-in for Google Mobile Vision's Barcode (play-services-vision, not to be had here): only the decoded text.
public class Barcode {
    public String rawValue;
}
