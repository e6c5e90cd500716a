package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Twilio Video's VideoView, a plain View: it names the video track it shows in its
 * content description (the frames come from a camera, a device).
 */
public class VideoView extends View {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A mirrored view is flipped horizontally. */
    public void setMirror(boolean mirror) {
        setScaleX(mirror ? -1 : 1);
    }

    void show(String trackName) {
        setContentDescription(trackName == null ? null : "Video " + trackName);
    }
}
