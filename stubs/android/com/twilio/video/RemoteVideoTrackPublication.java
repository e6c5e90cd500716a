package com.twilio.video;

/** Stand-in for Twilio Video's RemoteVideoTrackPublication: a type the app's listeners name. */
public class RemoteVideoTrackPublication {
}
