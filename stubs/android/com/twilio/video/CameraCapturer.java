package com.twilio.video;

import android.content.Context;

/** Stand-in for Twilio Video's CameraCapturer: the camera is a device; no frames are captured. */
public class CameraCapturer {
    public enum CameraSource { FRONT_CAMERA }

    public CameraCapturer(Context context, CameraSource cameraSource) {
    }
}
