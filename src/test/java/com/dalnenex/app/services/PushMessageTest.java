/*
 * Tests push handling by starting MyFirebaseMessagingService with a MESSAGING_EVENT intent and
 * checking how the signed-in WebviewActivity reacts. The reactions checked are dialog fragments
 * found by tag, started activities, JavaScript evaluated in its WebView, alert dialogs and posted
 * notifications. push() returns only after the service has stopped itself and the main looper is
 * idle, so each effect can be asserted right after the call. Notification taps are delivered to
 * the same controller through newIntent, and the screen is then stopped again, so later pushes
 * still arrive while the app is in the background.
 */
package com.dalnenex.app.services;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnenex.app.R;
import com.dalnenex.app.TestSupport;
import com.dalnenex.app.main.SignInTest;
import com.dalnenex.app.main.WebviewActivity;
import com.dalnenex.app.utility.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages delivered as Google Play services delivers them, and what the main screen does with them. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * The controller is kept, not just the activity, so that tap() can deliver new intents and
     * move the screen through its lifecycle.
     */
    private ActivityController<WebviewActivity> controller;
    private WebviewActivity main;

    @Before
    public void signIn() throws Exception {
        TestSupport.backend();
        controller = SignInTest.signIn(TestSupport.launch().get());
        main = controller.get();
    }

    /** Starts the messaging service with a MESSAGING_EVENT intent carrying the data. */
    public static void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The data is read as key/value pairs: push("a", "1", "b", "2") puts extras a=1 and b=2.
        // An odd count throws ArrayIndexOutOfBoundsException at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        start(intent);
    }

    /** Starts the messaging service as Google Play services does, and waits until the intent is handled. */
    private static void start(Intent intent) {
        // setClass points the intent at the service while keeping its action.
        intent.setClass(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, intent)
                .create().startCommand(0, 1).get();
        // The service stopping itself is taken as the sign that it has finished with the intent.
        // The main looper is then idled so that any UI work it posted runs before the caller's
        // assertions.
        assertTrue(TestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf(), 5000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment prompt(String action) {
        // Returns null when no fragment has this tag. The cast throws if the tagged fragment is
        // not a DialogFragment.
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(action);
    }

    private String text(DialogFragment prompt, int id) {
        return ((TextView) prompt.getDialog().findViewById(id)).getText().toString();
    }

    private void press(DialogFragment prompt, int button) {
        prompt.getDialog().findViewById(button).performClick();
        // Idling after the click runs posted navigation and dismissal before the caller asserts on
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScript() {
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastEvaluatedJavascript();
    }

    @Test
    public void routeAndBackupPromptsOpenTheMapOrClose() {
        // NEW_ROUTE shows its prompt under the tag SHOW_ROUTE. OK opens a geo: URI built as
        // lat,lon and removes the prompt.
        push("data.command", "NEW_ROUTE", "data.lat", "45.5", "data.lon", "-73.6");
        DialogFragment route = prompt("SHOW_ROUTE");
        assertEquals("A new route has been received. Would you like to open navigation?", text(route, R.id.tvMessage));
        press(route, R.id.btnOK);
        assertEquals("geo:45.5,-73.6", shadowOf(main).getNextStartedActivity().getData().toString());
        assertFalse(route.isAdded());

        push("data.command", "NEW_ROUTE", "data.lat", "1", "data.lon", "2");
        // Ignore closes the prompt without starting any activity.
        press(prompt("SHOW_ROUTE"), R.id.btnIgnore);
        assertNull(prompt("SHOW_ROUTE"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A backup request from another officer; one from the signed-in officer is dropped
        push("data.command", "STATUSREQUEST", "data.lat", "10", "data.lon", "20", "data.officerId", "OFFICER1", "data.status", "F11");
        // OFFICER1 is the officer signed in by the @Before step, so no prompt appears.
        assertNull(prompt("STATUSREQUEST"));
        // The lower-case command is still handled, so the match does not depend on case here.
        push("data.command", "statusrequest", "data.lat", "10", "data.lon", "20", "data.officerId", "OFFICER2", "data.status", "F11");
        DialogFragment backup = prompt("STATUSREQUEST");
        // The title is built as the caller's officerId, " requesting backup - ", then the status.
        assertEquals("OFFICER2 requesting backup - F11", text(backup, R.id.tvTitle));
        press(backup, R.id.btnOK);
        assertEquals("geo:10,20", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void searchVideoCallAndAnnotationPromptsOpenTheirTargets() {
        push("data.command", "SEARCH_COMPLETED", "data.link", "https://127.0.0.1/results?id=7");
        press(prompt("SEARCH_COMPLETED"), R.id.btnOK);
        assertEquals("https://127.0.0.1/results?id=7", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());

        // callerUserId is sent but not checked among the extras of the started activity.
        push("data.command", "OFFICERVIDEOCALL", "data.roomname", "room-9", "data.callerOfficerId", "Unit 2",
                "data.callerUserId", "OFFICER2", "data.roomsid", "RM123");
        DialogFragment call = prompt("OFFICERVIDEOCALL");
        assertEquals("You are getting a video call from: Unit 2", text(call, R.id.tvMessage));
        press(call, R.id.btnOK);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dalnenex.app.main.VideoCallActivity", started.getComponent().getClassName());
        assertEquals("room-9", started.getStringExtra("roomname"));
        assertEquals("Unit 2", started.getStringExtra("callerOfficerId"));
        assertEquals("RM123", started.getStringExtra("roomsid"));

        push("data.command", "NEW_MESSAGE", "data.title", "Supervisor", "data.message", "Check gate 4");
        // NEW_MESSAGE shows an AlertDialog directly rather than a tagged fragment.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Supervisor", shadowOf(alert).getTitle().toString());
        assertEquals("Check gate 4", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void webBoundEventsAndThePassdownIdReachThePage() {
        // DISPATCH reaches the page straight away, with no prompt.
        push("data.command", "DISPATCH", "data.recordId", "D-100");
        assertEquals("SHOW_DISPATCH({\"recordId\":\"D-100\"})", lastScript());

        // priority, status and notes have no "data." prefix, and only recordId shows up in the
        // script.
        push("data.command", "NEW_PASSDOWN", "data.recordId", "P-77", "priority", "High", "status", "Open", "notes", "Gate 3");
        press(prompt("SHOW_PASSDOWN"), R.id.btnOK);
        assertEquals("OPEN_PASSDOWN({\"recordId\":\"P-77\"})", lastScript());
    }

    /** Taps the notification of this id, as Android hands it to the main screen, and leaves the app in the background again. */
    private void tap(int id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is fired, and the activity it starts is taken from the
        // application's started-activity queue.
        shadowOf(nm).getNotification(id).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), tap.getComponent().getClassName());
        // newIntent delivers the tap to the existing screen, and pause/stop puts it back in the
        // background for the next push.
        controller.newIntent(tap).restart().resume();
        controller.pause().stop();
    }

    @Test
    public void tappedDispatchAnnotationAndPassdownNotificationsDoWhatTheirBroadcastsDo() throws Exception {
        // With the screen stopped, the pushes below are checked through their notifications and
        // taps.
        controller.pause().stop();
        push("data.command", "DISPATCH", "data.recordId", "D-200");
        // The notification ids used here are fixed per command: 999999997 for dispatch, 999999996
        // for a message, 999999995 for a passdown.
        tap(999999997);
        assertEquals("SHOW_DISPATCH({\"recordId\":\"D-200\"})", lastScript());

        push("data.command", "NEW_MESSAGE", "data.title", "Supervisor", "data.message", "Check gate 4");
        tap(999999996);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Supervisor Check gate 4", shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());

        push("data.command", "NEW_PASSDOWN", "data.recordId", "P-78", "priority", "High", "status", "Open", "notes", "Gate 3");
        tap(999999995);
        assertTrue(lastScript(), lastScript().startsWith("OPEN_PASSDOWN({"));

        // Notifications not yet tapped: each opens its own message, a newer dispatch its own record
        push("data.command", "DISPATCH", "data.recordId", "D-201");
        push("data.command", "NEW_MESSAGE", "data.title", "Supervisor", "data.message", "Check gate 5");
        // Both dispatches use the same notification id, so tapping it shows D-202, the newer
        // record.
        push("data.command", "DISPATCH", "data.recordId", "D-202");
        tap(999999996);
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Supervisor Check gate 5", shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());
        tap(999999997);
        assertEquals("SHOW_DISPATCH({\"recordId\":\"D-202\"})", lastScript());

        // Two inbox messages: each notification keeps its own message id
        PrefManager prefs = new PrefManager(main);
        push("data.command", "NEW_INBOX_MESSAGE", "data.message", "Shift list", "data.messageId", "M-1");
        // The id is read right after each push, so first holds the M-1 notification's id and the
        // later read gives M-2's.
        int first = prefs.getNotificationID();
        push("data.command", "NEW_INBOX_MESSAGE", "data.message", "Gate codes", "data.messageId", "M-2");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("M-1", shadowOf(shadowOf(nm).getNotification(first).contentIntent).getSavedIntent().getStringExtra("messageID"));
        assertEquals("M-2", shadowOf(shadowOf(nm).getNotification(prefs.getNotificationID()).contentIntent).getSavedIntent().getStringExtra("messageID"));
    }

    @Test
    public void forceLogoutReturnsToLoginAndLaterMessagesAreIgnored() {
        push("data.command", "FORCE_LOGOUT");
        // FORCE_LOGOUT finishes the main screen and clears the logged-in flag.
        assertTrue(main.isFinishing());
        assertFalse(new PrefManager(main).isLoggedIn());

        push("data.command", "NEW_ROUTE", "data.lat", "1", "data.lon", "2");
        assertNull(prompt("SHOW_ROUTE"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // After logout, a route push neither shows a prompt nor posts a notification.
        assertEquals(0, shadowOf(nm).size());

        // A refreshed token is kept for the next login
        start(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-2"));
        // The NEW_TOKEN intent is sent through start() because its "token" extra has no "data."
        // prefix.
        assertEquals("tok-2", new PrefManager(main).getFCMId());
    }
}
