package com.google.android.gms.vision;

// Stand-in for Google Mobile Vision's CameraSource (play-services-vision; the camera is a device): its "camera" reads
// each frame (about 10 a second) from the image file named by the Java system property camera.frame.file and shows nothing.
// Flash mode (as in the Mobile Vision samples' CameraSource) is only remembered: there is no lamp.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    private final Detector<?> detector;
    private Thread frames;
    private String flashMode;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (frames == null) {
            frames = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        Bitmap frame = BitmapFactory.decodeFile(System.getProperty("camera.frame.file", ""));
                        if (frame != null) {
                            detector.receiveFrame(frame);
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "CameraSource");
            frames.setDaemon(true);
            frames.start();
        }
        return this;
    }

    public void stop() {
        if (frames != null) {
            frames.interrupt();
            frames = null;
        }
    }

    public void release() {
        stop();
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String mode) {
        flashMode = mode;
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
