package com.dalnenex.app.googlevision;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one detected barcode and tells the listener about it once, on the UI thread.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {

    private final BarcodeUpdateListener listener;

    public BarcodeGraphicTracker(BarcodeUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNewItem(int id, final Barcode item) {
        // Detections arrive on the camera thread; the listener touches views and finishes its activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBarcodeDetected(item);
            }
        });
    }

    public interface BarcodeUpdateListener {
        void onBarcodeDetected(Barcode barcode);
    }
}
