/*
 * Prompt shown when a new route arrives. It plays a sound and asks whether to open navigation. The
 * values from newInstance are kept in the fragment's arguments and read back in onCreateView. On
 * OK it brings WebviewActivity to the front unless the caller named itself as that activity, then
 * broadcasts OPEN_ROUTE with the coordinates. IGNORE only dismisses.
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

public class NewRouteDialog extends DialogFragment {

	TextView tvMessage;
	private String lat;
	private String lon;
	private String activityName;
	private static String TAG_WEBVIEW_ACTIVITY = "WebviewActivity";
	private Button btnIgnore;
	private Button btnOK;
	private Context mContext;
	private Functions f = new Functions();

	/**
	 * The values go into the arguments bundle rather than into fields, so the framework restores
	 * them if the fragment is recreated.
	 */
	public static NewRouteDialog newInstance(String lat, String lon, String activityName) {

		NewRouteDialog dialog = new NewRouteDialog();
		Bundle args = new Bundle();
		args.putString("lat", lat);
		args.putString("lon", lon);
		args.putString("activityName", activityName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContext = getActivity();
		lat = getArguments().getString("lat");
		lon = getArguments().getString("lon");
		activityName = getArguments().getString("activityName");
		f.logE(mContext, "NewRouteDialog", activityName);

		try {
			// create returns null if the sound cannot be prepared; the resulting exception is
			// caught, so the dialog still appears without sound. The completion listener frees the
			// player once playback ends.
			MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.dispatch);
			player.setOnCompletionListener(MediaPlayer::release);
			player.start();
		} catch (Exception e) {

			e.printStackTrace();
		}
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View rootView = View.inflate(getActivity(), R.layout.dialog_new_route, container);

		tvMessage = rootView.findViewById(R.id.tvMessage);
		tvMessage.setText(Html.fromHtml("A new route has been received. Would you like to open navigation?"));

		btnIgnore = rootView.findViewById(R.id.btnIgnore);
		btnIgnore.setOnClickListener(new OnClickListener() {

			public void onClick(View V) {

				dismiss();
			}
		});

		btnOK = rootView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {

			public void onClick(View V) {
				// activityName is the screen that showed the dialog, compared case-insensitively.
				// From any other screen, WebviewActivity is started with CLEAR_TOP, which removes
				// activities above an existing instance.
				if (!activityName.equalsIgnoreCase(TAG_WEBVIEW_ACTIVITY)) {
					Intent intent = new Intent(getActivity(), WebviewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				f.logE(mContext, "NewRouteDialog", "btnOK");
				// The broadcast carries lat and lon as the same strings passed to newInstance;
				// whatever receiver is registered for OPEN_ROUTE acts on them.
				Intent intent = new Intent();
				intent.setAction("OPEN_ROUTE");
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				getActivity().sendBroadcast(intent);
				dismiss();
			}
		});
		return rootView;

	}
}
