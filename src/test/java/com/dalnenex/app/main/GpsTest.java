/*
 * Checks GPS reporting: GPSService posting fixes to the positions endpoint no more often than the
 * 30-second gate allows, the fix reaching the page and Globals.currentLocation, credentials read
 * from stored preferences, listeners dropped on destroy, and the codes GPSTracker reports. Fixes
 * are injected through the ShadowLocationManager of the application's LocationManager. Time is
 * moved with ShadowSystemClock, which GPSService sees because its package is instrumented. Counts
 * of stored posts are taken after things settle, and later assertions are made against those
 * counts.
 */
package com.dalnenex.app.main;

import android.Manifest;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dalnenex.app.TestSupport;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.guardtour.GuardTourScanActivityTest;
import com.dalnenex.app.location.GPSTracker;
import com.dalnenex.app.services.GPSService;
import com.dalnenex.stubs.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GPSService's 30-second gate reads System.currentTimeMillis: instrumenting its package gives it Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalnenex.app.services")
public class GpsTest {
    /**
     * Path under which the backend stores each posted position.
     */
    private static final String POSITIONS = "/serv/stellar/insertPosition.php";

    /**
     * Builds a GPS-provider fix at the given position and speed, with 5 m accuracy and stamped
     * with the current wall clock and elapsed-realtime clock.
     */
    private static Location fix(double lat, double lon, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(speed);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /**
     * Shadow of the LocationManager the application context hands out, the one the app's
     * components register with.
     */
    private static ShadowLocationManager gps() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    }

    @Test
    public void fixesArePostedAtMostEvery30SecondsAndTheTrackersFixIsTheCurrentLocation() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        // Resets the static GPSTracker.instance before sign-in starts tracking.
        GPSTracker.instance = null;
        // The provider is enabled and a first fix simulated before sign-in, so start-up already
        // has a location.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps().simulateLocation(fix(40.7484, -73.9857, 0));
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        List<String> urls = GuardTourScanActivityTest.urlsTo(POSITIONS);

        gps().simulateLocation(fix(40.749, -73.985, 2.5f));
        assertTrue(TestSupport.waitUntil(() -> backend.storedAt(POSITIONS).size() >= 1, 10000));
        // GPSService posts from a thread per fix: the start-up fix's thread may post once more
        TestSupport.waitUntil(() -> false, 1000);
        // sent counts every post so far, the start-up fix's included, and anchors each later
        // count.
        int sent = backend.storedAt(POSITIONS).size();
        Map<String, String> posted = backend.storedAt(POSITIONS).get(sent - 1);
        // The latest post must carry the second fix's position with speed "5.0" and the signed-in
        // user, checked in one joined string.
        assertEquals("40.749 -73.985 5.0 OFFICER1", posted.get("lat") + " " + posted.get("lon") + " " + posted.get("speed") + " " + posted.get("_user"));
        // The fix must also reach the page, whose text then starts with a LOCATION_UPDATE( call.
        assertTrue(TestSupport.waitUntil(() -> ChatTest.page(main).startsWith("LOCATION_UPDATE("), 5000));
        assertEquals(40.749, Globals.currentLocation.getLatitude(), 1e-9);

        // 29 s after the last post is still inside the gate, so this fix must not be posted, and
        // the 2-second wait has to end with no new entry.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
        gps().simulateLocation(fix(40.75, -73.984, 2.5f));
        assertFalse(TestSupport.waitUntil(() -> backend.storedAt(POSITIONS).size() > sent, 2000));
        // 29 + 2 = 31 s since the last post clears the gate, so exactly one more post is stored,
        // carrying this fix's latitude 40.751.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        gps().simulateLocation(fix(40.751, -73.983, 2.5f));
        assertTrue(TestSupport.waitUntil(() -> backend.storedAt(POSITIONS).size() == sent + 1, 10000));
        assertEquals("40.751", backend.storedAt(POSITIONS).get(sent).get("lat"));

        // The credentials go in the form body, whatever they hold
        GuardTourScanActivityTest.officerWithAmpersand(backend);
        // The stored "destiny" credentials now name OFFICER3 with a password holding "&"; the next
        // post must use them.
        main.getSharedPreferences("destiny", Context.MODE_PRIVATE).edit().putString("username", "OFFICER3").putString("password", "rock&roll").commit();
        // Another 31 s clears the gate again for this fix.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        gps().simulateLocation(fix(40.752, -73.982, 2.5f));
        assertTrue(TestSupport.waitUntil(() -> backend.storedAt(POSITIONS).size() == sent + 2, 10000));
        assertEquals("OFFICER3", backend.storedAt(POSITIONS).get(sent + 1).get("_user"));
        // None of the collected position URLs may contain "pass".
        assertFalse(urls.toString(), urls.toString().contains("pass"));
    }

    @Test
    public void aDestroyedServiceNoLongerListens() {
        // Fine-location permission lets the service register for updates when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<GPSService> service = Robolectric.buildService(GPSService.class).create();
        // Creating the service leaves exactly one location listener.
        assertEquals(1, gps().getLocationUpdateListeners().size());
        service.destroy();
        assertEquals(List.of(), gps().getLocationUpdateListeners());
        // A one-satellite GNSS status is delivered after destroy; satelliteCount staying 0 shows
        // the status callback was removed as well.
        gps().simulateGnssStatus(new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90,
                false, false, true, false, 0, false, 0).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.get().satelliteCount);
    }

    @Test
    public void trackerAnswersWithoutAFixOrWithGpsOff() {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> codes = new ArrayList<>();
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Each reported code is appended in order, so the final list also checks their sequence.
        GPSTracker tracker = new GPSTracker(app, (location, code) -> codes.add(code));
        // The provider is on but has no fix yet, so after the looper idles the tracker reports
        // UPDATE_ERROR.
        tracker.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // The first fix still comes after the error; destroyLocation stops the updates
        gps().simulateLocation(fix(40.7484, -73.9857, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // destroyLocation must leave no listener registered.
        tracker.destroyLocation();
        assertEquals(List.of(), gps().getLocationUpdateListeners());
        // With the provider off, a fresh tracker reports UNKNOW_GPS.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        new GPSTracker(app, (location, code) -> codes.add(code)).requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(GPSTracker.UPDATE_ERROR, GPSTracker.UPDATE_SUCCESS, GPSTracker.UNKNOW_GPS), codes);
    }
}
