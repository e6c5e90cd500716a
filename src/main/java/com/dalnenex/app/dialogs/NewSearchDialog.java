/*
 * Prompt shown when a search finishes. It plays a sound and asks whether to show the results. On
 * OK it brings WebviewActivity forward if the calling screen was another one, then broadcasts
 * OPEN_SEARCH with the stored link. IGNORE just closes the dialog. The link and the caller name
 * travel through the arguments bundle set in newInstance.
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

public class NewSearchDialog extends DialogFragment {

	TextView tvMessage;
	private String link;
	private String activityName;
	private static String TAG_WEBVIEW_ACTIVITY = "WebviewActivity";
	private Button btnIgnore;
	private Button btnOK;
	private Context mContext;
	private Functions f = new Functions();

	/**
	 * Storing the values in the arguments bundle lets them survive fragment recreation, unlike
	 * plain fields.
	 */
	public static NewSearchDialog newInstance(String link, String activityName) {

		NewSearchDialog dialog = new NewSearchDialog();
		Bundle args = new Bundle();
		args.putString("link", link);
		args.putString("activityName", activityName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContext = getActivity();
		link = getArguments().getString("link");
		activityName = getArguments().getString("activityName");
		f.logE(mContext, "NewSearchDialog", activityName);

		try {
			// If the sound cannot be loaded, create returns null and the exception is caught, so
			// the prompt is shown silently. The player releases itself when playback completes.
			MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.dispatch);
			player.setOnCompletionListener(MediaPlayer::release);
			player.start();
		} catch (Exception e) {

			e.printStackTrace();
		}
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View rootView = View.inflate(getActivity(), R.layout.dialog_new_search, container);

		tvMessage = rootView.findViewById(R.id.tvMessage);
		tvMessage.setText(Html.fromHtml("Your search has been completed. Do you want to see the results now?"));

		btnIgnore = rootView.findViewById(R.id.btnIgnore);
		btnIgnore.setOnClickListener(new OnClickListener() {

			public void onClick(View V) {

				dismiss();
			}
		});

		btnOK = rootView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {

			public void onClick(View V) {
				// The screen name is compared case-insensitively to "WebviewActivity"; only from
				// another screen is the activity started, with CLEAR_TOP removing any activities
				// stacked above it.
				if (!activityName.equalsIgnoreCase(TAG_WEBVIEW_ACTIVITY)) {
					Intent intent = new Intent(getActivity(), WebviewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				f.logE(mContext, "NewRouteDialog", "btnOK");
				// The link is forwarded unchanged as the "link" extra of the OPEN_SEARCH
				// broadcast.
				Intent intent = new Intent();
				intent.setAction("OPEN_SEARCH");
				intent.putExtra("link", link);
				getActivity().sendBroadcast(intent);
				dismiss();
			}
		});
		return rootView;

	}
}
