package com.dalnenex.app.rodan;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalnenex.app.R;
import com.dalnenex.app.TestSupport;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.SignInTest;
import com.dalnenex.app.main.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.dalnenex.app.guardtour.GuardTourScanActivityTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RodanActivityTest {

    @Test
    public void signatureGoesToThePageAndARefusedAnswerEndsTheResumedRun() throws Exception {
        TestSupport.backend();
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String json = "{\"id\":\"0\",\"rodanData\":[{\"inputType\":\"signature\",\"qrScanInputId\":\"601\",\"directive\":\"Sign here\"},"
                + "{\"inputType\":\"bool\",\"qrScanInputId\":\"602\",\"directive\":\"Is the gate shut?\"}]}";
        Intent run = new Intent("com.dalnenex.rodan.RUN-NEW").putExtra("json", json).putExtra("username", Globals.username)
                .putExtra("password", Globals.password).putExtra("cid", Globals.cid).putExtra("hostname", Globals.domain);

        // The signature step is handed to the web page, which reopens the run after it
        assertTrue(Robolectric.buildActivity(RodanActivity.class, run).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf((WebView) main.findViewById(R.id.webView)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("OPEN_SIGNATURE_JS({") && js.contains("\"num\":0") && js.contains("\"cpId\":\"0\""));

        // Reopened with num, it goes on with the next step, also when recreated (num was read as a String there)
        ActivityController<RodanActivity> resumed = Robolectric.buildActivity(RodanActivity.class, run.putExtra("num", 0)).setup();
        resumed.recreate();
        step(resumed.get(), "bool_btns").findViewById(R.id.button_yes).performClick();
        assertTrue(TestSupport.waitUntil(() -> resumed.get().isFinishing(), 10000));
        Intent result = shadowOf(resumed.get()).getResultIntent();
        assertFalse(result.getBooleanExtra("RESULT", true));
        assertEquals("No checkpoint scan 0", result.getStringExtra("DETAILS"));
        assertTrue(TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("Error: No checkpoint scan 0"), 5000));
    }
}
