package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Twilio Video's Room (rooms live on Twilio's servers): rooms are kept by name inside
 * this process. Joining reports onConnected, and onParticipantConnected to those already in the
 * room; leaving reports onParticipantDisconnected to the others and onDisconnected to itself; an
 * empty token fails with onConnectFailure. Callbacks arrive on the looper of the thread that
 * connected.
 */
public class Room {
    public enum State { CONNECTING, CONNECTED, DISCONNECTED }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    /** The rooms of this process by name: the participants in each, in joining order. */
    private static final Map<String, List<Room>> ROOMS = new HashMap<>();

    private final String name;
    private final List<LocalVideoTrack> videoTracks;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.myLooper());
    private String sid;
    private State state = State.CONNECTING;
    /** The others in the room, each as this participant sees it. */
    private final Map<Room, RemoteParticipant> remoteParticipants = new LinkedHashMap<>();

    Room(ConnectOptions options, Listener listener) {
        name = options.roomName;
        videoTracks = options.videoTracks;
        this.listener = listener;
        handler.post(() -> join(options.accessToken));
    }

    private void join(String accessToken) {
        if (state != State.CONNECTING) return;
        if (accessToken == null || accessToken.isEmpty()) {
            state = State.DISCONNECTED;
            listener.onConnectFailure(this, new TwilioException("Invalid Access Token"));
            return;
        }
        synchronized (ROOMS) {
            List<Room> members = ROOMS.computeIfAbsent(name, n -> new ArrayList<>());
            sid = members.isEmpty() ? "RM" + UUID.randomUUID().toString().replace("-", "") : members.get(0).sid;
            for (Room other : members) {
                remoteParticipants.put(other, new RemoteParticipant(other.videoTracks));
                RemoteParticipant seen = new RemoteParticipant(videoTracks);
                other.remoteParticipants.put(this, seen);
                other.post(() -> other.listener.onParticipantConnected(other, seen));
            }
            members.add(this);
            state = State.CONNECTED;
        }
        listener.onConnected(this);
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) return;
        state = State.DISCONNECTED;
        synchronized (ROOMS) {
            List<Room> members = ROOMS.get(name);
            if (members != null && members.remove(this)) {
                for (Room other : members) {
                    RemoteParticipant seen = other.remoteParticipants.remove(this);
                    other.post(() -> other.listener.onParticipantDisconnected(other, seen));
                }
                if (members.isEmpty()) ROOMS.remove(name);
            }
            remoteParticipants.clear();
        }
        handler.post(() -> listener.onDisconnected(this, null));
    }

    /** Runs a callback on this participant's looper while it is still in the room. */
    private void post(Runnable callback) {
        handler.post(() -> {
            if (state == State.CONNECTED) callback.run();
        });
    }

    public String getName() {
        return name;
    }

    public String getSid() {
        return sid;
    }

    public State getState() {
        return state;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        synchronized (ROOMS) {
            return new ArrayList<>(remoteParticipants.values());
        }
    }
}
