package com.dalnenex.app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalnenex.app.classes.Functions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records one video with the old Camera API (devices below API 21). The first press of the button
 * starts recording, the second stops it and returns RESULT_OK with the file path under
 * ShowMenu.ITEMSELECT. Back returns RESULT_CANCELED.
 */
public class CameraVideoActivity extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = "CameraVideoActivity";
	private final Functions functions = new Functions();

	private SurfaceView surfaceView;
	private Button btnRecord;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private File videoFile;
	private boolean recording = false;

	/**
	 * Same place as BaseActivity's video files: files/DCIM/DestinyVideos/yyyyMMdd_HHmmss.mp4.
	 */
	static File getOutputMediaFile(Context context) {
		File dir = new File(context.getFilesDir() + "/" + Environment.DIRECTORY_DCIM + "/", "DestinyVideos");
		dir.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return new File(dir, timeStamp + ".mp4");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		btnRecord = new Button(this);
		btnRecord.setText("Record");
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaRecorder == null) startRecording(); else stopRecording();
			}
		});
		FrameLayout layout = new FrameLayout(this);
		layout.addView(surfaceView);
		layout.addView(btnRecord, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaRecorder != null) stopRecording();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception e) {
			functions.logE(this, TAG, "Camera preview failed: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startRecording() {
		videoFile = getOutputMediaFile(this);
		mediaRecorder = new MediaRecorder();
		try {
			if (camera != null) {
				camera.unlock();
				mediaRecorder.setCamera(camera);
			}
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setOutputFile(videoFile.getPath());
			mediaRecorder.setVideoSize(640, 480);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
			recording = true;
			btnRecord.setText("Stop");
		} catch (Exception e) {
			functions.logE(this, TAG, "Recording failed to start: " + e.getMessage());
			releaseRecorder();
		}
	}

	/**
	 * Returns the file only when the recorder stopped cleanly; otherwise the screen just closes.
	 */
	private void stopRecording() {
		boolean saved = false;
		if (recording) {
			try {
				mediaRecorder.stop();
				saved = true;
			} catch (RuntimeException e) {
				functions.logE(this, TAG, "Recording failed to stop: " + e.getMessage());
			}
		}
		releaseRecorder();
		if (saved) {
			Intent data = new Intent();
			data.putExtra(ShowMenu.ITEMSELECT, videoFile.getPath());
			setResult(RESULT_OK, data);
		}
		finish();
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		recording = false;
		if (camera != null) camera.lock();
	}
}
