/*
 * Shows a full-screen camera preview and feeds its frames to a barcode detector, giving each
 * tracked barcode its own tracker that reports to the host activity. onCreate builds the detector
 * and the camera source, the surface callbacks start and stop the camera as the preview surface
 * appears and disappears, and onDestroy releases it. Starting needs the camera permission; if it
 * is missing, it is requested and the start is retried once granted. toggleFlash switches the
 * torch.
 */
package com.dalnenex.app.rodan;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.googlevision.BarcodeGraphicTracker;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Camera preview with a barcode detector. Each new code goes to the host activity, which must implement
 * BarcodeGraphicTracker.BarcodeUpdateListener. Asks for the camera permission itself.
 */
public class CustomReader extends Fragment implements SurfaceHolder.Callback {

    private static final String TAG = "CustomReader";

    private final Functions functions = new Functions();
    /**
     * Request code checked in onRequestPermissionsResult to pick out this fragment's camera
     * request.
     */
    private static final int RC_CAMERA = 1;

    private CameraSource cameraSource;
    private SurfaceHolder surfaceHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast runs in onCreate, so a host that does not implement the listener fails with a
        // ClassCastException when the fragment is created, not at the first scan.
        final BarcodeGraphicTracker.BarcodeUpdateListener host = (BarcodeGraphicTracker.BarcodeUpdateListener) getActivity();
        BarcodeDetector detector = new BarcodeDetector.Builder(getActivity()).build();
        // MultiProcessor calls create once for each newly tracked barcode, so several codes on
        // screen each get a tracker, all sharing the same host.
        detector.setProcessor(new MultiProcessor.Builder<Barcode>(new MultiProcessor.Factory<Barcode>() {
            @Override
            public Tracker<Barcode> create(Barcode item) {
                return new BarcodeGraphicTracker(host);
            }
        }).build());
        // Built once with default settings and reused each time the surface returns; only
        // onDestroy releases it.
        cameraSource = new CameraSource.Builder(getActivity(), detector).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so that a start after the permission prompt can reuse it.
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Stopping frees the camera while the preview is gone, e.g. when the screen is left;
        // surfaceCreated starts it again on return.
        cameraSource.stop();
    }

    private void startCamera() {
        // Without the permission the start is abandoned, and the user's answer arrives later in
        // onRequestPermissionsResult.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA);
            return;
        }
        try {
            cameraSource.start(surfaceHolder);
        } catch (IOException e) {
            functions.logE(getActivity(), TAG, "Unable to start the camera: " + e.getMessage());
        }
    }

    /**
     * The start is retried only while the surface still exists, since cameraSource.start needs the
     * holder.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without the camera the screen stays empty; Back returns no result.
        if (requestCode == RC_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && surfaceHolder != null) {
            startCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // surfaceDestroyed only stops the source so it can restart; release here ends it for good.
        cameraSource.release();
    }

    /**
     * Turns the torch of the scanning camera on or off.
     */
    public void toggleFlash() {
        // Reads the current mode and flips it: torch becomes off, and any other mode, including
        // null before the camera starts, becomes torch.
        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(cameraSource.getFlashMode())
                ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
    }
}
