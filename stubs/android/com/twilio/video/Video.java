package com.twilio.video;

import android.content.Context;

/**
 * Stand-in for Twilio Video's entry point (the SDK's media engine is native code and its rooms
 * live on Twilio's servers): joins a room of this process, see Room.
 */
public class Video {

    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        return new Room(connectOptions, roomListener);
    }
}
