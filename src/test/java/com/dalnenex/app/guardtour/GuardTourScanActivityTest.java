package com.dalnenex.app.guardtour;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dalnenex.app.R;
import com.dalnenex.app.TestSupport;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.BarcodeScannerActivity;
import com.dalnenex.app.main.SignInTest;
import com.dalnenex.app.main.WebviewActivity;
import com.dalnenex.app.rodan.RodanActivity;
import com.dalnenex.stubs.BackendStandIn;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.dalnenex.app.main.FeatureMenuTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuardTourScanActivityTest {

    /** The guard tour as the feature menu opens it, showing its scanner. */
    static GuardTourScanActivity openGuardTour(WebviewActivity main, String lat) {
        // Robolectric lists every activity started for a result, by any activity: forget the earlier ones
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        // pick presses the menu entry. The tour is expected to open with a plain start, which
        // getNextStartedActivity returns.
        pick(main, "Guard Tour");
        Intent open = shadowOf(main).getNextStartedActivity();
        // ... and this start too, so that what the tour starts is the next one
        shadowOf(main).getNextStartedActivityForResult();
        // The latitude goes to the tour as a string extra. The tests that clear
        // Globals.currentLocation expect it to be empty.
        assertEquals(lat, open.getStringExtra("lat"));
        // During setup the tour is expected to start its scanner for a result, which scan or
        // answer then takes off the queue.
        return Robolectric.buildActivity(GuardTourScanActivity.class, open).setup().get();
    }

    /** Shows the scanner that starter started a QR code of text, and hands the scanner's result back to starter. */
    public static void scan(Activity starter, String text) throws Exception {
        // The QR matrix is copied pixel by pixel into a 200 by 200 black-on-white bitmap.
        // BitMatrix.get takes x first, then y.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        // PNG is lossless, so the decoder sees exactly these pixels.
        File frame = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner's camera under test is expected to read its frame from the file this
        // property names.
        System.setProperty("camera.frame.file", frame.getPath());
        // Camera permission is granted beforehand so the scanner need not ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // This must still be starter's next started-for-result intent, or the wrong screen is
        // built.
        ShadowActivity.IntentForResult started = shadowOf(starter).getNextStartedActivityForResult();
        ActivityController<BarcodeScannerActivity> scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, started.intent).setup();
        // The barcode_scanner fragment's view is the preview SurfaceView. Its fake holder never
        // creates a surface by itself, so surfaceCreated is called by hand on each callback.
        SurfaceView preview = (SurfaceView) scanner.get().getFragmentManager().findFragmentById(R.id.barcode_scanner).getView();
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are copied first so that a callback added or removed during surfaceCreated
        // cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Reading the frame does not finish at once. The test waits up to 10000 ms for the scanner
        // to finish.
        assertTrue(TestSupport.waitUntil(scanner.get()::isFinishing, 10000));
        // Robolectric does not pass results between activities, so the scanner's code and intent
        // are handed back to starter here.
        shadowOf(starter).receiveResult(started.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        // The scanner's lifecycle is ended so the next scan builds a fresh one.
        scanner.pause().stop().destroy();
    }

    /** The view of the step dialog with this tag, once shown. */
    public static View step(FragmentActivity run, String tag) {
        // The dialog step appears some time later. Both the fragment and its view must exist, or
        // the findViewById calls on the returned view would fail.
        assertTrue(TestSupport.waitUntil(() -> run.getSupportFragmentManager().findFragmentByTag(tag) != null
                && run.getSupportFragmentManager().findFragmentByTag(tag).getView() != null, 10000));
        return run.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * The fields of the most recent insertQR upload. If none was stored, index -1 throws.
     */
    static Map<String, String> lastScan(BackendStandIn backend) {
        List<Map<String, String>> scans = backend.storedAt("/hybrid/insertQR.php");
        return scans.get(scans.size() - 1);
    }

    @Test
    public void guardTourScansACheckpointAndRunsItsTasks() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        Location fix = new Location("gps");
        fix.setLatitude(40.7484);
        fix.setLongitude(-73.9857);
        // currentLocation is a static. The other tests here set it back to null.
        Globals.currentLocation = fix;
        // The expected extra is the latitude as Double.toString prints it.
        GuardTourScanActivity tour = openGuardTour(main, "40.7484");
        scan(tour, "CP-100");
        // Once the tour has started the task runner, the upload can be checked.
        assertTrue(TestSupport.waitUntil(() -> shadowOf(tour).peekNextStartedActivityForResult() != null, 10000));
        Map<String, String> scan = lastScan(backend);
        // The upload carries the signed-in user, the company id, the code and both coordinates.
        assertEquals("OFFICER1 acme CP-100 40.7484 -73.9857", scan.get("_user") + " " + scan.get("cid") + " "
                + scan.get("qr") + " " + scan.get("lat") + " " + scan.get("lon"));

        // The tasks intent is explicit, limited to this app's package and resolving to
        // RodanActivity.
        Intent tasks = shadowOf(tour).getNextStartedActivityForResult().intent;
        assertEquals(RodanActivity.class.getName(), tasks.resolveActivity(main.getPackageManager()).getClassName());
        assertEquals(main.getPackageName(), tasks.getPackage());
        RodanActivity run = Robolectric.buildActivity(RodanActivity.class, tasks).setup().get();
        // The runner asks for media permissions when it is created, and grantMedia answers that
        // request.
        grantMedia(run);
        // The steps come in order: a text answer, a yes/no answer, then a step that scans another
        // checkpoint.
        View text = step(run, "edit_text");
        ((EditText) text.findViewById(R.id.editText)).setText("All quiet");
        text.findViewById(R.id.button).performClick();
        step(run, "bool_btns").findViewById(R.id.button_yes).performClick();
        step(run, "next_task_scan").findViewById(R.id.button).performClick();
        scan(run, "CP-200");
        // After the last task the runner shows this toast and finishes with RESULT true.
        assertTrue(TestSupport.waitUntil(() -> run.isFinishing() && "All tasks were completed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(shadowOf(run).getResultIntent().getBooleanExtra("RESULT", false));
        // These are the answers under this scan's id, keyed by input id: the text, y for yes, and
        // the code scanned in the last step.
        assertEquals("501=All quiet 502=y 503=CP-200 ", answers(backend));
    }

    @Test
    public void afterTheSignatureStepThePageContinuesTheTasks() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        Globals.currentLocation = null;
        GuardTourScanActivity tour = openGuardTour(main, "");
        // answer replies to the tour's scanner start directly, so no frame has to be decoded.
        answer(tour, "CP-300");
        assertTrue(TestSupport.waitUntil(() -> shadowOf(tour).peekNextStartedActivityForResult() != null, 10000));
        RodanActivity run = Robolectric.buildActivity(RodanActivity.class, shadowOf(tour).getNextStartedActivityForResult().intent).setup().get();
        grantMedia(run);
        View text = step(run, "edit_text");
        ((EditText) text.findViewById(R.id.editText)).setText("Chained");
        text.findViewById(R.id.button).performClick();

        // The signature step goes to the page, which calls the app back once it is signed
        assertTrue(TestSupport.waitUntil(run::isFinishing, 10000));
        // Idling the main looper runs the work the runner posted, including the script call on the
        // main page.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf((WebView) main.findViewById(R.id.webView)).getLastEvaluatedJavascript();
        // The script has the form OPEN_SIGNATURE_JS(json). Cutting off the prefix and the closing
        // bracket leaves the argument, which holds the remaining tasks' json and the step number.
        JSONObject signature = new JSONObject(js.substring("OPEN_SIGNATURE_JS(".length(), js.length() - 1));
        WebviewActivity.OfficerBridge page = (WebviewActivity.OfficerBridge) shadowOf((WebView) main.findViewById(R.id.webView))
                .getJavascriptInterface("Officer");
        // The bridge is called as the page would call it after signing. A plain start of the
        // runner is expected in return.
        page.continueTasks(signature.getString("json"), signature.getInt("num"));
        Intent resume = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getPackageName(), resume.getPackage());
        // The resumed runner goes on with the yes/no step that follows the signature.
        RodanActivity resumed = Robolectric.buildActivity(RodanActivity.class, resume).setup().get();
        step(resumed, "bool_btns").findViewById(R.id.button_yes).performClick();
        assertTrue(TestSupport.waitUntil(() -> resumed.isFinishing() && "All tasks were completed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The step before the signature and the step after it are both stored under the same scan
        // id.
        assertEquals("701=Chained 703=y ", answers(backend));
    }

    @Test
    public void checkpointWithoutTasksEmptyAndUnknownCodesAreAnswered() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        Globals.currentLocation = null;
        GuardTourScanActivity tour = openGuardTour(main, "");
        answer(tour, "CP-200");
        // A checkpoint without tasks ends the tour with its own toast, which differs from the
        // runner's.
        assertTrue(TestSupport.waitUntil(() -> "All tasks completed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(tour.isFinishing());
        // With no location, lat is uploaded empty, so the joined string ends in a space.
        assertEquals("CP-200 ", lastScan(backend).get("qr") + " " + lastScan(backend).get("lat"));

        // Each case opens a new tour from the same main activity. openGuardTour clears the starts
        // left over from the earlier cases.
        GuardTourScanActivity empty = openGuardTour(main, "");
        answer(empty, "");
        // Only the end of the toast is fixed, so any text before the message is accepted.
        assertTrue(TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("QR empty, contact admin"), 10000));
        assertTrue(empty.isFinishing());

        GuardTourScanActivity unknown = openGuardTour(main, "");
        answer(unknown, "CP-999");
        // For an unknown code the tour shows an alert dialog rather than a toast.
        assertTrue(TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
                .getMessage().toString().equals("Unable to upload scan to server. Please check your network connection."), 10000));
        // The upload was still made and stored under the unknown code.
        assertEquals("CP-999", lastScan(backend).get("qr"));
    }

    /** Adds to the backend stand-in an officer of the company whose password holds an '&'. */
    public static void officerWithAmpersand(BackendStandIn backend) {
        // Returning early keeps the account from being added twice when several tests share one
        // backend.
        if (backend.findAccount("OFFICER3", "rock&roll", "acme") != null) return;
        ((ArrayNode) backend.data.get("accounts")).addObject().put("username", "OFFICER3").put("password", "rock&roll")
                .put("cid", "acme").put("userId", "103").put("officerId", "203").put("name", "Ann Lee");
    }

    /** The URLs of the app's requests to path that finish from now on. */
    public static List<String> urlsTo(String path) {
        // The list is synchronized because the request listener adds to it while the test may read
        // it.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            // The check is a substring match on the whole URL, so query strings are included.
            if (request.getUrl().contains(path)) urls.add(request.getUrl());
        });
        return urls;
    }

    @Test
    public void aPasswordWithAnAmpersandGoesInTheFormBody() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        officerWithAmpersand(backend);
        // The tour uploads with these globals, so the upload is made as the new officer.
        Globals.username = "OFFICER3";
        Globals.password = "rock&roll";
        Globals.currentLocation = null;
        List<String> urls = urlsTo("/hybrid/insertQR.php");
        GuardTourScanActivity tour = openGuardTour(main, "");
        answer(tour, "CP-200");
        assertTrue(TestSupport.waitUntil(() -> "All tasks completed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The upload was stored with this officer's user name, so the password with its & reached
        // the backend intact.
        assertEquals("OFFICER3 CP-200", lastScan(backend).get("_user") + " " + lastScan(backend).get("qr"));
        // No request URL holds any part of the password, so it travels in the form body. The
        // failure message lists the URLs.
        assertFalse(urls.toString(), urls.toString().contains("rock"));
        // These are the credentials the other tests in this process sign in with.
        Globals.username = "OFFICER1";
        Globals.password = "pass1";
    }

    /** The task answers uploaded for the last scan, as "input id=answer " each. */
    static String answers(BackendStandIn backend) {
        StringBuilder answers = new StringBuilder();
        for (Map<String, String> answer : backend.storedAt("/hybrid/insertRodanAnswer.php")) {
            // An answer is matched to the last scan through its cpId, which leaves out answers for
            // earlier scans in the same backend. lastScan is read again for every answer.
            if (lastScan(backend).get("id").equals(answer.get("cpId"))) answers.append(answer.get("qrScanInputId")).append('=').append(answer.get("response")).append(' ');
        }
        return answers.toString();
    }

    /** Grants the media permissions that run asked for, as Android does once the officer allows them. */
    public static void grantMedia(RodanActivity run) {
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
        // The runner must have asked for exactly the three READ_MEDIA permissions, in this order.
        assertEquals(Arrays.asList(media), Arrays.asList(shadowOf(run).getLastRequestedPermission().requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(media);
        // new int[3] holds three zeros, and each zero is PackageManager.PERMISSION_GRANTED. The
        // result is delivered by hand with request code 1.
        run.onRequestPermissionsResult(1, media, new int[3]);
    }

    /** What the scanner answers when it reads text. */
    static void answer(Activity tour, String text) {
        // The scanner's start is taken off the queue and answered with RESULT_OK and the
        // SCAN_RESULT extras.
        shadowOf(tour).receiveResult(shadowOf(tour).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_TYPE", "type_QR"));
    }
}
