package com.dalnenex.app.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import com.dalnenex.app.R;
import com.dalnenex.app.TestSupport;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.socketio.SocketService;
import com.dalnenex.app.utility.PrefManager;
import com.dalnenex.stubs.BackendStandIn;
import com.dalnenex.stubs.ChatStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String SEND = "/serv/mobile/sendNewMessage.php";

    /** The token the backend stand-in gives another device's sign-in. */
    static String token(BackendStandIn backend, String user, String password) throws Exception {
        // The sign-in is fetched like another device would fetch it. The query is not encoded, so
        // the user and password must be URL-safe.
        try (InputStream in = new URL(backend.url("/serv/mobile/login.php?cid=acme&username=" + user + "&password=" + password)).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        }
    }

    public static String page(WebviewActivity main) {
        // When no script has run yet, String.valueOf gives "null", so startsWith and contains
        // never see null.
        return String.valueOf(shadowOf((WebView) main.findViewById(R.id.webView)).getLastEvaluatedJavascript());
    }

    @Test
    public void onlineUsersReachThePageAndLogoutDisconnects() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        Socket officer2 = IO.socket(System.getProperty("chat.url") + "?token=" + token(backend, "OFFICER2", "pass2")).connect();
        // The second officer must be connected before the first signs in, or the first list would
        // miss them.
        assertTrue(TestSupport.waitUntil(officer2::connected, 20000));
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        assertTrue(TestSupport.waitUntil(() -> page(main).startsWith("ONLINE_USERS("), 20000));
        // USERS_DATA is itself a JSON array written as a string, hence the double escaping.
        assertEquals("ONLINE_USERS({\"USERS_DATA\":\"[\\\"OFFICER1\\\",\\\"OFFICER2\\\"]\"})", page(main));

        // The left action-bar button signs out, which disconnects the chat and stops the GPS
        // service.
        main.findViewById(R.id.btnActionBar_Left).performClick();
        ChatStandIn chat = ChatStandIn.start(backend);
        // The test polls the chat server's online list for the company until the first officer is
        // gone.
        assertTrue(TestSupport.waitUntil(() -> !chat.online("acme").contains("OFFICER1"), 10000));
        assertTrue(shadowOf(main.gpsService).isStoppedBySelf());
        officer2.disconnect();
    }

    @Test
    public void thePageSendsAMessageToAnOfficerOrTheCompany() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        String token2 = token(backend, "OFFICER2", "pass2");
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        assertTrue(TestSupport.waitUntil(() -> page(main).startsWith("ONLINE_USERS("), 20000));
        WebviewActivity.OfficerBridge officer1 = (WebviewActivity.OfficerBridge) shadowOf((WebView) main.findViewById(R.id.webView))
                .getJavascriptInterface("Officer");
        // OFFICER2's app in this one process: its chat service on its own token, and its user name as the signed-in one
        String mine = Globals.token;
        Globals.token = token2;
        SocketService officer2 = Robolectric.buildService(SocketService.class).create().get();
        // The connection is made while Globals.token holds the second token, which is then set
        // back.
        officer2.connectSocketIO(Globals.nodeDomain);
        officer2.getOnlineUsers();
        Globals.token = mine;
        // The answer comes once OFFICER2's app has connected: a message sent before would be lost
        assertTrue(TestSupport.waitUntil(() -> page(main).startsWith("ONLINE_USERS(") && page(main).contains("OFFICER2"), 10000));
        // Notifications are made for the signed-in user name, so it is switched to the receiving
        // officer.
        Globals.username = "OFFICER2";
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());

        officer1.sendChatMessage("Meet me at gate 2", false, "OFFICER2");
        // Each sender has its own notification id, which PrefManager keeps.
        assertTrue(TestSupport.waitUntil(() -> shadowOf(notifications).getNotification(prefs.getUserNotifID("OFFICER1")) != null, 10000));
        assertEquals("OFFICER1: Meet me at gate 2", title(shadowOf(notifications).getNotification(prefs.getUserNotifID("OFFICER1"))));
        officer1.sendChatMessage("Shift ends at 6", true, "acme");
        // The group message shows under id 999999998.
        assertTrue(TestSupport.waitUntil(() -> shadowOf(notifications).getNotification(999999998) != null, 10000));
        // OFFICER1's own service counts it too, for the user name this test set
        assertTrue(title(shadowOf(notifications).getNotification(999999998)).startsWith("acme: OFFICER1: Shift ends at 6"));
        // Both services are done with it (each hands the page the message after its notification), so no
        // notification of this test is made during the next one
        assertTrue(TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> SocketService.ACTION_NEW_MESSAGE.equals(i.getAction()) && i.getStringExtra(SocketService.NEW_MESSAGE).contains("Shift ends at 6")).count() == 2, 10000));
        Globals.username = "OFFICER1";
        officer2.disconnectSocketIO();
    }

    /** Sends from a service with the given device's token, and waits until the stand-in took it and it reached the page. */
    private static void send(WebviewActivity main, BackendStandIn backend, SocketService from, String token, String text, boolean group, String to) {
        String mine = Globals.token;
        // The stored count taken before sending tells when this message has arrived.
        int sent = backend.storedAt(SEND).size();
        Globals.token = token;
        from.sendMessage(text, group, System.currentTimeMillis(), to);
        assertTrue(TestSupport.waitUntil(() -> backend.storedAt(SEND).size() > sent, 10000));
        Globals.token = mine;
        // The page gets NEW_MESSAGE after the notification's turn
        assertTrue(TestSupport.waitUntil(() -> page(main).startsWith("NEW_MESSAGE(") && page(main).contains(text), 10000));
    }

    private static String title(Notification n) {
        // The title and text are joined as "title: text".
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void messagesOfOthersPostNotificationsWhichOpenTheChatAndResetWhenDismissed() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        String token2 = token(backend, "OFFICER2", "pass2");
        // The controller is kept so a new intent can be delivered to the running activity.
        ActivityController<WebviewActivity> controller = SignInTest.signIn(TestSupport.launch().get());
        WebviewActivity main = controller.get();
        assertTrue(TestSupport.waitUntil(() -> page(main).startsWith("ONLINE_USERS("), 20000));
        SocketService officer2 = Robolectric.buildService(SocketService.class).create().get();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        PrefManager prefs = new PrefManager(app);

        send(main, backend, officer2, token2, "Gate 4 is open", false, "OFFICER1");
        Notification user = shadowOf(notifications).getNotification(prefs.getUserNotifID("OFFICER2"));
        assertEquals("OFFICER2: Gate 4 is open", title(user));
        // The first message from this sender sets its count to 1.
        assertEquals(1, prefs.getUserNotifCount("OFFICER2"));

        // Its tap opens that chat: no notification for it while it is open
        controller.newIntent(shadowOf(user.contentIntent).getSavedIntent());
        assertEquals("OFFICER2", prefs.getCurrentChatUser());
        assertTrue(page(main).startsWith("type_open_chat_dev(") && page(main).contains("\"user\":\"OFFICER2\""));
        send(main, backend, officer2, token2, "Gate 5 too", false, "OFFICER1");
        // The count stays at 1 because the chat with the sender is open.
        assertEquals(1, prefs.getUserNotifCount("OFFICER2"));

        send(main, backend, officer2, token2, "Shift change", true, "acme");
        assertEquals("acme: OFFICER2: Shift change", title(shadowOf(notifications).getNotification(999999998)));
        // Each chat's notification opens its own chat
        assertEquals("OFFICER2", shadowOf(user.contentIntent).getSavedIntent().getStringExtra("user"));
        // The officer's own group message posts nothing
        send(main, backend, main.socketService, Globals.token, "On my way", true, "acme");
        assertEquals("acme: OFFICER2: Shift change", title(shadowOf(notifications).getNotification(999999998)));
        // Only the other officer's group message was counted.
        assertEquals(1, prefs.getGroupNotificationCount());

        shadowOf(notifications).getNotification(999999998).deleteIntent.send();
        TestSupport.waitUntil(() -> false, 0);
        // Dismissing the group notification resets the group count and the sender's count as well.
        assertEquals(0, prefs.getGroupNotificationCount());
        assertEquals(0, prefs.getUserNotifCount("OFFICER2"));
    }
}
