/*
 * Turns the device torch on and off through the camera2 CameraManager, keeping the on/off state in
 * a static flag instead of asking the camera. toggleFlash first checks the package manager for the
 * flash feature and shows a toast when it is absent. Otherwise it flips the torch on the first
 * camera id the service lists, and updates the flag only after setTorchMode returns. An
 * instance-level device state callback releases a one-permit semaphore on every outcome, then
 * records the opened device or closes it on disconnect or error.
 */
package com.dalnenex.app.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.widget.Toast;

import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.utility.CustomToast;

import java.util.concurrent.Semaphore;

class FlashLightManagerNew {
    public static final int CAMERA_FACING_BACK = 0;
    private static final String TAG = "FlashLightManager";
    private static Functions functions = new Functions();
    /**
     * Changes only after setTorchMode succeeds, so after a CameraAccessException it still matches
     * the last state this class set; a torch switched elsewhere is not reflected here.
     */
    private static boolean isTorchOn = false;
    /**
     * Used as an index into the camera id list, not as a facing value, so 0 picks whichever camera
     * the service lists first.
     */
    private static int mFacing = CAMERA_FACING_BACK;

    private static final int REQUEST_CAMERA_PERMISSION = 200;

    // ID of the current CameraDevice
    private String cameraId = "";

    // Guards opening and closing of the camera.
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    private CameraDevice cameraDevice;
    private static boolean mFlashSupported;
    private static boolean hasFlash;
    private CameraCaptureSession cameraCaptureSessions;

    public static void toggleFlash(Context context) {
        functions.logE(context, TAG, "FlashLightManagerNew CALLED");
        hasFlash = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        functions.logE(context, TAG, "switchFlash mFlashSupported: " + hasFlash);
        if (hasFlash) {
            functions.logE(context, TAG, "switchFlash isTorchOn: " + isTorchOn);
            if (isTorchOn) {
                try {
                    CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    // With mFacing 0 this is the first listed id; an empty id list would throw an
                    // ArrayIndexOutOfBoundsException, which is not a CameraAccessException and so
                    // reaches the caller.
                    String cameraId = cameraManager.getCameraIdList()[mFacing];
                    cameraManager.setTorchMode(cameraId, false);
                    isTorchOn = false;
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                //TURN ON THE FLASH LIGHT
                try {
                    CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    String cameraId = cameraManager.getCameraIdList()[mFacing];
                    cameraManager.setTorchMode(cameraId, true);
                    isTorchOn = true;
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            CustomToast.show(context, "Flashlight not supported by device.", Toast.LENGTH_LONG);
        }
    }

    // Get the camera state update after calling openCamera().
    private final CameraDevice.StateCallback stateCallBack = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice camera)
        {
            // The permit is released in every callback so a thread waiting on the lock is not left
            // blocked, however the open ends.
            mCameraOpenCloseLock.release();
            cameraDevice = camera;
        }

        // Stop the camera.
        @Override
        public void onDisconnected(CameraDevice camera) {
            mCameraOpenCloseLock.release();
            // The device is closed and the field cleared so nothing later reaches a camera that is
            // no longer connected.
            camera.close();
            cameraDevice = null;
        }

        // Stop the camera in case of error.
        @Override
        public void onError(CameraDevice camera, int error) {
            mCameraOpenCloseLock.release();
            camera.close();
            cameraDevice = null;
        }

    };
}
