package com.dalnenex.app.socketio;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** One chat message of the socket's newMessage event, as the SOCKET_IO_MESSAGE broadcast carries it. */
public class SocketChatObject implements Serializable {
    public final String message;
    public final boolean isGroupChat;
    public final String chatId;
    public final String sender;
    private final String json;

    public SocketChatObject(JSONObject data) throws JSONException {
        message = data.getString("message");
        // A boolean, or a number where 0 means a direct chat (as ChatNotifManager reads it)
        isGroupChat = data.get("isGroupChat") instanceof Boolean ? data.getBoolean("isGroupChat") : data.getInt("isGroupChat") != 0;
        chatId = data.getString("chatId");
        sender = data.getString("sender");
        json = data.toString();
    }

    /** The message JSON as the server sent it. */
    @Override
    public String toString() {
        return json;
    }
}
