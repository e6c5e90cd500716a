/*
 * Robolectric tests of the action log, which is kept as a JSON array in the WriteObjectToFile log
 * file. openLog starts an entry that records user, company, connection type and location. addLog
 * appends content, and a true flag closes the entry, so later calls add nothing. getEmailFilePath
 * exports the log as readable text, and deleteLogFor7Date drops entries older than 7 days. The
 * second test covers a truncated log file, a write that fails and a read of a non-text object.
 */
package com.dalnenex.app.utility;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnenex.app.classes.Globals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogReportProcessTest {

    /**
     * Reads the log file back as text and parses it, so a test sees exactly what was stored.
     */
    static JSONArray storedLog() throws Exception {
        return new JSONArray(new WriteObjectToFile().readObject(WriteObjectToFile.fileLogData).toString());
    }

    @Test
    public void anActionIsLoggedPrunedAfter7DaysAndExported() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is what makes the entry's CONNECTTYPE come out as "WIFI".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Globals.username = "OFFICER1";
        Globals.cid = "acme";
        Globals.currentLocation = new Location("gps");
        Globals.currentLocation.setLatitude(40.5);
        Globals.currentLocation.setLongitude(-73.25);
        LogReportProcess.debugreport = true;

        LogReportProcess.openLog("Open parking report", app);
        LogReportProcess.addLog(" -Vehicle added", false);
        LogReportProcess.addLog(" -Report saved", true);
        // The entry was closed on the line above, so this content must not be stored.
        LogReportProcess.addLog(" -After close: not logged", true);

        JSONArray log = storedLog();
        assertEquals(1, log.length());
        JSONObject entry = log.getJSONObject(0);
        assertEquals("OFFICER1", entry.getString("USER"));
        assertEquals("acme", entry.getString("CID"));
        assertEquals("Open parking report", entry.getString("ACTION"));
        assertEquals("WIFI", entry.getString("CONNECTTYPE"));
        assertEquals("40.5,-73.25", entry.getString("LOCATION"));
        // Content pieces are joined with the "DES_<BR>" separator.
        assertTrue(entry.getString("CONTENT").startsWith(" -Vehicle addedDES_<BR>"));

        // An entry from 8 days ago sits before today's one
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Date old = new Date(System.currentTimeMillis() - 8 * 86400000L);
        JSONObject oldEntry = new JSONObject(entry.toString()).put("CREATEDDATE", sdf.format(old)).put("ACTION", "Old action");
        // Rewrites the log with a backdated copy first, so the export covers a span from 8 days
        // ago to today.
        new WriteObjectToFile().writeObject(new JSONArray().put(oldEntry).put(entry).toString(), WriteObjectToFile.fileLogData);

        String path = LogReportProcess.getEmailFilePath();
        SimpleDateFormat day = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        // The name is "deslog_" + user + the first entry's date + "." + today's date + ".txt",
        // with dates in yyyy_MM_dd form.
        assertTrue(path, path.endsWith("/deslog_OFFICER1" + day.format(old) + "." + day.format(new Date()) + ".txt"));
        String text = new String(Files.readAllBytes(Paths.get(path)));
        // The export upper-cases the company id and the action, so "acme" becomes "ACME" and "Old
        // action" becomes "OLD ACTION".
        assertTrue(text, text.contains("USER: OFFICER1 ,CID: ACME ,DATE: " + sdf.format(old) + " ,ACTION: OLD ACTION"));
        assertTrue(text, text.contains("Location: 40.5,-73.25 ,Mode of data transmission: WIFI"));
        // Each "DES_<BR>" separator becomes a line break, and a dashed rule goes between the
        // pieces.
        assertTrue(text, text.contains("\n -Vehicle added\n-----------------------------------\n -Report saved\n"));

        // Only the 8-day-old entry is past 7 days, so today's entry is kept.
        LogReportProcess.deleteLogFor7Date();
        log = storedLog();
        assertEquals(1, log.length());
        assertEquals("Open parking report", log.getJSONObject(0).getString("ACTION"));
    }

    @Test
    public void aCutShortLogStartsAfreshAFailedWriteKeepsTheLogAndOnlyTextIsReadBack() throws Exception {
        WriteObjectToFile file = new WriteObjectToFile();
        LogReportProcess.debugreport = true;
        // A truncated JSON array that cannot be parsed.
        assertTrue(file.writeObject("[{\"ACTION\":\"Open parking", WriteObjectToFile.fileLogData));
        // openLog must start a fresh array in place of the unreadable text, so the new entry is at
        // index 0.
        LogReportProcess.openLog("Open parking report", RuntimeEnvironment.getApplication());
        LogReportProcess.addLog(" -Report saved", true);
        assertEquals("Open parking report", storedLog().getJSONObject(0).getString("ACTION"));

        // An object that can't be written leaves the log as it was
        assertFalse(file.writeObject(new Object(), WriteObjectToFile.fileLogData));
        assertEquals(1, storedLog().length());

        // The log file is read back only as the text the app writes there
        assertTrue(file.writeObject(new ArrayList<>(), WriteObjectToFile.fileLogData));
        assertNull(file.readObject(WriteObjectToFile.fileLogData));
    }
}
