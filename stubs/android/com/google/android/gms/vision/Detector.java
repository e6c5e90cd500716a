package com.google.android.gms.vision;

// Stand-in for Google Mobile Vision's Detector (play-services-vision, not to be had here): hands what it finds
// in each camera frame to its processor. Frames are Bitmaps here (Google's take a Frame).

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public abstract SparseArray<T> detect(Bitmap frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    void receiveFrame(Bitmap frame) {
        processor.receiveDetections(detect(frame));
    }

    public interface Processor<T> {
        void receiveDetections(SparseArray<T> detections);
    }
}
