/*
 * Runs a video call screen with one other participant. onCreate reads the room name, room sid and
 * caller identifiers from the launching Intent, wires the end-call, speaker and mic buttons, then
 * posts to the server for an access token. The response handler stores that token and calls
 * connectToRoom, which creates the local camera and microphone tracks and joins the room. Room and
 * participant listeners render the remote video once it is subscribed, and show a dialog when the
 * other side leaves. The room and the two local track fields are shared between connecting and
 * onDestroy, which disconnects, releases the tracks and undoes the mic mute.
 */
package com.dalnenex.app.main;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

import org.json.JSONObject;

public class VideoCallActivity extends BaseActivity{
	
	/*
     * You must provide a Twilio Access Token to connect to the Video service
     */
    private String accessToken;
  
    /**
     * Used as the log tag for room events in connectToRoom.
     */
    static String TAG = "VIDEO CALL ACTIVITY";
	private Context mContext;
	/**
	 * All four come from Intent extras. roomname and roomsid are posted to the server, and
	 * roomname is also the room joined. callerOfficerId is the action bar title and appears in the
	 * disconnect message.
	 */
	String callerOfficerId, callerUserId, roomsid, roomname;
	private TextView tvStatus;
	private Button btnEndCall,btnMic, btnSpeaker;
	/**
	 * Each call starts with the microphone on and the speaker on, as the layout's icons show and
	 * connectToRoom sets.
	 */
	private boolean micOn = true, speakerOn = true;
	private ProgressBar pbProgress;
	/**
	 * Made visible only in onConnected, so the call buttons appear after the room is joined.
	 */
	private LinearLayout llCallControls;
	
	/**
	 * videoView shows the remote participant's video. videoViewLocal shows this device's front
	 * camera preview.
	 */
	private VideoView videoView, videoViewLocal;
	
	/*
     * A Room represents communication between a local participant and one or more participants.
     */
    private Room room;
    
    /**
     * Used here only for logE calls.
     */
    Functions f = new Functions();
    private LocalAudioTrack localAudioTrack;
    private LocalVideoTrack localVideoTrack;
    /**
     * Tag under which the token request is added to the app-wide request queue.
     */
    private String tag_string_req = "Video Call String";
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
    	 super.onCreate(savedInstanceState);
    	 mContext = this;
    	 // Read before inflateActionBar, because that method sets the title from it; reading it
    	 // later would leave the title empty.
    	 callerOfficerId = getIntent().getStringExtra("callerOfficerId");
    	 /**
		 * Setting up the action bar
		 */
    	 inflateActionBar();
		
    	 // Must come before the findViewById calls below, which look up views in this layout.
    	 setContentView(R.layout.activity_videocall);
    	 
    	 //Prevents Screen from sleeping during the call. 
    	 this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	 
    	 roomname = getIntent().getStringExtra("roomname");
    	 callerUserId = getIntent().getStringExtra("callerUserId");
    	 roomsid = getIntent().getStringExtra("roomsid");
    	 
	     videoView = findViewById(R.id.video_view);
	     videoViewLocal = findViewById(R.id.video_view_local);
	            
	     pbProgress = findViewById(R.id.pbLoading);
	     tvStatus = findViewById(R.id.tvStatus);
	     btnEndCall = findViewById(R.id.btnEndCall);
	     btnMic = findViewById(R.id.btnMic);
	     llCallControls = findViewById(R.id.llCallControls);
	     btnSpeaker = findViewById(R.id.btnSpeaker);
	     
	     // room is still null if the token request has not returned or failed, so disconnect is
	     // wrapped in try. finish runs in every case, and onDestroy then releases the local
	     // tracks.
	     btnEndCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					room.disconnect();
				}catch (Exception e) {
					e.printStackTrace();
				}
	            finish();
			}
		});
	     btnSpeaker.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips the flag, swaps the icon and sets the system speakerphone route. The
					// flag starts true to match connectToRoom forcing the speaker on.
					if(speakerOn){
						speakerOn = false;
						btnSpeaker.setBackground(getResources().getDrawable(R.mipmap.ic_speaker_off));
						AudioManager audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
						audioManager.setSpeakerphoneOn(false);
					}else{
						speakerOn = true;
						btnSpeaker.setBackground(getResources().getDrawable(R.mipmap.ic_speaker));
						AudioManager audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
						audioManager.setSpeakerphoneOn(true);
					}
				}
			});
	     btnMic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Mutes the device microphone through AudioManager rather than disabling
					// localAudioTrack. This is why onDestroy unmutes when micOn is false.
					if(micOn){
						micOn = false;
						btnMic.setBackground(getResources().getDrawable(R.mipmap.ic_mic_off));
						AudioManager audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
						audioManager.setMicrophoneMute(true);
					}else{
						micOn = true;
						btnMic.setBackground(getResources().getDrawable(R.mipmap.ic_mic_on));
						AudioManager audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
						audioManager.setMicrophoneMute(false);
					}
				}
			});
	     
    	// Runs after every view is looked up, because the response handler uses pbProgress,
    	// tvStatus and the video views.
    	initiateVideoCall();
    }
	/**
	 * Replaces the action bar title with a custom view showing callerOfficerId, and hides that
	 * view's back area.
	 */
	private void inflateActionBar(){
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_steel_blue)));
		getActionBar().setDisplayShowHomeEnabled(false);
		View customView = getLayoutInflater().inflate(R.layout.actionbar_titletext_layout, null);
		TextView tv = customView.findViewById(R.id.actionbar_textview);
		tv.setText(callerOfficerId);
		//Inflate settings
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL
				);
		LinearLayout llBack = customView.findViewById(R.id.llBackChat);
		llBack.setVisibility(View.INVISIBLE);
		getActionBar().setCustomView(customView);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
	}
    private void initiateVideoCall(){
    	// The host comes from Globals.domain, and the request goes over HTTPS.
    	String url = "https://"+Globals.domain+"/serv/mobile/twillioVideoCall.php";

    	StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
    		@Override
    		public void onResponse(String response) {
    			// Volley delivers this callback on the main thread, so the views and connectToRoom
    			// can be used directly.
    			VideoCallActivity.this.f.logE(mContext, "VideoCall Response: ", response.toString());
    			// A screen already left joins no room
    			if (isDestroyed()) return;
    			try{
    				// Runs before parsing, so the spinner and status text are hidden even when the
    				// body turns out to be unusable.
    				hideLoading();
    				JSONObject jObj = new JSONObject(response);
    				// Expects JSON with an int "success" and a string "message". With 1, the
    				// message is the token. Any other value shows the message in
    				// CallDisconnectedDialog. A non-JSON body or a missing key throws into the
    				// catch, which shows "Failed to get token!" prefixed by
    				// Functions.getLineNumber().
    				if(jObj.getInt("success")==1){
    					VideoCallActivity.this.accessToken = jObj.getString("message");
    					connectToRoom(roomname);	    							            
    				}else{
    					CallDisconnectedDialog cdd = CallDisconnectedDialog.newInstance(jObj.getString("message"));
    					cdd.show(getFragmentManager(), "cdd");
    				}
    			}catch (Exception e) {
    				VideoCallActivity.this.f.logE(mContext, "VIDEO CALL", e.getMessage());
    				e.printStackTrace();
    				CustomToast.show(VideoCallActivity.this,Functions.getLineNumber()+"Failed to get token!", Toast.LENGTH_LONG);
    			}	
    		}
    	}, 
    			new Response.ErrorListener() {
    		@Override
    		public void onErrorResponse(VolleyError error) {
    			try{
    				VideoCallActivity.this.f.logE(mContext, "VideoCall Error: ", error.getMessage());
    				CustomToast.show(VideoCallActivity.this,Functions.getLineNumber()+error.getMessage(), Toast.LENGTH_LONG);
    			}catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}) {

    		@Override
    		protected Map<String, String> getParams()  {
    			Map<String, String> params = new HashMap<String, String>();
    			params.put("videoroomname", roomname);
    			params.put("username", Globals.username );
    			params.put("password", Globals.password );
    			params.put("cid", Globals.cid);
    			params.put("videoroomsid", roomsid);
    			// Keep the password out of the log
    			Map<String, String> loggedParams = new HashMap<String, String>(params);
    			loggedParams.remove("password");
    			VideoCallActivity.this.f.logE(mContext, "POSTING PARAMS", loggedParams.toString());
    			return params;
    		}
    	};
    	// Adding request to request queue
    	strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
    	        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
    	        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    	AppController.getInstance().addToRequestQueue(strReq, this.tag_string_req);

    }
    private void hideLoading(){
    	pbProgress.setVisibility(View.GONE);
    	tvStatus.setVisibility(View.GONE);
    }
    private void showStatus(String str){
    	tvStatus.setVisibility(View.VISIBLE);
    	tvStatus.setText(str);
    }
    
    /**
     * Must be called on the main thread after accessToken is set. Both local tracks are created
     * enabled, and the front camera is attached to the local preview before connecting, so the
     * user sees themselves while the room is joining.
     */
    public void connectToRoom(String roomName) {
    	
        localAudioTrack = LocalAudioTrack.create(this, true);
        
        localVideoTrack = LocalVideoTrack.create(this,
                true,
                new CameraCapturer(this, CameraCapturer.CameraSource.FRONT_CAMERA));
        
        // The preview starts before the connection completes.
        localVideoTrack.addRenderer(videoViewLocal);
        
        List<LocalAudioTrack> localAudioTrackList = new ArrayList<>();
        localAudioTrackList.add(localAudioTrack);
        
        List<LocalVideoTrack> localVideoTrackList = new ArrayList<>();
        localVideoTrackList.add(localVideoTrack);
        
        ConnectOptions connectOptions = new ConnectOptions.Builder(accessToken)
                .roomName(roomName)
                .audioTracks(localAudioTrackList)
                .videoTracks(localVideoTrackList)
                .build();
        
        /*
         *  Force audio output to speaker
         */
        
        AudioManager audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
        // Matches the initial speakerOn value of true, so the speaker button's icon and the audio
        // route agree.
        audioManager.setSpeakerphoneOn(true);

        /*
         *  Connect to Twilio room with SDK
         */

        room = Video.connect(this, connectOptions, new Room.Listener() {
            @Override
            public void onConnected(Room room) {
            	try{
            		VideoCallActivity.this.f.logE(mContext, TAG, "Connected to " + room.getName());
                    
                    // The call controls appear only on a successful join.
                    llCallControls.setVisibility(View.VISIBLE);
                    
                    // Only the first participant present at connect time gets a listener. If
                    // nobody is in the room yet, get(0) throws; the catch logs it, and a later
                    // joiner is handled by onParticipantConnected.
                    List<RemoteParticipant> remoteParticipants = room.getRemoteParticipants();
                    RemoteParticipant remoteParticipant = remoteParticipants.get(0);
                    remoteParticipant.setListener(remoteParticipantListener());
            	}catch (Exception e) {
            		e.printStackTrace();
            		VideoCallActivity.this.f.logE(mContext, TAG, e.getMessage());
				}
            }

            @Override
            public void onReconnecting(Room room, TwilioException twilioException) {
            }

            @Override
            public void onReconnected(Room room) {
            }

            @Override
            public void onConnectFailure(Room room, TwilioException e) {
            }

            @Override
            public void onDisconnected(Room room, TwilioException e) {
            }

            @Override
            public void onParticipantConnected(Room room, RemoteParticipant remoteParticipant) {
            	VideoCallActivity.this.f.logE(mContext, "VIDEO CALL", "Participant Connected" );
            	// Each participant who joins later gets its own listener instance from
            	// remoteParticipantListener.
            	remoteParticipant.setListener(remoteParticipantListener());
            }

            @Override
            public void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant) {
            	// Skips the dialog once this activity is finishing, for example after End call has
            	// called finish.
            	if(!isFinishing()){
            		CallDisconnectedDialog cdd = CallDisconnectedDialog.newInstance(callerOfficerId+" has disconnected the call.");
    	    		cdd.show(getFragmentManager(), "cdd");
            	}
            }
            
            @Override
            public void onRecordingStarted(Room room) {
            }

            @Override
            public void onRecordingStopped(Room room) {
            }
        });
    }
    
    /**
     * Builds a new listener per participant. Of its callbacks, only onVideoTrackSubscribed does
     * any work.
     */
    private RemoteParticipant.Listener remoteParticipantListener() {
        return new RemoteParticipant.Listener() {
            @Override
            public void onAudioTrackPublished(RemoteParticipant remoteParticipant,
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
            public void onAudioTrackUnpublished(RemoteParticipant remoteParticipant,
                RemoteAudioTrackPublication remoteAudioTrackPublication) {
            	
            }

            @Override
            public void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant,
                RemoteAudioTrackPublication remoteAudioTrackPublication,
                RemoteAudioTrack remoteAudioTrack) {
            	
            }

            @Override
            public void onDataTrackPublished(RemoteParticipant remoteParticipant,
                RemoteDataTrackPublication remoteDataTrackPublication) {
            	
            }

            @Override
            public void onDataTrackSubscribed(RemoteParticipant remoteParticipant,
                RemoteDataTrackPublication remoteDataTrackPublication,
                RemoteDataTrack remoteDataTrack) {
                
            }

            @Override
            public void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                RemoteDataTrackPublication remoteDataTrackPublication,
                TwilioException twilioException) {
            	
            }

            @Override
            public void onDataTrackUnpublished(RemoteParticipant remoteParticipant,
                RemoteDataTrackPublication remoteDataTrackPublication) {
            	
            
            }

            @Override
            public void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant,
                RemoteDataTrackPublication remoteDataTrackPublication,
                RemoteDataTrack remoteDataTrack) {
                
            }

            @Override
            public void onVideoTrackPublished(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication) {

            	
            }

            @Override
            public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication,
                RemoteVideoTrack remoteVideoTrack) {
            	// Mirroring is turned off so the remote picture is not flipped.
            	videoView.setMirror(false);
            	// Every subscribed remote video track renders into this same view, so with more
            	// than one track they share it.
            	remoteVideoTrack.addRenderer(videoView);
                
            }

            @Override
            public void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication,
                TwilioException twilioException) {
            }

            @Override
            public void onVideoTrackUnpublished(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication) {
            
            }

            @Override
            public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant,
                RemoteVideoTrackPublication remoteVideoTrackPublication,
                RemoteVideoTrack remoteVideoTrack) {
            }

			@Override
			public void onAudioTrackDisabled(RemoteParticipant remoteParticipant,
					RemoteAudioTrackPublication remoteAudioTrackPublication) {
				
			}

			@Override
			public void onAudioTrackEnabled(RemoteParticipant remoteParticipant,
					RemoteAudioTrackPublication remoteAudioTrackPublication) {
				
			}

			@Override
			public void onVideoTrackDisabled(RemoteParticipant remoteParticipant,
					RemoteVideoTrackPublication remoteVideoTrackPublication) {
				
			}

			@Override
			public void onVideoTrackEnabled(RemoteParticipant remoteParticipant,
					RemoteVideoTrackPublication remoteVideoTrackPublication) {
				
			}
        };
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        // Skipped when the token request never led to a room, or the room has already
        // disconnected.
        if (room != null && room.getState() != Room.State.DISCONNECTED) {
            room.disconnect();
        }

        /*
         *  Release the local audio and video tracks ensuring any memory allocated to audio
         *  or video is freed.
         */
        
        if (localAudioTrack != null) {
            // Each track is released and then nulled, so the null checks keep a second pass from
            // releasing it again.
            localAudioTrack.release();
            localAudioTrack = null;
        }
        if (localVideoTrack != null) {
            localVideoTrack.release();
            localVideoTrack = null;
        }

        // The microphone mute is device-wide, so a call that muted it ends with it on again
        if (!micOn) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setMicrophoneMute(false);
        }
    }
}
