package com.dalnenex.app.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

import com.dalnenex.app.classes.Functions;

/**
 * Turns the torch on or off with the older Camera API. All state is static, so every caller shares
 * the same open camera and flash parameters.
 */
public class FlashLightManager {
    public static final int CAMERA_FACING_BACK = 0;
    private static final String TAG = "FlashLightManager";
    private static Functions functions = new Functions();
    private static Camera camera;
    private static boolean isTorchOn = false;
    private static Camera.Parameters params;

    private static boolean hasFlash;
    private static int mFacing = CAMERA_FACING_BACK;

    public static void toggleFlash(Context context) {
        functions.logE(context, TAG, "FlashLightManagerNew CALLED");

        // First check if device is supporting flashlight or not
        hasFlash = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        functions.logE(context, TAG, "switchFlash mFlashSupported: " + hasFlash);

        if (!hasFlash) {
            // device doesn't support flash
            // Show alert message
            AlertDialog alert = new AlertDialog.Builder(context)
                    .create();
            alert.setTitle("Error");
            alert.setMessage("Sorry, your device doesn't support flash light!");
            alert.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
            return;
        }
        // The camera is opened with id 0 only when none is open. It stays open while the torch is
        // on, because the torch is lit through this open camera. When another app holds it or the
        // camera service refuses it, the failure is logged and the torch stays as it is.
        if (camera == null) {
            try {
                camera = Camera.open(0);
            } catch (RuntimeException e) {
                functions.logE(context, TAG, "Camera Error: " + e.getMessage());
                return;
            }
        }
        // Parameters are read again on every call, so isFlashOn reflects the flash mode of the
        // camera that is open now.
        params = camera.getParameters();

        // Turning on sets torch mode and starts the preview. Turning off sets the mode off, stops
        // the preview and releases the camera.
        if (!isFlashOn()) {
            if (camera == null || params == null) {
                return;
            }
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
        } else {
            if (camera == null || params == null) {
                return;
            }
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            camera.release();
            // Clearing the field after release makes the next call open the camera again.
            camera = null;
        }
    }

    /**
     * Opens a camera only when none is open. If opening throws a RuntimeException, it is logged
     * and camera stays null.
     */
    private static void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open(findBackFacingCamera());
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error: ", e.getMessage());
            }
        }
    }

    /**
     * Compares the flash mode with torch mode, ignoring case. Needs params to be set, which
     * toggleFlash does first.
     */
    private static boolean isFlashOn() {
        return params.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Returns the index of the first camera whose facing is CAMERA_FACING_BACK, or -1 when no
     * camera matches or there are none.
     */
    private static int findBackFacingCamera() {
        int cameraId = -1;
        // Search for the back facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }
}
