/*
 * Covers sign-in from the login screen through the gateway, login.php and loader.php to
 * WebviewActivity, together with logout, remembered credentials, credentials sent in form bodies,
 * the masked database password and the server's refusals. signIn is the shared helper the other
 * main-screen tests use to reach a signed-in WebviewActivity. It returns only after the page has
 * received its first call, so those tests start from a settled screen. Sign-in leaves its results
 * in static Globals fields, and some tests clear them to force the code down another path.
 */
package com.dalnenex.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.volley.Request;
import com.dalnenex.app.R;
import com.dalnenex.app.TestSupport;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.classes.Loader;
import com.dalnenex.app.guardtour.GuardTourScanActivityTest;
import com.dalnenex.stubs.BackendStandIn;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Signs OFFICER1 in through the gateway, login.php and loader.php and opens the main screen. */
    public static ActivityController<WebviewActivity> signIn(Activity login) {
        // Returns the Intent of the next screen; the last argument decides whether the password is
        // remembered, as the two logout tests show.
        Intent next = TestSupport.signIn(login, "officer1", "pass1", "acme", true);
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        // setup drives the activity through create, start and resume with the sign-in Intent's
        // extras.
        ActivityController<WebviewActivity> main = Robolectric.buildActivity(WebviewActivity.class, next).setup();
        // The chat's presence reaches the page first
        assertTrue(ChatTest.page(main.get()), TestSupport.waitUntil(() -> ChatTest.page(main.get()).startsWith("ONLINE_USERS("), 10000));
        return main;
    }

    @Test
    public void signInOpensTheMainScreenWithTheLoaderLists() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        ActivityController<? extends Activity> login = TestSupport.launch();
        WebviewActivity main = signIn(login.get()).get();
        assertEquals("OFFICER1", Globals.username);
        assertEquals("https://" + Globals.domain + "/", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("127.0.0.1:" + backend.port(), Globals.domain);
        // Reads once the loader task is done: a read closes the database the task writes
        CountDownLatch loaded = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the countdown runs only after
        // the loader task queued earlier has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        assertEquals("Parking in fire lane", Loader.getValue("violations", "11"));
        assertEquals("Acme Security", Globals.companyName);

        // Logout returns to the login screen, which refills the remembered password
        main.findViewById(R.id.btnActionBar_Left).performClick();
        assertTrue(main.isFinishing());
        // Login started the main screen for a result; sending RESULT_CANCELED for that Intent runs
        // login's result handling, which refills the remembered password.
        shadowOf(login.get()).receiveResult(shadowOf(login.get()).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("pass1", ((EditText) login.get().findViewById(R.id.edt_passwork)).getText().toString());

        // After a restart SharedPreferenceLogin fills the form again
        Globals.username = Globals.password = Globals.cid = "";
        Activity restarted = TestSupport.launch().get();
        assertEquals("OFFICER1", ((EditText) restarted.findViewById(R.id.edt_user_name)).getText().toString());
        assertEquals("pass1", ((EditText) restarted.findViewById(R.id.edt_passwork)).getText().toString());
        assertEquals("acme", ((EditText) restarted.findViewById(R.id.edt_company_id)).getText().toString());
    }

    @Test
    public void credentialsTravelInTheFormBodyAndTheDatabasePasswordStaysOutOfTheLog() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        GuardTourScanActivityTest.officerWithAmpersand(backend);
        // The company entry in the backend's Jackson data gets a database password for this test
        // only, and finally removes it even if sign-in fails.
        ObjectNode acme = (ObjectNode) backend.data.get("companies").get("acme");
        acme.put("firebaseDbPassForMobile", "db-pass-7");
        List<Request<?>> sent = Collections.synchronizedList(new ArrayList<>());
        // Records every request the shared Volley queue finishes; these finish off the test
        // thread, hence the synchronized list.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(sent::add);
        try {
            assertNotNull(TestSupport.signIn(TestSupport.launch().get(), "OFFICER3", "rock&roll", "acme", false));
        } finally {
            acme.remove("firebaseDbPassForMobile");
        }
        // login.php and loader.php were posted; no URL held the password
        assertEquals(2, sent.stream().filter(r -> r.getMethod() == Request.Method.POST && r.getUrl().matches(".*/(login|loader)\\.php.*")).count());
        // "rock" is part of the password, so no URL may contain it.
        for (Request<?> request : sent) assertFalse(request.getUrl(), request.getUrl().contains("rock"));
        // The loader's database password is kept, and masked in every log line
        assertEquals("db-pass-7", Globals.firebasePassword);
        // Every captured log message is checked, not only those from the sign-in classes.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("db-pass-7"));
    }

    @Test
    public void passwordNotRememberedIsClearedAfterLogout() throws Exception {
        TestSupport.backend();
        ActivityController<? extends Activity> login = TestSupport.launch();
        Intent next = TestSupport.signIn(login.get(), "OFFICER1", "pass1", "acme", false);
        // Signs in without remembering the password, then logs out from the main screen's left
        // button.
        Robolectric.buildActivity(WebviewActivity.class, next).setup().get().findViewById(R.id.btnActionBar_Left).performClick();
        shadowOf(login.get()).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertEquals("", ((EditText) login.get().findViewById(R.id.edt_passwork)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersDetails() throws Exception {
        TestSupport.backend();
        Activity login = TestSupport.launch().get();
        assertNull(TestSupport.signIn(login, "OFFICER1", "wrong", "acme", false));
        // The dialog shows the server's own refusal text.
        assertEquals("Invalid username or password", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A company id the backend does not know brings its own message.
        assertNull(TestSupport.signIn(login, "OFFICER1", "pass1", "nosuch", false));
        assertEquals("Unknown company id", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void gatewayAnswerWithoutAHostIsRefusedBeforeLogin() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        // The gateway handler answers with an empty httpHost, and pointing gatewayDomain at it
        // makes sign-in fail before login.php.
        backend.handle("/gateway-no-host.php", (params, account, exchange) -> "{\"serverPort\":\"443\",\"httpHost\":\"\"}");
        Globals.gatewayDomain = backend.url("/gateway-no-host.php");
        Activity login = TestSupport.launch().get();
        assertNull(TestSupport.signIn(login, "OFFICER1", "pass1", "acme", false));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("serverHost"));
        // The latest dialog is still the gateway's progress dialog, so no later step opened one.
        assertEquals("Loading Gateway", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
