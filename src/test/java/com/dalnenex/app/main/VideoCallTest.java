/*
 * Tests officer-to-officer video calls between VideoCallNativeActivity, which places the call, and
 * VideoCallActivity, which answers it, against the backend's stored call placements (PLACED) and
 * token requests (TOKEN). Every test starts signed in as OFFICER1 with the dialog and toast
 * shadows reset, so "latest" lookups see only what that test caused. The two screens are tied
 * together by the room: call waits until the placement has gone through, placed reads the
 * placement's roomSid, and answer passes that on. Each video view's content description is
 * compared: the answerer's remote view matching the caller's local view shows the two joined.
 * Further tests cover the audio toggles, the one-minute timeout, push-driven rejection, calls
 * started from the page and a refused token.
 */
package com.dalnenex.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalnenex.app.R;
import com.dalnenex.app.TestSupport;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.services.PushMessageTest;
import com.dalnenex.stubs.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.dalnenex.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * Path where the backend stores each call placement, keyed by fields such as roomName and
     * roomSid.
     */
    private static final String PLACED = "/serv/mobile/initiateCallToOfficer.php";
    /**
     * Path where the backend stores each video token request.
     */
    private static final String TOKEN = "/serv/mobile/twillioVideoCall.php";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    private WebviewActivity main;

    @Before
    public void signIn() throws Exception {
        backend = TestSupport.backend();
        main = SignInTest.signIn(TestSupport.launch().get()).get();
        // Resets after sign-in, so its toasts and dialogs cannot satisfy later checks.
        ShadowDialog.reset();
        ShadowToast.reset();
    }

    /**
     * Extras of a call from user id 101 to OFFICER2 in the given room, with a caller token.
     */
    private Intent calling(String room) {
        return new Intent(app, VideoCallNativeActivity.class).putExtra("calledUserName", "OFFICER2")
                .putExtra("roomname", room).putExtra("token", "caller-token").putExtra("callerUserId", "101");
    }

    /** OFFICER1 calls OFFICER2 in this room; returns once the server was told. */
    private VideoCallNativeActivity call(String room) {
        VideoCallNativeActivity caller = Robolectric.buildActivity(VideoCallNativeActivity.class, calling(room)).setup().get();
        // The loading bar going GONE is the cue, waited for up to 10 s.
        assertTrue(waitUntil(() -> caller.findViewById(R.id.pbLoading).getVisibility() == View.GONE, 10000));
        return caller;
    }

    /** The call the server was told of for this room. */
    private Map<String, String> placed(String room) {
        // Takes the first placement for the room; get() throws when none exists, failing the test.
        return backend.storedAt(PLACED).stream().filter(p -> room.equals(p.get("roomName"))).findFirst().get();
    }

    /** VideoCallDialog's OPEN_VIDEO_CALL extras, accepted. */
    private Intent answering(String room, String roomsid) {
        return new Intent(app, VideoCallActivity.class).putExtra("roomname", room)
                .putExtra("callerOfficerId", "OFFICER1").putExtra("callerUserId", "101").putExtra("roomsid", roomsid);
    }

    /** The screen that answers. */
    private VideoCallActivity answer(String room, String roomsid) {
        return Robolectric.buildActivity(VideoCallActivity.class, answering(room, roomsid)).setup().get();
    }

    private static CharSequence video(Activity screen, int view) {
        // A null description means the view shows no video.
        return screen.findViewById(view).getContentDescription();
    }

    /** The CallDisconnectedDialog shown: its message; OK pressed. */
    private static String disconnectedDialogOk() {
        // Waits up to 10 s, presses OK, then idles so the click's effects, such as finishing a
        // screen, have run.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static int icon(View button) {
        // The resource id the background was created from tells the on and off icons apart.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void answeringJoinsTheCallersRoomAndEndCallTellsTheCaller() {
        VideoCallNativeActivity caller = call("room-answer");
        String sid = placed("room-answer").get("roomSid");
        VideoCallActivity answerer = answer("room-answer", sid);
        assertTrue(waitUntil(() -> video(answerer, R.id.video_view) != null, 10000));
        // The answerer's remote view shows exactly what the caller's local view shows.
        assertEquals(video(caller, R.id.video_view_local), video(answerer, R.id.video_view));
        assertEquals(View.VISIBLE, answerer.findViewById(R.id.llCallControls).getVisibility());
        // The token request carrying this room's sid must name the room and the signed-in user.
        Map<String, String> tokenAsked = backend.storedAt(TOKEN).stream()
                .filter(p -> sid.equals(p.get("videoroomsid"))).findFirst().get();
        assertEquals("room-answer", tokenAsked.get("videoroomname"));
        assertEquals("OFFICER1", tokenAsked.get("_user"));

        AudioManager audio = app.getSystemService(AudioManager.class);
        View mic = answerer.findViewById(R.id.btnMic);
        View speaker = answerer.findViewById(R.id.btnSpeaker);
        // Speakerphone starts on; one click on each button flips mic and speaker together with
        // their icons, and a second click flips them back.
        assertTrue(audio.isSpeakerphoneOn());
        mic.performClick();
        speaker.performClick();
        assertTrue(audio.isMicrophoneMute());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.mipmap.ic_mic_off, icon(mic));
        assertEquals(R.mipmap.ic_speaker_off, icon(speaker));
        mic.performClick();
        speaker.performClick();
        assertFalse(audio.isMicrophoneMute());
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.mipmap.ic_mic_on, icon(mic));
        assertEquals(R.mipmap.ic_speaker, icon(speaker));

        answerer.findViewById(R.id.btnEndCall).performClick();
        assertTrue(answerer.isFinishing());
        // The caller sees the called officer's name, and pressing OK finishes the caller too.
        assertEquals("OFFICER2 has disconnected the call.", disconnectedDialogOk());
        assertTrue(caller.isFinishing());
    }

    @Test
    public void answerLeftBeforeTheTokenArrivesJoinsNoRoom() {
        VideoCallNativeActivity caller = call("room-left");
        List<Request<?>> done = Collections.synchronizedList(new ArrayList<>());
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(done::add);
        ActivityController<VideoCallActivity> answerer = Robolectric.buildActivity(VideoCallActivity.class,
                answering("room-left", placed("room-left").get("roomSid"))).create().destroy();
        // Waits for that request to finish, so a late join would already have shown.
        assertTrue(waitUntil(() -> done.stream().anyMatch(r -> r.getUrl().endsWith(TOKEN)), 10000));
        assertNull(video(answerer.get(), R.id.video_view_local));
        assertNull(video(caller, R.id.video_view));
    }

    @Test
    public void callsEndedWithTheMicrophoneMutedLeaveItOn() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        ActivityController<VideoCallNativeActivity> caller = Robolectric.buildActivity(VideoCallNativeActivity.class, calling("room-mute")).setup();
        caller.get().findViewById(R.id.btnMic).performClick();
        assertTrue(audio.isMicrophoneMute());
        caller.get().findViewById(R.id.btnEndCall).performClick();
        // Ends the call and runs the lifecycle down to destroy; the microphone must come back
        // unmuted.
        caller.pause().stop().destroy();
        assertFalse(audio.isMicrophoneMute());

        // The answerer is checked the same way, with a sid no placement produced.
        ActivityController<VideoCallActivity> answerer = Robolectric.buildActivity(VideoCallActivity.class, answering("room-mute", "RM1")).setup();
        answerer.get().findViewById(R.id.btnMic).performClick();
        assertTrue(audio.isMicrophoneMute());
        answerer.get().findViewById(R.id.btnEndCall).performClick();
        answerer.pause().stop().destroy();
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void placedCallIsPickedUpAndKeptPastTheMinute() {
        VideoCallNativeActivity caller = call("room-pickup");
        Map<String, String> placed = placed("room-pickup");
        assertEquals("OFFICER2", placed.get("calledUserName"));
        assertEquals("OFFICER1", placed.get("_user"));
        assertTrue(placed.get("roomSid").startsWith("RM"));
        // "Connecting" stays visible until the other side joins, then turns INVISIBLE.
        assertEquals(View.VISIBLE, caller.findViewById(R.id.tvConnecting).getVisibility());

        VideoCallActivity answerer = answer("room-pickup", placed.get("roomSid"));
        assertTrue(waitUntil(() -> video(caller, R.id.video_view) != null, 10000));
        assertEquals(video(answerer, R.id.video_view_local), video(caller, R.id.video_view));
        assertEquals(View.INVISIBLE, caller.findViewById(R.id.tvConnecting).getVisibility());
        // Running main-looper work 61 s ahead passes the one-minute timeout; an answered call must
        // not end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(caller.isFinishing());

        caller.findViewById(R.id.btnEndCall).performClick();
        assertTrue(caller.isFinishing());
        // The message names OFFICER1, the side that ended it.
        assertEquals("OFFICER1 has disconnected the call.", disconnectedDialogOk());
        assertTrue(answerer.isFinishing());
    }

    @Test
    public void thePageCallsAnOfficerInANewRoomWhenTheCompanyAllowsIt() {
        // The web view's "Officer" JavaScript interface is what the page calls.
        WebviewActivity.OfficerBridge page = (WebviewActivity.OfficerBridge) shadowOf((WebView) main.findViewById(R.id.webView))
                .getJavascriptInterface("Officer");
        // Drains earlier started activities, so the next peek sees only the screen this call
        // opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // Asks for a token, then starts the calling screen asynchronously.
        page.callOfficer("OFFICER2");
        assertTrue(waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent open = shadowOf(main).getNextStartedActivity();
        String room = open.getStringExtra("roomname");
        Map<String, String> tokenAsked = backend.storedAt(TOKEN).get(backend.storedAt(TOKEN).size() - 1);
        // The token request names the new room and OFFICER1, and the same officer is passed on as
        // callerUserId.
        assertEquals(room + " OFFICER1 OFFICER1", tokenAsked.get("videoroomname") + " " + tokenAsked.get("_user") + " "
                + open.getStringExtra("callerUserId"));
        VideoCallNativeActivity caller = Robolectric.buildActivity(VideoCallNativeActivity.class, open).setup().get();
        // The action bar's custom view shows the called officer.
        assertEquals("OFFICER2", ((TextView) caller.getActionBar().getCustomView().findViewById(R.id.actionbar_textview)).getText().toString());
        assertTrue(waitUntil(() -> caller.findViewById(R.id.pbLoading).getVisibility() == View.GONE, 10000));
        VideoCallActivity answerer = answer(room, placed(room).get("roomSid"));
        assertTrue(waitUntil(() -> video(caller, R.id.video_view) != null, 10000));
        assertEquals(video(answerer, R.id.video_view_local), video(caller, R.id.video_view));

        // The next call has a room of its own; with the company's flag off nothing starts
        page.callOfficer("OFFICER2");
        assertTrue(waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertFalse(room.equals(shadowOf(main).getNextStartedActivity().getStringExtra("roomname")));
        // With the company flag set to "0", calling must neither ask for a token nor start a
        // screen within 2 s.
        Globals.isTwilioActiveOfficerToOfficer = "0";
        int asked = backend.storedAt(TOKEN).size();
        page.callOfficer("OFFICER2");
        assertFalse(waitUntil(() -> backend.storedAt(TOKEN).size() > asked || shadowOf(main).peekNextStartedActivity() != null, 2000));
    }

    @Test
    public void placedCallNobodyPicksUpEndsAfterAMinute() {
        VideoCallNativeActivity caller = call("room-nobody");
        // 59 s is not yet enough; 59 + 2 = 61 s passes the minute, finishing the caller with a
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(caller.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(caller.isFinishing());
        assertEquals("OFFICER2 didn't pick up the call.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectionPushEndsThePlacedCall() {
        VideoCallNativeActivity caller = call("room-rejected");
        // A DISCONNECTVIDEOCALL push for this room and sid ends the call as soon as it is
        // delivered.
        PushMessageTest.push("data.command", "DISCONNECTVIDEOCALL", "data.userId", "102", "data.roomname", "room-rejected",
                "data.officerId", "OFFICER1", "data.roomsid", placed("room-rejected").get("roomSid"));
        assertTrue(caller.isFinishing());
        assertEquals("OFFICER2 rejected the call.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectingAnIncomingCallTellsTheServer() {
        // A fresh main screen to host the incoming call dialog.
        Activity main = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        // The OFFICERVIDEOCALL push shows a dialog fragment tagged with the command; its Ignore
        // button rejects the call.
        PushMessageTest.push("data.command", "OFFICERVIDEOCALL", "data.roomname", "room-7", "data.callerOfficerId", "Unit 2",
                "data.callerUserId", "102", "data.roomsid", "RM7");
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("OFFICERVIDEOCALL")).getDialog()
                .findViewById(R.id.btnIgnore).performClick();
        // The rejection reaches the server with the room and the caller's user id.
        assertTrue(waitUntil(() -> !backend.storedAt("/serv/mobile/disconnectionvideocall.php").isEmpty(), 10000));
        Map<String, String> rejected = backend.storedAt("/serv/mobile/disconnectionvideocall.php").get(0);
        assertEquals("room-7", rejected.get("roomname"));
        assertEquals("102", rejected.get("callerUserId"));
        // Rejecting must not open any call screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void refusedTokenIsShownAndOkClosesTheScreen() {
        // An empty room name makes the token request fail; its message is shown, OK finishes the
        // screen, and no local video appears.
        VideoCallActivity answerer = answer("", "RM0");
        assertEquals("No video room was named", disconnectedDialogOk());
        assertTrue(answerer.isFinishing());
        assertNull(video(answerer, R.id.video_view_local));
    }
}
