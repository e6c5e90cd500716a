package com.twilio.video;

/** Stand-in for Twilio Video's RemoteDataTrack: a type the app's listeners name; no audio or data travels here. */
public class RemoteDataTrack {
}
