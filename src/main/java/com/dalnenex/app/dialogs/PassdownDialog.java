/*
 * Prompt shown when a passdown arrives. Unlike the route and search prompts, it plays no sound. On
 * VIEW it brings WebviewActivity forward if the caller was another screen, then broadcasts
 * OPEN_PASSDOWN with the record id. IGNORE only dismisses. The record id and caller name come from
 * the arguments set in newInstance.
 */
package com.dalnenex.app.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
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

public class PassdownDialog extends DialogFragment {

	TextView tvMessage;
	private String recordId;
	private String activityName;
	private static String TAG_WEBVIEW_ACTIVITY = "WebviewActivity";
	private Button btnIgnore;
	private Button btnOK;
	private Context mContext;
	private Functions f = new Functions();

	/**
	 * The arguments bundle is kept by the framework, so recordId and activityName are still there
	 * after the fragment is recreated.
	 */
	public static PassdownDialog newInstance(String recordId, String activityName) {

		PassdownDialog dialog = new PassdownDialog();
		Bundle args = new Bundle();
		args.putString("recordId", recordId);
		args.putString("activityName", activityName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContext = getActivity();
		recordId = getArguments().getString("recordId");
		activityName = getArguments().getString("activityName");
		f.logE(mContext, "Passdown", activityName);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View rootView = View.inflate(getActivity(), R.layout.dialog_passdown, container);

		tvMessage = rootView.findViewById(R.id.tvMessage);
		// Html.fromHtml treats the "\n" as ordinary whitespace, so the message is shown as one
		// flowing paragraph.
		tvMessage.setText(Html.fromHtml("A new passdown has been received. " +
		"\nClick 'VIEW PASSDOWNS' to view all existing Passdowns, " +
		"or 'IGNORE' to view later."));

		btnIgnore = rootView.findViewById(R.id.btnIgnore);
		btnIgnore.setOnClickListener(new OnClickListener() {

			public void onClick(View V) {

				dismiss();
			}
		});

		btnOK = rootView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {

			public void onClick(View V) {
				// Case-insensitive check of the calling screen; from any screen but
				// WebviewActivity, that activity is started with CLEAR_TOP so activities above it
				// are removed.
				if (!activityName.equalsIgnoreCase(TAG_WEBVIEW_ACTIVITY)) {
					Intent intent = new Intent(getActivity(), WebviewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				f.logE(mContext, "PassdownDialog", "btnOK");
				// The record id is passed through unchanged as the "recordId" extra of the
				// OPEN_PASSDOWN broadcast.
				Intent intent = new Intent();
				intent.setAction("OPEN_PASSDOWN");
				intent.putExtra("recordId", recordId);
				getActivity().sendBroadcast(intent);
				dismiss();
			}
		});
		return rootView;

	}
}
