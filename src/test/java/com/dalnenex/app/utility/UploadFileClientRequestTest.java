/*
 * Robolectric test of UploadFileClientRequest against BackendStandIn, after signing in through
 * TestSupport. It sends a small binary file with two form fields while a progress dialog shows. It
 * checks the parsed answer and what the backend stored, including the signed-in user and the exact
 * file bytes. It then checks that the dialog closes with no listener set, and that a refused token
 * takes Volley's error path. On that path the listener is still told, the answer stays null and
 * nothing is stored.
 */
package com.dalnenex.app.utility;

import android.app.Activity;

import com.dalnenex.app.TestSupport;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.stubs.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadFileClientRequestTest {

    /** Sends the file with a progress dialog; told[0] becomes true when the listener is told, with no listener for null. */
    static UploadFileClientRequest upload(Activity screen, BackendStandIn backend, File file, boolean[] told) {
        UploadFileClientRequest request = new UploadFileClientRequest(screen);
        request.setUrl(backend.url("/serv/mobile/upload.php"));
        request.setFilePath(file.getPath());
        request.setFileKey("attachment");
        request.addParam("reportid", "7");
        // The non-ASCII character checks that the field text reaches the backend unchanged.
        request.addParam("notes", "Gate \u00e9 open");
        request.setDialog("Upload", "Sending the file", screen);
        // The listener only flips the flag, and the test polls that flag with waitUntil.
        if (told != null) request.onFinishUploadFile = () -> told[0] = true;
        request.execute();
        // The dialog must be showing straight after execute, so a later closed dialog shows the
        // answer or error closed it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return request;
    }

    @Test
    public void aFileIsUploadedWithItsParamsAndARefusedTokenTakesTheErrorPath() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        Activity screen = TestSupport.launch().get();
        // Sign-in is what puts OFFICER1 in the stored "_user" field later.
        assertNotNull(TestSupport.signIn(screen, "OFFICER1", "pass1", "acme", false));
        File photo = new File(screen.getFilesDir(), "IMG_1.jpeg");
        // Raw bytes, some above 127, so the upload is checked as binary and not as text.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, 'x', (byte) 0xD9};
        Files.write(photo.toPath(), bytes);

        boolean[] told = new boolean[1];
        UploadFileClientRequest request = upload(screen, backend, photo, told);
        assertTrue(TestSupport.waitUntil(() -> told[0], 15000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JSONObject answer = request.getResponseData();
        assertEquals("1", answer.getString("success"));
        assertEquals("IMG_1.jpeg", answer.getJSONObject("files").getString("attachment"));
        List<Map<String, String>> stored = backend.storedAt("/serv/mobile/upload.php");
        assertEquals(1, stored.size());
        assertEquals("OFFICER1", stored.get(0).get("_user"));
        assertEquals("7", stored.get(0).get("reportid"));
        assertEquals("Gate \u00e9 open", stored.get(0).get("notes"));
        // ISO-8859-1 maps each byte to one char, so this compares the stored content byte for
        // byte.
        assertEquals(new String(bytes, StandardCharsets.ISO_8859_1), stored.get(0).get("attachment.content"));

        // With no listener set, the dialog goes all the same when the answer comes
        UploadFileClientRequest unheard = upload(screen, backend, photo, null);
        assertTrue(TestSupport.waitUntil(() -> unheard.getResponseData() != null, 15000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The stand-in refuses an unknown token with 401: Volley's error path; the dialog goes and the
        // listener is told, with no answer
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            // The backend refuses this token with 401.
            Globals.token = "expired";
            boolean[] refused = new boolean[1];
            request = upload(screen, backend, photo, refused);
            assertTrue(TestSupport.waitUntil(() -> refused[0], 15000));
            assertTrue(printed.toString().contains("com.android.volley.AuthFailureError"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(request.getResponseData());
            // The count stays at 2, the two earlier uploads, so the refused request stored
            // nothing.
            assertEquals(2, backend.storedAt("/serv/mobile/upload.php").size());
        } finally {
            System.setErr(err);
        }
    }
}
