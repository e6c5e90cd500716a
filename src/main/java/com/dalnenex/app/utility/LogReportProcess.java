/*
 * Records diagnostic log entries for the app and turns them into a text file that can be sent by
 * email. An entry is opened with openLog or openLogOrientScreen, which stamp it with Globals.cid,
 * Globals.username, an action, network details and the last known location. addLog then grows the
 * entry's content, and a call with isClose set appends the entry to a JSON array stored through
 * WriteObjectToFile and clears it. deleteLogFor7Date trims that stored array by age.
 * getEmailFilePath writes every stored entry into a dated .txt file and returns its path.
 */
package com.dalnenex.app.utility;

import android.content.Context;

import com.dalnenex.app.DeviceInfoUtility;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.obj.ItemLogReport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogReportProcess {

    /**
     * Only stored here; SharedPreferenceLogin loads and saves it under the key "ERRORVERSION350".
     */
    public static boolean isDeletedLogError = false;
    /**
     * The single entry in progress, shared by every caller; null means no entry is open, and
     * addLog does nothing until one is opened.
     */
    private static ItemLogReport itemLogReport = null;

    // LOGS
    public static boolean debugreport = true;
    /**
     * When debugreport is false, addLog drops all content; SharedPreferenceLogin.loadConfig
     * reloads the flag with a default of true.
     */
    public static String debugreportText = "Turn off debug mode";

    /**
     * Needs itemLogReport to be non-null, so it runs only right after a new entry has been
     * created. The location fields stay unset when no fix is known.
     */
    private static void addDeviceConnectInfo(Context ctx) {

        itemLogReport.setConnectType(DeviceInfoUtility.getNetworkClass(ctx));
        itemLogReport.setRSSI(DeviceInfoUtility.getRSSI(ctx));

        // LOCATION
        if (Globals.currentLocation != null) {
            itemLogReport.setLocationX(String.valueOf(Globals.currentLocation.getLatitude()));
            itemLogReport.setLocationY(String.valueOf(Globals.currentLocation.getLongitude()));
        }
    }

    /**
     * Returns the stored entries as an array, or an empty array when nothing is stored. Malformed
     * stored text is also caught here and yields an empty array, so the next closing addLog writes
     * back only its own entry.
     */
    private static JSONArray getLogReport() {
        String dataLog = readDataLogFromFile();

        JSONArray json = new JSONArray();

        Functions f = new Functions();
        if (dataLog.isEmpty()) {
            return new JSONArray();
        }

        try {
            json = new JSONArray(dataLog);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private static String readDataLogFromFile() {
        WriteObjectToFile datLog = new WriteObjectToFile();
        // A missing or unreadable object comes back as null and becomes "" below, which
        // getLogReport treats as an empty log.
        Object obj = datLog.readObject(WriteObjectToFile.fileLogData);
        if (obj == null) {

            return "";
        }

        return obj.toString();
    }

    // LOG SCREEN ORIENTATION
    public static boolean openLogOrientScreen(Context ctx) {
        // Refuses to start a new entry while one is open, so an entry already in progress keeps
        // its content; the caller gets false in that case.
        if (itemLogReport != null) {
            return false;
        }

        itemLogReport = new ItemLogReport(Globals.cid, Globals.username);

        itemLogReport.setAction("-BEGIN: ORIENTTATION SCREEN");

        addDeviceConnectInfo(ctx);

        return true;
    }

    // open add LOG
    public static void openLog(String action, Context ctx) {
        // Unlike openLogOrientScreen, this replaces any open entry, and unsaved content of the old
        // one is lost.
        itemLogReport = new ItemLogReport(Globals.cid, Globals.username);

        itemLogReport.setAction(action);

        addDeviceConnectInfo(ctx);
    }

    // add content to LOG
    public static void addLog(String content, boolean isClose) {

        if (!debugreport || itemLogReport == null) {
            return;
        }

        // Each piece is followed by a separator. For example, content "a" adds
        // "aDES_<BR>----…DES_<BR>", which getEmailFilePath later splits back into the lines "a"
        // and "----…".
        String contentLog = itemLogReport.getContent() + content;
        contentLog += "DES_<BR>-----------------------------------DES_<BR>";

        itemLogReport.setContent(contentLog);

        // SAVE TO FILE ACTION
        if (isClose) {

            // Saving re-reads the whole stored array, appends this entry at the end and rewrites
            // the file. This keeps entries in the order they were closed.
            JSONArray json = getLogReport();

            json.put(itemLogReport.getJSONObject());

            WriteObjectToFile datLog = new WriteObjectToFile();
            datLog.writeObject(json.toString(), WriteObjectToFile.fileLogData);

            // Clearing the entry makes later addLog calls no-ops until an entry is opened again.
            itemLogReport = null;
        }

    }

    public static void deleteAllLog() {

        try {

            WriteObjectToFile datLog = new WriteObjectToFile();
            // Any failure while deleting is swallowed.
            datLog.deleteLogFileData();

        } catch (Exception e) {

        }
    }

    /**
     * DELETE LOG FILE
     */
    public static void deleteLogEmail(String filePath) {

        try {

            File f = new File(filePath);
            // File.delete reports failure by returning false, and that result is ignored here.
            f.delete();

        } catch (Exception e) {

        }
    }

    public static void deleteLogFor7Date() {
        // DELETE Log with CREATED DATE > 7 DAYS
        try {

            JSONArray json = getLogReport();

            JSONArray logData = new JSONArray();

            // The file is rewritten only when the stored log had entries; an empty log is left as
            // it is.
            if (json != null && json.length() != 0) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

                for (int i = 0; i < json.length(); i++) {

                    Calendar calendar = Calendar.getInstance();

                    JSONObject jsonObj = json.getJSONObject(i);

                    // A missing CREATEDDATE or text that does not match the pattern throws. This
                    // aborts the whole cleanup before the write, so nothing is deleted.
                    Date createdDate = sdf.parse(jsonObj.get("CREATEDDATE").toString());
                    calendar.setTime(createdDate);

                    // days to date
                    calendar.add(Calendar.DAY_OF_MONTH, 7);

                    // check date
                    Date nowTime = new Date();

                    // Keeps an entry only while created + 7 days is still later than now. For
                    // example, an entry from 8 days ago gives a time one day in the past, so it is
                    // dropped.
                    if (calendar.getTime().compareTo(nowTime) > 0) {
                        // ADD newLogData
                        logData.put(jsonObj);
                    }
                }

                WriteObjectToFile datLog = new WriteObjectToFile();
                datLog.writeObject(logData.toString(), WriteObjectToFile.fileLogData);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns "" when the log is empty or when any JSON, date or IO step fails, because the path
     * is only set after the file has been fully written.
     */
    public static String getEmailFilePath() {
        String filePath = "";
        try {


            JSONArray json = getLogReport();

            JSONObject jsonObjStart = null;
            JSONObject jsonObjEnd = null;

            if (json != null && json.length() > 0) {

                // The first and last array entries give the date range in the file name; with a
                // single entry, both are that entry.
                jsonObjStart = json.getJSONObject(0);

                if (json.length() == 1) {
                    jsonObjEnd = json.getJSONObject(0);
                } else {
                    jsonObjEnd = json.getJSONObject(json.length() - 1);
                }
            }

            if (jsonObjEnd != null) {

                String fileName = "deslog_" + Globals.username;

                // This pattern parses only the date part, and SimpleDateFormat.parse ignores the
                // trailing time, so two entries from the same day compare equal. The name then
                // carries one date instead of "start.end".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

                Date createdDateStart = sdf.parse(jsonObjStart.get("CREATEDDATE").toString());
                Date createdDateEnd = sdf.parse(jsonObjEnd.get("CREATEDDATE").toString());

                sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.US);

                if (createdDateStart.compareTo(createdDateEnd) == 0) {
                    fileName += sdf.format(createdDateStart);
                } else {
                    fileName += sdf.format(createdDateStart) + "." + sdf.format(createdDateEnd);
                }

                WriteObjectToFile objWrite = new WriteObjectToFile();
                File folder = objWrite.getFolder();

                // make dir
                folder.mkdirs();
                // Gives "deslog_" + username + yyyy_MM_dd, or two such dates joined by ".", then
                // ".txt".
                File file = new File(folder, fileName + ".txt");

                // create file log
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                // Opens in append mode, so calling this again for the same range adds the entries
                // after the ones already in the file.
                BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));

                JSONObject jsonObj;
                sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

                // WRITE FILE
                for (int i = 0; i < json.length(); i++) {

                    jsonObj = json.getJSONObject(i);

                    Date createdDate = sdf.parse(jsonObj.get("CREATEDDATE").toString());

                    String strLine = "USER: " + jsonObj.get("USER").toString().toUpperCase() + " ,CID: " + jsonObj.get("CID").toString().toUpperCase()
                            + " ,DATE: " + sdf.format(createdDate) + " ,ACTION: " + jsonObj.get("ACTION").toString().toUpperCase();

                    bw.append(strLine);
                    bw.newLine();

                    strLine = "Location: " + jsonObj.get("LOCATION").toString().toUpperCase() + " ,Mode of data transmission: " + jsonObj.get("CONNECTTYPE").toString().toUpperCase()
                            + " ,RCV Signal Level (RSSI): " + jsonObj.get("RSSI").toString();

                    bw.append(strLine);
                    bw.newLine();
                    bw.append("-----------------------------------");
                    bw.newLine();

                    // Splitting on the separator writes each added piece on its own line. Trailing
                    // empty pieces are dropped by String.split.
                    String[] content = jsonObj.get("CONTENT").toString().split("DES_<BR>");

                    for (int j = 0; j < content.length; j++) {
                        bw.append(content[j]);
                        bw.newLine();
                    }

                    bw.newLine();
                    bw.append("-----------------------------------");
                    bw.newLine();
                    bw.newLine();
                }
                // END WRITE FILE

                bw.close();

                filePath = file.getPath();
            }

        } catch (JSONException | ParseException | IOException e) {

        }

        return filePath;
    }
}
