package com.twilio.video;

/** Stand-in for Twilio Video's RemoteVideoTrack: another participant's camera track, in this process. */
public class RemoteVideoTrack {
    private final LocalVideoTrack published;

    RemoteVideoTrack(LocalVideoTrack published) {
        this.published = published;
    }

    public void addRenderer(VideoView videoView) {
        published.addRenderer(videoView);
    }
}
