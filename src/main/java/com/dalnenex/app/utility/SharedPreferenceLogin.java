/*
 * Copies the login settings and two log flags between the SharedPreferences file "destiny" and the
 * static fields of Globals and LogReportProcess. loadConfig reads them, and updateConfig writes
 * the current static values back in one commit. Any exception in either method is swallowed.
 * Fields set before the failing step keep their new values.
 */
package com.dalnenex.app.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dalnenex.app.classes.Globals;

public class SharedPreferenceLogin {

    /**
     * This file is separate from PrefManager's "destinyPrefs" file.
     */
    public static String PREFS_NAME = "destiny";

    public static String CID = "cid";
    public static String USERNAME = "username";
    public static String DOMAIN = "domain";
    public static String MACADDRESS = "macaddress";
    public static String PASSWORD = "password";
    public static String REMEMBERPASS = "rememberpass";
    public static String DEBUGREPORT = "debugreport";

    // LOAD CONFIG APP
    public static void loadConfig(Context ctx) {

        try {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // Missing strings load as "", remember-password as false, the debug-report flag as
            // true and the ERRORVERSION350 flag as false.
            Globals.username = prefs.getString(USERNAME, "");
            Globals.cid = prefs.getString(CID, "");
            Globals.macAddress = prefs.getString(MACADDRESS, "");
            Globals.domain = prefs.getString(DOMAIN, "");
            Globals.password = prefs.getString(PASSWORD, "");

            Globals.isRememberPass = prefs.getBoolean(REMEMBERPASS, false);
            // LOG DEBUG ERROR
            LogReportProcess.debugreport = prefs.getBoolean(DEBUGREPORT, true);
            LogReportProcess.isDeletedLogError = prefs.getBoolean("ERRORVERSION350", false);

        } catch (Exception e) {

        }
    }

    // UPDATE CONFIG APP
    public static void updateConfig(Context ctx) {

        try {

            SharedPreferences settings = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // On API 11 and later, MODE_MULTI_PROCESS makes getSharedPreferences reload the
                // file if another process has changed it.
                settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
            } else {
                settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }

            SharedPreferences.Editor prefsEditor = settings.edit();

            prefsEditor.putString(CID, Globals.cid);
            prefsEditor.putString(USERNAME, Globals.username);
            prefsEditor.putString(DOMAIN, Globals.domain);
            prefsEditor.putString(MACADDRESS, Globals.macAddress);
            prefsEditor.putString(PASSWORD, Globals.password);

            prefsEditor.putBoolean(REMEMBERPASS, Globals.isRememberPass);

            // LOG DEBUG ERROR
            prefsEditor.putBoolean(DEBUGREPORT, LogReportProcess.debugreport);
            prefsEditor.putBoolean("ERRORVERSION350", LogReportProcess.isDeletedLogError);

            // commit writes synchronously, so the values are on disk when updateConfig returns.
            prefsEditor.commit();

        } catch (Exception e) {

        }
    }
}
