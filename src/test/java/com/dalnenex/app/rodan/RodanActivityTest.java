package com.dalnenex.app.rodan;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.dalnenex.app.R;
import com.dalnenex.app.TestSupport;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.SignInTest;
import com.dalnenex.app.main.WebviewActivity;
import com.dalnenex.stubs.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.dalnenex.app.guardtour.GuardTourScanActivityTest.grantMedia;
import static com.dalnenex.app.guardtour.GuardTourScanActivityTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RodanActivityTest {

    /** The tasks of checkpoint scan id, as the guard tour starts them. */
    private static Intent run(String id) {
        // The id is spliced into the JSON unescaped. The three tasks come in a fixed order
        // (signature, yes/no, text), and the tests rely on that order when they expect "bool_btns"
        // and then "edit_text".
        String json = "{\"id\":\"" + id + "\",\"rodanData\":[{\"inputType\":\"signature\",\"qrScanInputId\":\"601\",\"directive\":\"Sign here\"},"
                + "{\"inputType\":\"bool\",\"qrScanInputId\":\"602\",\"directive\":\"Is the gate shut?\"},"
                + "{\"inputType\":\"text\",\"qrScanInputId\":\"603\",\"directive\":\"Notes\"}]}";
        // The credential extras hold whatever Globals holds at call time, so a run built before
        // sign-in would carry other values.
        return new Intent("com.dalnenex.rodan.RUN-NEW").putExtra("json", json).putExtra("username", Globals.username)
                .putExtra("password", Globals.password).putExtra("cid", Globals.cid).putExtra("hostname", Globals.domain);
    }

    @Test
    public void signatureGoesToThePageAndARefusedAnswerEndsTheResumedRun() throws Exception {
        TestSupport.backend();
        // main is kept because the signature step ends up as JavaScript evaluated in its WebView.
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        Intent run = run("0");

        // Without the media permissions the run asks for them, and a refusal closes it
        RodanActivity refused = Robolectric.buildActivity(RodanActivity.class, run).setup().get();
        // A single denied entry among granted ones is enough for the run to close.
        refused.onRequestPermissionsResult(refused.PERMISSION_ALL, RodanActivity.permissions(), new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(refused.isFinishing());
        // The toast is checked only after the main looper is idled, so that anything the refusal
        // posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Destiny Rodan cannot run without the required permissions.", ShadowToast.getTextOfLatestToast());

        // The signature step is handed to the web page, which reopens the run after it
        RodanActivity signature = Robolectric.buildActivity(RodanActivity.class, run).setup().get();
        grantMedia(signature);
        // Once permissions are granted, the first task is the signature, which this activity does
        // not show itself: it finishes and passes the step to the page.
        assertTrue(signature.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf((WebView) main.findViewById(R.id.webView)).getLastEvaluatedJavascript();
        // num 0 is the index of the signature task, and cpId echoes the id passed to run.
        assertTrue(js, js.startsWith("OPEN_SIGNATURE_JS({") && js.contains("\"num\":0") && js.contains("\"cpId\":\"0\""));

        // Reopened with num, it goes on with the next step, also when recreated
        ActivityController<RodanActivity> resumed = Robolectric.buildActivity(RodanActivity.class, run.putExtra("num", 0)).setup();
        // Recreating before answering checks that the resume point taken from "num" survives the
        // activity being rebuilt.
        resumed.recreate();
        step(resumed.get(), "bool_btns").findViewById(R.id.button_yes).performClick();
        assertTrue(TestSupport.waitUntil(() -> resumed.get().isFinishing(), 10000));
        Intent result = shadowOf(resumed.get()).getResultIntent();
        // The default is true, so a missing RESULT extra also fails this check.
        assertFalse(result.getBooleanExtra("RESULT", true));
        // No insertQR response is stored for id 0 in this test, so the answer is refused and the
        // run ends with this detail.
        assertEquals("No checkpoint scan 0", result.getStringExtra("DETAILS"));
        // The toast can arrive after the activity finishes, so the test waits for it.
        assertTrue(TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("Error: No checkpoint scan 0"), 5000));
    }

    @Test
    public void aResumedRunGoesOnAfterThePermissionsAndRotations() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        SignInTest.signIn(TestSupport.launch().get());
        // Storing an insertQR.php entry for id 5 lets answers to checkpoint 5 go through, so this
        // run moves on where the id-0 run in the first test ended.
        backend.store(Map.of("_path", "/hybrid/insertQR.php", "id", "5"), null);

        // Rotated while asked for the media permissions, then granted: it goes on after the signature step
        ActivityController<RodanActivity> resumed = Robolectric.buildActivity(RodanActivity.class, run("5").putExtra("num", 0)).setup();
        // Recreating before grantMedia stands for a rotation while the permission request is open.
        resumed.recreate();
        grantMedia(resumed.get());
        // Because the run resumes after num 0, the first step shown is the yes/no question rather
        // than the signature.
        step(resumed.get(), "bool_btns");

        // Rotated at that step, its answer leads to the next one
        resumed.recreate();
        step(resumed.get(), "bool_btns").findViewById(R.id.button_yes).performClick();
        // The text task is the third and last task in run()'s JSON.
        step(resumed.get(), "edit_text");
    }
}
