/*
 * Exercises the main screen's feature menu entries for the flashlight and NFC scanning under
 * Robolectric, each test first reaching a signed-in WebviewActivity through SignInTest.signIn.
 * pick finds an entry by title in the shadowed options menu, selects it by the framework's tap
 * route, then drains the main looper so the entry's work has run before the test asserts. The
 * flashlight tests drive the torch through the shadowed CameraManager, and through the BusyCamera
 * shadow for the older Camera.open path. The NFC test hands mock tags to the shadowed adapter and
 * reads the scans the backend stored for insertQR.php.
 */
package com.dalnenex.app.main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import com.dalnenex.app.TestSupport;
import com.dalnenex.app.guardtour.GuardTourScanActivityTest;
import com.dalnenex.stubs.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeatureMenuTest {

    /** Picks the action bar's feature menu entry with this title, as a tap does. */
    public static void pick(Activity activity, String title) {
        // Titles are compared by their text, so when two entries share a title the first one wins.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                // Selecting with FEATURE_OPTIONS_PANEL takes the same path an action bar tap
                // takes, and the activity must report the item as handled.
                assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i)));
                // Toasts and dialogs the entry posts run only once the main looper idles.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry's title matched.
        fail("No menu entry " + title);
    }

    @Test
    public void flashlightEntryTurnsTheTorchOnAndOff() throws Exception {
        // Called before sign-in, as in the other sign-in tests; its returned backend is not needed
        // here.
        TestSupport.backend();
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        pick(main, "Flashlight");
        // No camera-flash feature is declared yet, so the entry only toasts that the flashlight is
        // unsupported.
        assertEquals("Flashlight not supported by device.", ShadowToast.getTextOfLatestToast());

        // The flash feature plus camera "0" with default characteristics give the entry a camera
        // whose torch it can set.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = main.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        pick(main, "Flashlight");
        // Each later pick flips camera "0": the first turns the torch on, the second off.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        pick(main, "Flashlight");
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    /** A camera that another app holds: the camera service refuses to open it. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void olderFlashlightWithABusyCameraLogsTheFailure() {
        // A bare Activity is enough, since toggleFlash is called directly with no sign-in and no
        // menu.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        FlashLightManager.toggleFlash(screen);
        // The refusal has to show up as a log line under the tag "FlashLightManager" carrying the
        // exception's message, not as an exception reaching the test.
        assertTrue(ShadowLog.getLogsForTag("FlashLightManager").stream().anyMatch(l -> l.msg.contains("Fail to connect")));
    }

    @Test
    public void nfcTagTextIsUploadedAsAScan() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        // Both the adapter's hardware flag and the NFC system feature are set, so the entry finds
        // an adapter and starts scanning.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        pick(main, "NFC Scan");

        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createTextRecord("en", "CP-200")));
        // createMockTag pairs each technology with the extras bundle at the same index, so NDEF
        // receives the bundle holding the one-record text message.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0);
        // Gathered before the tag is dispatched, so the upload's request URL is among them.
        List<String> urls = GuardTourScanActivityTest.urlsTo("/hybrid/insertQR.php");
        shadowOf(NfcAdapter.getDefaultAdapter(main)).dispatchTagDiscovered(tag);
        // The upload is asynchronous; waitUntil polls for up to 10000 ms for the success toast.
        assertTrue(TestSupport.waitUntil(() -> "Scan successfully uploaded to server".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The password "pass1" used by signIn must not appear in any of these URLs.
        assertFalse(urls.toString(), urls.toString().contains("pass1"));
        List<Map<String, String>> scans = backend.storedAt("/hybrid/insertQR.php");
        Map<String, String> scan = scans.get(scans.size() - 1);
        // Joining three stored fields checks them in one assertion: the record's text, the scan
        // type and the signed-in user.
        assertEquals("CP-200 type_NFC OFFICER1", scan.get("qr") + " " + scan.get("scanType") + " " + scan.get("_user"));

        // A tag without NDEF data is refused and the dialog reads on; a URI record gives its URI
        pick(main, "NFC Scan");
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(main);
        // An NFC-A-only tag with an empty extras bundle carries no NDEF data.
        shadowOf(nfc).dispatchTagDiscovered(Tag.createMockTag(new byte[] {5}, new int[] {TagTechnology.NFC_A}, new Bundle[] {new Bundle()}, 0));
        // Reader mode still being on shows the scanner keeps listening after the refusal, so the
        // next tag still reaches it.
        assertTrue(TestSupport.waitUntil(() -> shadowOf(nfc).isInReaderMode(), 10000));
        assertEquals("Failed to scan. Please try again", ShadowToast.getTextOfLatestToast());
        // Reuses the same bundle, swapping the text message for a single URI record.
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createUri("https://example.com/cp/CP-200")));
        shadowOf(nfc).dispatchTagDiscovered(Tag.createMockTag(new byte[] {6}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0));
        assertTrue(TestSupport.waitUntil(() -> backend.storedAt("/hybrid/insertQR.php").size() == scans.size() + 1, 10000));
        // The new scan sits at index scans.size(), and its qr field holds the whole URI.
        assertEquals("https://example.com/cp/CP-200", backend.storedAt("/hybrid/insertQR.php").get(scans.size()).get("qr"));
    }
}
