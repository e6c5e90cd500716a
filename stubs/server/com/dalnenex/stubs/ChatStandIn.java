package com.dalnenex.stubs;

import com.corundumstudio.socketio.AuthorizationResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the vendor's node chat server, which can't be had here: a socket.io server
 * (netty-socketio) on 127.0.0.1 that lets in the sockets whose token query BackendStandIn issued,
 * keeps who is online, answers getOnlineUsers with onlineUsers, announces newUser and userOffline
 * to the company, and hands on as newMessage each message BackendStandIn's sendNewMessage.php accepts.
 */
public class ChatStandIn {
    private static ChatStandIn instance;
    private final SocketIOServer server;
    private final int port;

    /** Starts the server once; loader.php names it as nodeDomain (system property chat.url). */
    public static synchronized ChatStandIn start(BackendStandIn backend) throws Exception {
        if (instance == null) instance = new ChatStandIn(backend);
        System.setProperty("chat.url", "http://127.0.0.1:" + instance.port);
        return instance;
    }

    private ChatStandIn(BackendStandIn backend) throws Exception {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAuthorizationListener(handshake -> {
            JsonNode account = backend.accountOfToken(handshake.getSingleUrlParam("token"));
            return account == null ? AuthorizationResult.FAILED_AUTHORIZATION : new AuthorizationResult(true,
                    Map.of("user", account.get("username").asText(), "cid", account.get("cid").asText()));
        });
        server = new SocketIOServer(config);
        server.addConnectListener(client -> {
            client.joinRoom(userRoom(client.get("user")));
            client.joinRoom(companyRoom(client.get("cid")));
            server.getRoomOperations(companyRoom(client.get("cid"))).sendEvent("newUser", client, (Object) client.get("user"));
        });
        server.addDisconnectListener(client -> {
            String user = client.get("user");
            if (user != null && !online(client.get("cid")).contains(user)) {
                server.getRoomOperations(companyRoom(client.get("cid"))).sendEvent("userOffline", user);
            }
        });
        server.addEventListener("getOnlineUsers", Object.class,
                (client, data, ack) -> client.sendEvent("onlineUsers", online(client.get("cid"))));
        server.start();
    }

    /** Closes every socket. */
    public void disconnectAll() {
        for (SocketIOClient client : server.getAllClients()) client.disconnect();
    }

    /** The users of a company with a socket open. */
    public Set<String> online(String cid) {
        Set<String> users = new TreeSet<>();
        for (SocketIOClient client : server.getRoomOperations(companyRoom(cid)).getClients()) users.add(client.get("user"));
        return users;
    }

    /** Hands on an accepted message: to the receiver's sockets, or to the whole company's for group chat. */
    public void relay(JsonNode sender, Map<String, String> fields) {
        boolean group = "1".equals(fields.get("isGroupChat"));
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("message", fields.get("message"));
        message.put("isGroupChat", group);
        message.put("chatId", fields.get("chatId"));
        message.put("sender", sender.get("username").asText());
        String room = group ? companyRoom(sender.get("cid").asText()) : userRoom(fields.get("chatId"));
        server.getRoomOperations(room).sendEvent("newMessage", message);
    }

    private static String userRoom(String user) {
        return "user:" + String.valueOf(user).toUpperCase(Locale.ROOT);
    }

    private static String companyRoom(String cid) {
        return "company:" + String.valueOf(cid).toLowerCase(Locale.ROOT);
    }
}
