package com.twilio.video;

import android.content.Context;

/** Stand-in for Twilio Video's LocalAudioTrack: the microphone is a device; no sound travels here. */
public class LocalAudioTrack {

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack();
    }

    /** Nothing is held. */
    public void release() {
    }
}
