/*
 * Runs one outgoing video call on top of the Twilio Video SDK. onCreate reads the room name,
 * access token and called user's name from the launching intent, wires the end-call, speaker and
 * mic buttons, and joins the room through connectToRoom. Once the room reports it is connected,
 * initiateVideoCall posts the room name and SID to the app's server, and the response starts a
 * one-minute timer that ends the call unless a remote participant has joined. A
 * "DISCONNECTVIDEOCALL" broadcast or the end-call button can end the call at any point, and
 * onDestroy releases the room, the tracks, the timer and the mute state.
 */
package com.dalnenex.app.main;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.dalnenex.app.dialogs.CallDisconnectedDialog;
import com.dalnenex.app.utility.CustomToast;
import com.dalnenex.app.utility.StringRequest;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCallNativeActivity extends BaseActivity {

    static String TAG = "VIDEO CALL ACTIVITY";

    //AccessToken
    private String accessToken;

    /**
     * Static, so every instance of this activity shares these values and each onCreate overwrites
     * them; roomname is read in onCreate and later sent in getParams.
     */
    private static String roomname,callerUserId;

    Functions f = new Functions();
    private Context mContext;
    /**
     * calledUserName labels the action bar, the toasts and the disconnect dialog; roomsid stays
     * null until onConnected copies the room's SID, and initiateVideoCall runs only after that.
     */
    private static String calledUserName,roomsid;

    // Video UI and Buttons
    private VideoView videoView;
    private VideoView videoViewLocal;
    private ProgressBar pbProgress;
    private TextView tvStatus;
    private Button btnEndCall,btnMic,btnSpeaker;
    private TextView tvConnecting;

    /**
     * Each call starts with the speaker on and the microphone on, as the layout's icons show and
     * connectToRoom sets.
     */
    private boolean speakerOn = true;
    private boolean micOn = true;

    // Twilio Requirements
    private LocalAudioTrack localAudioTrack;
    private LocalVideoTrack localVideoTrack;
    private Room room;

    /**
     * The filter and receiver are both built in onCreate, so both exist before onResume registers
     * the receiver and before onDestroy unregisters it.
     */
    private IntentFilter mIntentFilterDisconnectCall;
    private BroadcastReceiver mReceiverDisconnectVideoCall;

    private String tag_string_req = "Video Call String";
    /**
     * Milliseconds given to the no-answer timer: 60000 ms with a 1000 ms tick, so onFinish fires
     * about 60 seconds after the server answers.
     */
    private final int interval = 60000;
    private Handler handler = new Handler();
    /**
     * Set to true in onParticipantConnected and never cleared, so any participant joining at any
     * point before the timer runs out keeps the call open.
     */
    private boolean hasPickedUp = false;
    private Runnable runnable;
    /**
     * Created only in the success path of initiateVideoCall, so it stays null if the request fails
     * or never returns, which is why onDestroy checks it first.
     */
    private CountDownTimer contDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        calledUserName = getIntent().getStringExtra("calledUserName");
        // Runs before setContentView and needs calledUserName to be read first, because it puts
        // that name in the action bar title.
        inflateActionBar();

        setContentView(R.layout.activity_videocall_native);

        // Keeps the display awake for as long as this window is shown, so the call view does not
        // dim during a long call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //DURING THE REQUEST OF INITIATE VIDEO CALL FROM LISTENER
        roomname = getIntent().getStringExtra("roomname");
        // Passed to ConnectOptions.Builder in connectToRoom, so it must be read before that call
        // near the end of onCreate.
        accessToken = getIntent().getStringExtra("token");
        callerUserId = getIntent().getStringExtra("callerUserId");

        videoView = findViewById(R.id.video_view);
        videoViewLocal = findViewById(R.id.video_view_local);
        pbProgress = findViewById(R.id.pbLoading);
        tvStatus = findViewById(R.id.tvStatus);
        btnEndCall = findViewById(R.id.btnEndCall);
        btnMic = findViewById(R.id.btnMic);
        btnSpeaker = findViewById(R.id.btnSpeaker);
        tvConnecting = findViewById(R.id.tvConnecting);


        // Ends the call from the user's side; the catch makes sure finish() is still reached if
        // disconnect throws, and onDestroy later skips the room once its state is DISCONNECTED.
        btnEndCall.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {

                    room.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        // Flips speakerOn and routes audio through the AudioManager to match; the button
        // background is swapped in the same branch so the icon always follows the flag.
        btnSpeaker.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (speakerOn) {
                    speakerOn = false;
                    btnSpeaker.setBackground(getResources().getDrawable(R.mipmap.ic_speaker_off));
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    speakerOn = true;
                    btnSpeaker.setBackground(getResources().getDrawable(R.mipmap.ic_speaker));
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setSpeakerphoneOn(true);
                }
            }
        });

        // Mutes through the AudioManager instead of disabling localAudioTrack, so the track stays
        // published while the device microphone is silenced.
        btnMic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (micOn) {
                    micOn = false;
                    btnMic.setBackground(getResources().getDrawable(R.mipmap.ic_mic_off));
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMicrophoneMute(true);
                } else {
                    micOn = true;
                    btnMic.setBackground(getResources().getDrawable(R.mipmap.ic_mic_on));
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMicrophoneMute(false);
                }
            }
        });

        // Runs after the views are bound, because connectToRoom attaches the local video to
        // videoViewLocal and later listener callbacks use tvConnecting and videoView.
        connectToRoom(roomname);

        // Treats the broadcast as the called user turning the call down: it shows the rejection
        // toast, leaves the room and closes the activity, with the catch letting finish() run even
        // if the toast or disconnect throws.
        mReceiverDisconnectVideoCall = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {

                    CustomToast.show(VideoCallNativeActivity.this, calledUserName + " rejected the call.", Toast.LENGTH_LONG);
                    room.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        };

        mIntentFilterDisconnectCall = new IntentFilter("DISCONNECTVIDEOCALL");
    }

    /**
     * Registers on every resume while onDestroy unregisters once, so the receiver is live from the
     * first resume until the activity is destroyed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiverDisconnectVideoCall, mIntentFilterDisconnectCall);
    }

    /**
     * Replaces the default action bar title with a custom view that shows only calledUserName; the
     * back-to-chat area is made invisible, which keeps its space in the layout.
     */
    private void inflateActionBar(){
        final ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_steel_blue)));
        getActionBar().setDisplayShowHomeEnabled(false);

        View v = getLayoutInflater().inflate(R.layout.actionbar_titletext_layout, null);
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);

        TextView tvTitle = v.findViewById(R.id.actionbar_textview);
        tvTitle.setText(calledUserName);

        LinearLayout llBackChat = v.findViewById(R.id.llBackChat);
        llBackChat.setVisibility(View.INVISIBLE);
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Tells the server about a room this activity has already joined; it is called only from
     * onConnected, so roomname and roomsid are both set when getParams builds the body.
     */
    private void initiateVideoCall(){

        f.logE(this, "initiateVideoCall", "here");
        String url =  "https://"+Globals.domain+"/serv/mobile/initiateCallToOfficer.php";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String originalresponse) {

                // Even a successful response first hides the loading spinner and status text, then
                // starts the no-answer timer; a failure in that step is logged and shown as a
                // token error toast.
                f.logE(mContext,"VideoCall Response: ", originalresponse.toString());
                // A call already ended starts no timer
                if (isDestroyed()) return;
                try {
                    hideLoading();

                    // End the call if nobody joins within a minute
                    contDownTimer = new CountDownTimer(interval, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        // Called once after the full interval; if no participant has joined by
                        // then, the user is told, the room is left and the activity finishes,
                        // which then runs onDestroy's cleanup.
                        public void onFinish() {
                            try {
                                f.logE(VideoCallNativeActivity.this, "HasPicked Up: ", hasPickedUp+"");
                                if (!hasPickedUp) {
                                    CustomToast.show(VideoCallNativeActivity.this, calledUserName + " didn't pick up the call.", Toast.LENGTH_LONG);
                                    room.disconnect();
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }.start();
                } catch (Exception ex) {
                    f.logE(mContext, "VIDEO CALL", ex.getMessage());
                    ex.printStackTrace();
                    CustomToast.show(VideoCallNativeActivity.this, Functions.getLineNumber() + "Failed to get token!", Toast.LENGTH_LONG);
                }
            }
        }, new Response.ErrorListener() {
            // A network or server error only logs and shows a toast; no timer is started, so the
            // call stays open until the user or a broadcast ends it.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    f.logE(mContext, "VideoCall Error: ", error.getMessage());
                    CustomToast.show(VideoCallNativeActivity.this, Functions.getLineNumber() + error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            };
        }) {
            // Volley calls this when it builds the POST body, after the request has been queued,
            // so it reads the static fields and Globals at send time.
            @Override
            protected Map<String, String> getParams() {
                String username = Globals.username;
                String companyid = Globals.cid;
                Map<String, String> params = new HashMap<String, String>();

                params.put("roomName", roomname);
                // Holds the SID that onConnected copied from the connected room, so the server
                // receives the same room the caller has joined.
                params.put("roomSid", roomsid);
                params.put("calledUserName", calledUserName);

                params.put("username", username);
                params.put("password", Globals.password);
                params.put("cid", companyid);
                f.logE(mContext,"POSTING PARAMS", params.keySet().toString());
                return params;
            }

        };

        // Timeout of 10000 ms with Volley's default retry count of one and backoff multiplier of
        // one: the first attempt waits 10 s, and the retry waits 10000 + 10000 × 1 = 20000 ms
        // before onErrorResponse runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Hides the progress bar and status text once the server has accepted the call; it only
     * changes visibility and can be called more than once without harm.
     */
    private void hideLoading() {
        pbProgress.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
    }

    private void showStatus(String t) {
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(t);
    }

    /**
     * Builds enabled local audio and front-camera video tracks, shows the camera on
     * videoViewLocal, then joins roomName with accessToken; the returned Room is kept in the field
     * that the buttons, receiver, timer and onDestroy all disconnect.
     */
    public void connectToRoom(String roomName) {

        localAudioTrack = LocalAudioTrack.create(this, true);
        CameraCapturer cameraCapturer = new CameraCapturer(this, CameraCapturer.CameraSource.FRONT_CAMERA);
        localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer);
        // Attaching the renderer before connecting shows the caller's own preview while the room
        // is still being joined.
        localVideoTrack.addRenderer(videoViewLocal);

        List<LocalAudioTrack> localAudioTracks = new ArrayList<>();
        localAudioTracks.add(localAudioTrack);
        List<LocalVideoTrack> localVideoTracks = new ArrayList<>();
        localVideoTracks.add(localVideoTrack);

        ConnectOptions connectOptions = new ConnectOptions.Builder(accessToken)
                .roomName(roomName)
                .audioTracks(localAudioTracks)
                .videoTracks(localVideoTracks)
                .build();

        // Matches the starting value of speakerOn, so the first press of btnSpeaker turns the
        // speaker off.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);

        room = Video.connect(this, connectOptions, new Room.Listener() {
            // Runs once the join succeeds; it stores the SID and only then asks the server to call
            // the other user, so no invitation is sent for a room that failed to connect.
            @Override
            public void onConnected( Room room) {
                try {
                    f.logE(mContext, TAG, "Connected to " + room.getName() + ", SID: " + room.getSid());

                    roomsid = room.getSid();
                    initiateVideoCall();
                } catch (Exception e) {
                    e.printStackTrace();
                    f.logE(mContext, TAG, e.getMessage());
                }
            }

            @Override
            public void onReconnecting( Room room,  TwilioException e) {

            }

            @Override
            public void onReconnected( Room room) {
            }

            @Override
            public void onConnectFailure( Room room,  TwilioException e) {
            }

            @Override
            public void onDisconnected( Room room,  TwilioException e) {
            }

            // Any participant joining counts as the call being answered: it stops the no-answer
            // timer from ending the call, hides the connecting text and starts listening for that
            // participant's tracks.
            @Override
            public void onParticipantConnected( Room room,  RemoteParticipant participant) {
                f.logE(mContext, "VIDEO CALL", "Participant Connected");
                hasPickedUp = true;
                tvConnecting.setVisibility(View.INVISIBLE);
                participant.setListener(remoteParticipantListener());
            }

            // Shows a dialog announcing the hang-up instead of closing the activity, and only
            // while the activity is not already finishing.
            @Override
            public void onParticipantDisconnected( Room room,  RemoteParticipant participant) {
                if(!isFinishing()) {
                    FragmentManager fm = getFragmentManager();
                    CallDisconnectedDialog callDisconnectedDialog = CallDisconnectedDialog.newInstance(calledUserName + " has disconnected the call.");
                    callDisconnectedDialog.show(fm, "cdd");
                }
            }

            @Override
            public void onRecordingStarted( Room room) {
            }

            @Override
            public void onRecordingStopped( Room room) {
            }
        });
    }

    /**
     * Returns a new listener for each participant; the only event it acts on is a subscribed video
     * track, and all audio, data and enable or disable events are ignored.
     */
    private RemoteParticipant.Listener remoteParticipantListener() {
        return new RemoteParticipant.Listener() {
            @Override
            public void onAudioTrackPublished(RemoteParticipant remoteParticipant,
                                              RemoteAudioTrackPublication remoteAudioTrackPublication) {
            }

            @Override
            public void onAudioTrackUnpublished(RemoteParticipant remoteParticipant,
                                                RemoteAudioTrackPublication remoteAudioTrackPublication) {
            }

            @Override
            public void onAudioTrackSubscribed(RemoteParticipant remoteParticipant,
                                               RemoteAudioTrackPublication remoteAudioTrackPublication,
                                               RemoteAudioTrack remoteAudioTrack) {
            }

            @Override
            public void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                                                       RemoteAudioTrackPublication remoteAudioTrackPublication,
                                                       TwilioException twilioException) {
            }

            @Override
            public void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                                 RemoteAudioTrackPublication remoteAudioTrackPublication,
                                                 RemoteAudioTrack remoteAudioTrack) {
            }

            @Override
            public void onVideoTrackPublished(RemoteParticipant remoteParticipant,
                                              RemoteVideoTrackPublication remoteVideoTrackPublication) {
            }

            @Override
            public void onVideoTrackUnpublished(RemoteParticipant remoteParticipant,
                                                RemoteVideoTrackPublication remoteVideoTrackPublication) {
            }

            @Override
            public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant,
                                               RemoteVideoTrackPublication remoteVideoTrackPublication,
                                               RemoteVideoTrack remoteVideoTrack) {
                // The remote feed is drawn unmirrored; every subscribed remote video track is
                // added to the same videoView.
                videoView.setMirror(false);
                remoteVideoTrack.addRenderer(videoView);
            }

            @Override
            public void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                                                       RemoteVideoTrackPublication remoteVideoTrackPublication,
                                                       TwilioException twilioException) {
            }

            @Override
            public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                                 RemoteVideoTrackPublication remoteVideoTrackPublication,
                                                 RemoteVideoTrack remoteVideoTrack) {
            }

            @Override
            public void onDataTrackPublished(RemoteParticipant remoteParticipant,
                                              RemoteDataTrackPublication remotePublication) {
            }

            @Override
            public void onDataTrackUnpublished(RemoteParticipant remoteParticipant,
                                                RemoteDataTrackPublication remotePublication) {
            }

            @Override
            public void onDataTrackSubscribed(RemoteParticipant remoteParticipant,
                                               RemoteDataTrackPublication remotePublication,
                                               RemoteDataTrack remoteDataTrack) {
            }

            @Override
            public void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                                                       RemoteDataTrackPublication remotePublication,
                                                       TwilioException twilioException) {
            }

            @Override
            public void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                                 RemoteDataTrackPublication remotePublication,
                                                 RemoteDataTrack remoteDataTrack) {
            }

            @Override
            public void onAudioTrackEnabled( RemoteParticipant remoteParticipant,  RemoteAudioTrackPublication remoteAudioTrackPublication) {

            }

            @Override
            public void onAudioTrackDisabled( RemoteParticipant remoteParticipant,  RemoteAudioTrackPublication remoteAudioTrackPublication) {

            }

            @Override
            public void onVideoTrackEnabled( RemoteParticipant remoteParticipant,  RemoteVideoTrackPublication remoteVideoTrackPublication) {

            }

            @Override
            public void onVideoTrackDisabled( RemoteParticipant remoteParticipant,  RemoteVideoTrackPublication remoteVideoTrackPublication) {

            }
        };
    }

    /**
     * Tears down in order: stop listening for broadcasts, leave the room if it is still connected,
     * release both local tracks, cancel any pending timer and restore the microphone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver (mReceiverDisconnectVideoCall);
        // Checks the state so a room already left through the end-call button, the receiver or the
        // timer is not disconnected again.
        if (room != null && room.getState() != Room.State.DISCONNECTED) {
            room.disconnect();
        }

        // Releasing the tracks frees the microphone and the front camera, and nulling them keeps a
        // second release from happening.
        if (localAudioTrack != null) {
            localAudioTrack.release();
            localAudioTrack = null;
        }

        if (localVideoTrack != null) {
            localVideoTrack.release();
            localVideoTrack = null;
        }

        // A call that ends before the minute is up needs no timer
        if (contDownTimer != null) {
            contDownTimer.cancel();
        }

        // The microphone mute is device-wide, so a call that muted it ends with it on again
        if (!micOn) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
        }
    }

}
