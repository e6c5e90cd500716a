package com.dalnenex.app.main;

/**
 * BaseActivity's video capture for devices below API 21. The manifest's minSdkVersion is 24, so no
 * device takes that branch; this one records as CameraVideoNewActivity does.
 */
public class CameraVideoActivity extends CameraVideoNewActivity {
}
