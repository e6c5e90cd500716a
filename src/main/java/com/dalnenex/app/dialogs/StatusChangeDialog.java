/*
 * Modal prompt for a backup request from another officer. It plays a sound and shows the officer
 * id in the title. On OK it brings WebviewActivity forward when needed and broadcasts
 * OPEN_STATUS_REQUEST with the location, officer id and status. The dialog is not cancelable, so
 * it closes only through its two buttons. All values come from the arguments bundle built in
 * newInstance.
 */
package com.dalnenex.app.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalnenex.app.R;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.main.WebviewActivity;

public class StatusChangeDialog extends DialogFragment {

	TextView tvMessage;
	TextView tvTitle;
	private String lat;
	private String lon;
	private String activityName;
	private static String TAG_WEBVIEW_ACTIVITY = "WebviewActivity";
	private Button btnIgnore;
	private Button btnOK;
	private Context mContext;
	private Functions f = new Functions();
	private String officerId;
	private String status;

	/**
	 * Each value goes into the arguments bundle under its own key, so the order of the put calls
	 * does not matter, and all five are restored with the fragment.
	 */
	public static StatusChangeDialog newInstance(String lat, String lon, String officerId, String status, String activityName) {

		StatusChangeDialog dialog = new StatusChangeDialog();
		Bundle args = new Bundle();
		args.putString("lat", lat);
		args.putString("lon", lon);
		args.putString("officerId", officerId);
		args.putString("activityName", activityName);
		args.putString("status", status);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContext = getActivity();
		lat = getArguments().getString("lat");
		status = getArguments().getString("status");
		lon = getArguments().getString("lon");
		officerId = getArguments().getString("officerId");
		activityName = getArguments().getString("activityName");
		f.logE(mContext, "StatusChangeDialog", activityName);

		try {
			// A null player from create, when the sound cannot be prepared, ends up in the catch,
			// so the dialog opens without sound; on completion the player releases itself.
			MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.dispatch);
			player.setOnCompletionListener(MediaPlayer::release);
			player.start();
		} catch (Exception e) {

			e.printStackTrace();
		}
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// With cancelable off, Back and taps outside the dialog do nothing, so the user must pick
		// one of the two buttons.
		setCancelable(false);

		View rootView = View.inflate(getActivity(), R.layout.status_request_dialog, container);

		tvMessage = rootView.findViewById(R.id.tvMessage);
		tvMessage.setText(Html.fromHtml("A new route has been received. Would you like to open map?"));

		tvTitle = rootView.findViewById(R.id.tvTitle);
		// The title is built by string concatenation, so a missing officerId shows as "null
		// requesting backup - F11".
		tvTitle.setText(officerId+" requesting backup - F11");

		btnIgnore = rootView.findViewById(R.id.btnIgnore);
		btnIgnore.setOnClickListener(new OnClickListener() {

			public void onClick(View V) {

				dismiss();
			}
		});

		btnOK = rootView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {

			public void onClick(View V) {
				// From any screen but WebviewActivity (case-insensitive), that activity is started
				// with CLEAR_TOP so activities above it are removed.
				if (!activityName.equalsIgnoreCase(TAG_WEBVIEW_ACTIVITY)) {
					Intent intent = new Intent(getActivity(), WebviewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				f.logE(mContext, "StatusChangeDialog", "btnOK");
				// All four values are forwarded as string extras of the OPEN_STATUS_REQUEST
				// broadcast, under the same names used in the arguments.
				Intent intent = new Intent();
				intent.setAction("OPEN_STATUS_REQUEST");
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("officerId", officerId);
				intent.putExtra("status", status);
				getActivity().sendBroadcast(intent);
				dismiss();
			}
		});
		return rootView;

	}
}
