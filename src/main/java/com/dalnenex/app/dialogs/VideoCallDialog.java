/*
 * Modal prompt for an incoming video call. It plays a sound and names the calling officer.
 * Accepting brings WebviewActivity forward when needed and broadcasts OPEN_VIDEO_CALL with the
 * room and caller details. Rejecting posts the same details, plus the stored login, to the
 * server's disconnection endpoint through the app's request queue, then dismisses at once. The
 * response handlers run later, after the dialog may already be gone.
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
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnenex.app.R;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.WebviewActivity;
import com.dalnenex.app.utility.CustomToast;
import com.dalnenex.app.utility.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class VideoCallDialog extends DialogFragment {

	TextView tvMessage;
	private String callerUserId;
	private String callerOfficerId;
	private String roomname;
	private String roomsid;
	private String activityName;
	private static String TAG_WEBVIEW_ACTIVITY = "WebviewActivity";
	private Button btnIgnore;
	private Button btnOK;
	private Context mContext;
	private Functions f = new Functions();
	/**
	 * The label under which the reject request is added to the shared request queue.
	 */
	private String tag_string_req = "reject_call_req";

	public static VideoCallDialog newInstance(String roomname, String callerOfficerId, String callerUserId, String roomsid, String activityName) {

		VideoCallDialog dialog = new VideoCallDialog();
		Bundle args = new Bundle();
		args.putString("roomname", roomname);
		args.putString("callerOfficerId", callerOfficerId);
		args.putString("callerUserId", callerUserId);
		args.putString("activityName", activityName);
		args.putString("roomsid", roomsid);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContext = getActivity();
		roomname = getArguments().getString("roomname");
		roomsid = getArguments().getString("roomsid");
		callerOfficerId = getArguments().getString("callerOfficerId");
		callerUserId = getArguments().getString("callerUserId");
		activityName = getArguments().getString("activityName");
		f.logE(mContext, "VideoCallDialog", activityName);

		try {
			MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.dispatch);
			player.setOnCompletionListener(MediaPlayer::release);
			player.start();
		} catch (Exception e) {

			e.printStackTrace();
		}
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the call cannot be left unanswered with Back or an outside tap; only
		// IGNORE, which sends the reject, or OK closes it.
		setCancelable(false);

		View rootView = View.inflate(getActivity(), R.layout.video_call_dialog, container);

		tvMessage = rootView.findViewById(R.id.tvMessage);
		tvMessage.setText(Html.fromHtml("You are getting a video call from: "+callerOfficerId));

		btnIgnore = rootView.findViewById(R.id.btnIgnore);
		btnIgnore.setOnClickListener(new OnClickListener() {

			public void onClick(View V) {
				// The request is only queued here, and dismiss() follows immediately; the
				// callbacks use mContext, captured in onCreateView, because getActivity() returns
				// null once the fragment is detached.
				rejectCall();
				dismiss();
			}
		});

		btnOK = rootView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {

			public void onClick(View V) {
				// From any screen but WebviewActivity (case-insensitive), that activity is started
				// with CLEAR_TOP before the broadcast is sent.
				if (!activityName.equalsIgnoreCase(TAG_WEBVIEW_ACTIVITY)) {
					Intent intent = new Intent(getActivity(), WebviewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				f.logE(mContext, "VideoCallDialog", "btnOK");
				// The four call values are forwarded unchanged as extras of the OPEN_VIDEO_CALL
				// broadcast.
				Intent intent = new Intent();
				intent.setAction("OPEN_VIDEO_CALL");
				intent.putExtra("roomname", roomname);
				intent.putExtra("callerOfficerId", callerOfficerId);
				intent.putExtra("callerUserId", callerUserId);
				intent.putExtra("roomsid", roomsid);
				getActivity().sendBroadcast(intent);
				dismiss();
			}
		});
		return rootView;

	}

	/**
	 * Posts the call details and login fields from Globals to the disconnection endpoint. Any
	 * response body counts as success and is only logged; an error response shows a toast.
	 */
	private void rejectCall() {

		// The host comes from Globals.domain, and the request always uses HTTPS.
		String url = "https://" + Globals.domain + "/serv/mobile/disconnectionvideocall.php";

		StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				f.logE(mContext, "VideoCall Response: ", response.toString());

				// The try block only logs, so any reply from the server is treated as a completed
				// reject.
				try {
					f.logE(mContext, "VIDEO CALL REJECT","SUCCESS");
				} catch (Exception e) {
					f.logE(mContext, "VIDEO CALL REJECT",e.getMessage());
					e.printStackTrace();
					CustomToast.show(mContext, Functions.getLineNumber() + "Error occurred while " +
							"rejecting the call", Toast.LENGTH_LONG);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					f.logE(mContext, "VideoCall Reject Error: ", error.getMessage());
					// The toast text is the line-number prefix from Functions followed by the
					// error message.
					CustomToast.show(mContext, Functions.getLineNumber() + error.getMessage(), Toast.LENGTH_LONG);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// The room name goes out under both "videoroomname" and "roomname", and the room
				// sid goes out as "videoroomsid".
				Map<String, String> params = new HashMap<String, String>();
				params.put("videoroomname", roomname);
				params.put("username", Globals.username);
				params.put("password", Globals.password);
				params.put("cid", Globals.cid);
				params.put("roomname", roomname);
				params.put("callerOfficerId",callerOfficerId);
				params.put("callerUserId",callerUserId);
				params.put("videoroomsid",roomsid);
				// Keep the password out of the log
				Map<String, String> loggedParams = new HashMap<String, String>(params);
				loggedParams.remove("password");
				f.logE(mContext, "POSTING PARAMS", loggedParams.toString());
				return params;
			}

		};

		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// With a 10000 ms timeout, Volley's default of one retry and a backoff multiplier of 1,
		// the retry waits up to 10000 + 10000 * 1 = 20000 ms before the error listener runs.
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
}
