/*
 * Holds process-wide state as mutable static fields: device and app identifiers, server addresses,
 * the signed-in session, and values from the loader's answer. Auth.setGateway fills domain and
 * servPrefix, and Auth.setAuthGlobals fills the session fields. WebviewActivity reads these to
 * build URLs, cookies and request bodies. Nothing here is synchronized or saved, so the values
 * last only as long as the process.
 */
package com.dalnenex.app.classes;

import android.location.Location;
import android.os.Build;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Globals {
    // App and platform, sent with the gateway and login requests
    public static String build = "208";
    /**
     * The SDK level is read once, when the class is first loaded.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static String os = "android";
    public static String appVersion = "";
    public static String phoneModel = "";
    public static String phoneDevice = "";

    // Servers: the gateway answers with the host that serves login.php and loader.php
    public static String gatewayDomain = "https://gateway.vendor.example/gateway.php";
    public static String servPrefix = "";
    public static String domain = "";
    public static String nodeDomain = "";
    public static String chatEnginePrefix = "destiny-";

    // Session
    public static String username = "";
    public static String password = "";
    public static String cid = "";
    public static String token = "";
    public static boolean isRememberPass = false;
    public static String macAddress = "";
    public static String pubnubUUID = "";
    public static String groupChannelName = "";
    /**
     * The location stays null until a fix succeeds. Until then uploadNFCScan sends an empty lat
     * and lon.
     */
    public static Location currentLocation = null;

    // Loader answer
    public static String firebaseDatabaseUrl = "";
    public static String firebaseDatabase = "";
    public static String firebaseEmail = "";
    public static String firebasePassword = "";
    public static String companyName = "";
    public static String companyPhone = "";
    public static String isTwilioActiveOfficerToOfficer = "";
    public static String allowUploadAttachmentsFromGallery = "";
    public static String timeZone = "";
    /**
     * The keys here pick the feature menu entries in WebviewActivity, in this order. Keys with no
     * matching feature are skipped.
     */
    public static List<String> mobileFeatures = new ArrayList<String>();
    public static JSONObject loaderJsonObject = null;

    public static int NOTIFICATION_ACTIVITY = 1;
    /**
     * This is five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    public static int FiveMinutesLimit = 5 * 60 * 1000;
    public static String dbname = "destiny.db";

    /**
     * Each constant carries its version string, "1" or "2", which getVersion returns.
     */
    public enum ReportVersion {
        _DEFAULT("1"),
        ACTIVITY("2");

        private final String version;

        ReportVersion(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * A new map is built on each call, so a caller may change its copy freely. The map goes from
     * record type key to display label, for example "fi" to "Field Interview".
     */
    public static Hashtable<String, String> getRecordTypeMap() {
        Hashtable<String, String> map = new Hashtable<String, String>();
        map.put("activity", "Activity");
        map.put("arrest", "Arrest");
        map.put("fi", "Field Interview");
        map.put("incident", "Incident");
        map.put("maintenance", "Maintenance");
        map.put("parkingViolation", "Parking Violation");
        map.put("patrol", "Patrol");
        map.put("vehicleInspection", "Vehicle Inspection");
        map.put("warning", "Warning");
        return map;
    }
}
