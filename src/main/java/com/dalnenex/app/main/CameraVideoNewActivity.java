/*
 * Builds its whole UI in code: a TextureView for the preview and one button that toggles
 * recording. The camera opens once both the permission and the preview surface exist, reached from
 * onResume, onSurfaceTextureAvailable or the permission answer. startSession then builds a capture
 * session for the preview, plus the recorder's surface while a recorder exists. Recording starts
 * in two steps: startRecording prepares the MediaRecorder and rebuilds the session, then
 * onConfigured calls startRecorder once the new session runs. The camera callbacks pass a null
 * handler, so they arrive on the main looper, where the button and lifecycle code also run.
 */
package com.dalnenex.app.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalnenex.app.classes.Functions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records one video with camera2 (API 21 and above). The first press of the button starts
 * recording, the second stops it and returns RESULT_OK with the file path under
 * ShowMenu.ITEMSELECT. Back returns RESULT_CANCELED. Without a camera the recorder still runs.
 */
public class CameraVideoNewActivity extends Activity implements TextureView.SurfaceTextureListener {
	private static final String TAG = "CameraVideoNewActivity";
	private final Functions functions = new Functions();
	/**
	 * One size, 1280×720, is used for both the preview buffer and the recorder, so the session's
	 * two surfaces match.
	 */
	private static final int VIDEO_WIDTH = 1280;
	private static final int VIDEO_HEIGHT = 720;

	private TextureView textureView;
	private Button btnRecord;
	private CameraDevice cameraDevice;
	private CameraCaptureSession captureSession;
	/**
	 * The default of 90 applies when the camera reports no sensor orientation. The value becomes
	 * the recording's rotation hint.
	 */
	private int sensorOrientation = 90;
	private MediaRecorder mediaRecorder;
	private File videoFile;
	/**
	 * The flag is true only after mediaRecorder.start succeeded. stopRecording calls stop only in
	 * that case, since MediaRecorder.stop throws on a recorder that never started.
	 */
	private boolean recording = false;

	/**
	 * Same place as BaseActivity's video files: files/DCIM/DestinyVideos/yyyyMMdd_HHmmss.mp4.
	 */
	static File getOutputMediaFile(Context context) {
		// The folder sits under the app's internal files directory at DCIM/DestinyVideos. The
		// result of mkdirs is ignored, which also covers a folder that already exists.
		File dir = new File(context.getFilesDir() + "/" + Environment.DIRECTORY_DCIM + "/", "DestinyVideos");
		dir.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return new File(dir, timeStamp + ".mp4");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textureView = new TextureView(this);
		textureView.setSurfaceTextureListener(this);
		btnRecord = new Button(this);
		btnRecord.setText("Record");
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null recorder means nothing is recording. The first press starts recording,
				// and the second stops it and closes the screen.
				if (mediaRecorder == null) startRecording(); else stopRecording();
			}
		});
		FrameLayout layout = new FrameLayout(this);
		layout.addView(textureView);
		layout.addView(btnRecord, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);

		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// Opening the camera waits for the permission answer, which calls openCamera in
			// onRequestPermissionsResult.
			requestPermissions(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The grant results are not read here. openCamera checks the CAMERA permission again, so
		// after a denial the preview just stays blank.
		if (textureView.isAvailable()) openCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera closed in onPause is reopened here. On the first resume the surface is
		// usually not ready yet, and onSurfaceTextureAvailable opens the camera instead.
		if (textureView.isAvailable()) openCamera();
	}

	@Override
	protected void onPause() {
		// Leaving the screen mid-recording stops the recording, returns the file and finishes the
		// screen, rather than resuming later.
		if (mediaRecorder != null) stopRecording();
		closeCamera();
		super.onPause();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		openCamera();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	private void openCamera() {
		// This guard stops a second open, since three separate callbacks can call openCamera.
		if (cameraDevice != null || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		try {
			String[] ids = manager.getCameraIdList();
			if (ids.length == 0) return;
			// Only the first listed camera is used. Its sensor orientation replaces the default of
			// 90 when the camera reports one.
			Integer orientation = manager.getCameraCharacteristics(ids[0]).get(CameraCharacteristics.SENSOR_ORIENTATION);
			if (orientation != null) sensorOrientation = orientation;
			manager.openCamera(ids[0], new CameraDevice.StateCallback() {
				@Override
				public void onOpened(CameraDevice camera) {
					cameraDevice = camera;
					startSession();
				}

				@Override
				public void onDisconnected(CameraDevice camera) {
					// On a disconnect or error the device is closed and the field cleared, so a
					// later openCamera can open it again.
					camera.close();
					cameraDevice = null;
				}

				@Override
				public void onError(CameraDevice camera, int error) {
					camera.close();
					cameraDevice = null;
				}
			}, null);
		} catch (CameraAccessException | SecurityException e) {
			// A SecurityException is caught too, because the permission can be withdrawn between
			// the check and the open.
			functions.logE(CameraVideoNewActivity.this, TAG, "Camera failed to open: " + e.getMessage());
		}
	}

	private void closeCamera() {
		if (captureSession != null) {
			captureSession.close();
			captureSession = null;
		}
		if (cameraDevice != null) {
			cameraDevice.close();
			cameraDevice = null;
		}
	}

	/**
	 * Preview alone, or preview plus the recorder's surface once it is prepared. The recorder
	 * starts when that session is ready.
	 */
	private void startSession() {
		if (cameraDevice == null || !textureView.isAvailable()) return;
		// The previous session is closed and cleared before the new one is built, because the
		// device runs one session at a time.
		if (captureSession != null) {
			captureSession.close();
			captureSession = null;
		}
		try {
			SurfaceTexture texture = textureView.getSurfaceTexture();
			// The preview buffer is set to the recorder's size, so both targets take the same
			// stream size.
			texture.setDefaultBufferSize(VIDEO_WIDTH, VIDEO_HEIGHT);
			Surface preview = new Surface(texture);
			final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(
					mediaRecorder != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
			List<Surface> surfaces = new ArrayList<Surface>();
			surfaces.add(preview);
			builder.addTarget(preview);
			if (mediaRecorder != null) {
				surfaces.add(mediaRecorder.getSurface());
				builder.addTarget(mediaRecorder.getSurface());
			}
			cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(CameraCaptureSession session) {
					// The camera may have been closed, for example by onPause, before
					// configuration finished. In that case the new session is not used.
					if (cameraDevice == null) return;
					captureSession = session;
					try {
						session.setRepeatingRequest(builder.build(), null, null);
					} catch (CameraAccessException e) {
						functions.logE(CameraVideoNewActivity.this, TAG, "Camera session failed: " + e.getMessage());
					}
					// The !recording check keeps start from being called twice if the session is
					// rebuilt while a recording already runs.
					if (mediaRecorder != null && !recording) startRecorder();
				}

				@Override
				public void onConfigureFailed(CameraCaptureSession session) {
					functions.logE(CameraVideoNewActivity.this, TAG, "Camera session could not be configured");
				}
			}, null);
		} catch (CameraAccessException e) {
			functions.logE(CameraVideoNewActivity.this, TAG, "Camera session failed: " + e.getMessage());
		}
	}

	private void startRecording() {
		videoFile = getOutputMediaFile(this);
		mediaRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: sources first, then the output format, then file,
			// size, rate and encoders, and prepare last.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setOutputFile(videoFile.getPath());
			// The encoder is set to 10 Mbit/s at 30 frames per second.
			mediaRecorder.setVideoEncodingBitRate(10000000);
			mediaRecorder.setVideoFrameRate(30);
			mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOrientationHint(sensorOrientation);
			mediaRecorder.prepare();
		} catch (Exception e) {
			functions.logE(CameraVideoNewActivity.this, TAG, "Recorder failed to prepare: " + e.getMessage());
			// After a failed prepare the recorder is released and set to null. The button still
			// reads "Record", so the next press tries again.
			releaseRecorder();
			return;
		}
		btnRecord.setText("Stop");
		// With a camera open, startSession adds the recorder's surface and onConfigured starts the
		// recorder. With no camera, it starts at once.
		if (cameraDevice != null) startSession(); else startRecorder();
	}

	private void startRecorder() {
		try {
			mediaRecorder.start();
			recording = true;
		} catch (RuntimeException e) {
			functions.logE(CameraVideoNewActivity.this, TAG, "Recorder failed to start: " + e.getMessage());
		}
	}

	/**
	 * Returns the file only when the recorder stopped cleanly; otherwise the screen just closes.
	 */
	private void stopRecording() {
		// saved becomes true only when stop returned normally, so a broken recording is not
		// returned as a result.
		boolean saved = false;
		if (recording) {
			try {
				mediaRecorder.stop();
				saved = true;
			} catch (RuntimeException e) {
				functions.logE(CameraVideoNewActivity.this, TAG, "Recorder failed to stop: " + e.getMessage());
			}
		}
		// The recorder is released on every path, which also resets recording to false.
		releaseRecorder();
		if (saved) {
			Intent data = new Intent();
			data.putExtra(ShowMenu.ITEMSELECT, videoFile.getPath());
			setResult(RESULT_OK, data);
		}
		// The screen finishes either way. Without setResult the caller receives RESULT_CANCELED.
		finish();
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		// Resetting the flag keeps a later onConfigured from treating a released recorder as
		// running.
		recording = false;
	}
}
