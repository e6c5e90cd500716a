package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Twilio Video's LocalVideoTrack: the camera is a device, so the views this track is
 * rendered into, here and at the other participants, show its name instead of frames.
 */
public class LocalVideoTrack {
    final String name = UUID.randomUUID().toString();
    private final List<VideoView> renderers = new ArrayList<>();

    public static LocalVideoTrack create(Context context, boolean enabled, CameraCapturer videoCapturer) {
        return new LocalVideoTrack();
    }

    public void addRenderer(VideoView videoView) {
        renderers.add(videoView);
        videoView.show(name);
    }

    /** The frames stop: every view rendering this track goes blank. */
    public void release() {
        for (VideoView view : renderers) view.show(null);
        renderers.clear();
    }
}
