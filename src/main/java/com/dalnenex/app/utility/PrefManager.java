/*
 * Stores app settings in the private SharedPreferences file "destinyPrefs": the login flag, device
 * and messaging ids, the selected printer, the current chat user and notification state. Simple
 * values are read with a default and written through one shared editor that commits on each call.
 * Per-user notification settings, counts and ids are each kept as one JSON object string, keyed by
 * user name, under a single preference key. Each update reads that string, parses it with Jackson,
 * replaces the user's member and writes the whole object back. getUserNotifID hands out a new id
 * from a global counter the first time it sees a user.
 */
package com.dalnenex.app.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

public class PrefManager {
    SharedPreferences pref;
    /**
     * One editor is created per PrefManager and reused by every setter. Each setter calls commit,
     * which writes to disk before returning.
     */
    SharedPreferences.Editor editor;
    Context _context;

    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_FCMID = "fcmID";
    private static final String KEY_NOTIF_ID = "notificationID";
    private static final String KEY_GROUP_COUNT = "groupCount";
    private static final String KEY_SHOW_GROUP_NOTIF = "showGroupNotif";
    private static final String KEY_SHOW_USER_NOTIF = "showUserNotif";
    private static final String KEY_USER_NOTIF_COUNT = "userNotifCount";
    private static final String KEY_USER_NOTIF_ID = "userNotifID";
    private static final String PREF_NAME = "destinyPrefs";
    private static final String KEY_DEVICE_ID = "deviceID";
    private static final String KEY_SELECTED_PRINTER = "selectedPrinter";
    private static final String KEY_CHAT_USER = "currentChatUser";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_CLOSE_BUTTON_CALLED = "closeButtonClicked";

    public PrefManager(Context context) {
        this._context = context;
        // The file is opened once in the constructor; every getter reads this instance.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public String getFCMId() {
        // "NA" is returned when no id has been stored.
        return pref.getString(KEY_FCMID, "NA");
    }

    public void setFCMId(String id) {
        editor.putString(KEY_FCMID, id);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean bool) {
        editor.putBoolean(KEY_IS_LOGGED_IN, bool);
        editor.commit();
    }

    public String getDeviceID() {
        return pref.getString(KEY_DEVICE_ID, "NA");
    }

    public void setDeviceID(String id) {
        editor.putString(KEY_DEVICE_ID, id);
        editor.commit();
    }

    public void setUUID(String id) {
        editor.putString(KEY_UUID, id);
        editor.commit();
    }

    public String getUUID() {
        // Unlike the other string getters, this returns null when nothing is stored.
        return pref.getString(KEY_UUID, null);
    }

    public int getNotificationID() {
        return pref.getInt(KEY_NOTIF_ID, 0);
    }

    public void setNotificationID(int count) {
        editor.putInt(KEY_NOTIF_ID, count);
        editor.commit();
    }

    public int getGroupNotificationCount() {
        return pref.getInt(KEY_GROUP_COUNT, 0);
    }

    public void setGroupNotificationCount(int count) {
        editor.putInt(KEY_GROUP_COUNT, count);
        editor.commit();
    }

    public void setShowGroupNotifications(boolean bool) {
        editor.putBoolean(KEY_SHOW_GROUP_NOTIF, bool);
        editor.commit();
    }

    public boolean getShowGroupNotifications() {
        return pref.getBoolean(KEY_SHOW_GROUP_NOTIF, false);
    }

    /**
     * Stores {"<user>":{"show":bool}} inside one JSON object shared by all users. Setting a user
     * again replaces that user's member and keeps the others.
     */
    public void setShowUserNotifications(String user, boolean bool) {
        JsonNodeFactory jsonNodeFactory = JsonNodeFactory.instance;
        ObjectNode data = jsonNodeFactory.objectNode();
        ObjectNode rootData = jsonNodeFactory.objectNode();

        String userData = getShowUserNotificationsData();
        // "NA" is the default from getShowUserNotificationsData and means the map was never
        // written, so a fresh object is built.
        if (!userData.equalsIgnoreCase("NA")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // If the stored text fails to parse, rootData stays the empty object made above
                // without this user's member. That empty object is then written back, so all
                // stored users are removed.
                rootData = (ObjectNode) mapper.readTree(userData);
                data.put("show", bool);
                rootData.set(user, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            data.put("show", bool);
            rootData.set(user, data);
        }

        // The whole JSON object is written to the error log on every call.
        Log.e("User JSON", rootData.toString());

        editor.putString(KEY_SHOW_USER_NOTIF, rootData.toString());
        editor.commit();
    }

    // Getter for the complete user data
    private String getShowUserNotificationsData() {
        return pref.getString(KEY_SHOW_USER_NOTIF, "NA");
    }

    private String getUserNotificationsCountData() {
        return pref.getString(KEY_USER_NOTIF_COUNT, "NA");
    }

    /**
     * Same read-modify-write as setShowUserNotifications, storing {"<user>":{"count":count}}. A
     * parse failure likewise writes back an empty object.
     */
    public void setUserNotifCount(String user, int count) {
        JsonNodeFactory jsonNodeFactory = JsonNodeFactory.instance;
        ObjectNode data = jsonNodeFactory.objectNode();
        ObjectNode rootData = jsonNodeFactory.objectNode();

        String userCount = getUserNotificationsCountData();
        if (!userCount.equalsIgnoreCase("NA")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                rootData = (ObjectNode) mapper.readTree(userCount);
                data.put("count", count);
                rootData.set(user, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            data.put("count", count);
            rootData.set(user, data);
        }

        Log.e("User JSON Count", rootData.toString());

        editor.putString(KEY_USER_NOTIF_COUNT, rootData.toString());
        editor.commit();
    }

    /** Resets every user's chat notification count. */
    public void clearUserNotifCounts() {
        editor.remove(KEY_USER_NOTIF_COUNT);
        editor.commit();
    }

    /**
     * Returns the user's stored count, or 0 when nothing is stored, the user is absent or parsing
     * fails.
     */
    public int getUserNotifCount(String user) {
        String userNotif = getUserNotificationsCountData();
        Log.e("PREFS USER Count", userNotif);
        ObjectMapper mapper;
        ObjectNode data = JsonNodeFactory.instance.objectNode();
        if (!userNotif.equalsIgnoreCase("NA")) {
            mapper = new ObjectMapper();
            try {
                data = (ObjectNode) mapper.readTree(userNotif);
                Log.e("USER JSON get", data.toString());
                if (data.has(user)) {
                    Log.e("GET USER COUNT", "1 - " + data.get(user).get("count").asInt());
                    return data.get(user).get("count").asInt();
                } else {
                    Log.e("GET USER COUNT", "2");
                    return 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("GET USER COUNT", "3");
                return 0;
            }
        } else {
            Log.e("GET USER COUNT", "2");
            return 0;
        }
    }

    private String getUserNotificationsIDData() {
        return pref.getString(KEY_USER_NOTIF_ID, "NA");
    }

    /**
     * Stores {"<user>":{"ID":ID}} the same way as the other per-user maps; it is only called from
     * getUserNotifID when a new id is assigned.
     */
    private void setUserNotifID(String user, int ID) {
        JsonNodeFactory jsonNodeFactory = JsonNodeFactory.instance;
        ObjectNode data = jsonNodeFactory.objectNode();
        ObjectNode rootData = jsonNodeFactory.objectNode();

        String userID = getUserNotificationsIDData();
        if (!userID.equalsIgnoreCase("NA")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                rootData = (ObjectNode) mapper.readTree(userID);
                data.put("ID", ID);
                rootData.set(user, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            data.put("ID", ID);
            rootData.set(user, data);
        }

        try {
            Log.e("SET User JSON ID", rootData.toString());

            editor.putString(KEY_USER_NOTIF_ID, rootData.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the user's stored id, or assigns one by raising the global counter from
     * getNotificationID. For example, with the counter at 5, a new user gets 6, and both the
     * counter and that user's entry become 6. A parse failure returns 0 and stores nothing.
     */
    public int getUserNotifID(String user) {
        String userID = getUserNotificationsIDData();
        Log.e("PREFS USER ID", userID);
        ObjectMapper mapper;
        ObjectNode data = JsonNodeFactory.instance.objectNode();
        if (!userID.equalsIgnoreCase("NA")) {
            mapper = new ObjectMapper();
            try {
                data = (ObjectNode) mapper.readTree(userID);
                Log.e("USER JSON get ID", data.toString());
                if (data.has(user)) {
                    Log.e("GET USER ID", "1 - " + data.get(user).get("ID").asInt());
                    return data.get(user).get("ID").asInt();
                } else {
                    Log.e("GET USER ID", "2");
                    int count;
                    // When the counter equals 999999991, it restarts at 0 and the new user gets 0.
                    if (getNotificationID() == 999999991) {
                        setNotificationID(0);
                        setUserNotifID(user, 0);
                        count = 0;
                    } else {
                        count = getNotificationID() + 1;
                        setNotificationID(count);
                        setUserNotifID(user, count);
                    }

                    return count;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("GET USER ID", "3");
                return 0;
            }
        } else {
            // With no map stored yet, the first user is given an id the same way as an unknown
            // user in an existing map.
            int count;
            Log.e("GET USER ID", "4");
            if (getNotificationID() == 999999991) {
                setNotificationID(0);
                setUserNotifID(user, 0);
                count = 0;
            } else {
                count = getNotificationID() + 1;
                setNotificationID(count);
                setUserNotifID(user, count);
            }

            return count;
        }
    }

    public void setSelectedPrinter(String data){
        editor.putString(KEY_SELECTED_PRINTER, data);
        editor.commit();
    }

    // Getter
    public String getSelectedPrinter(){
        // "NA" is returned when no printer has been stored.
        return pref.getString(KEY_SELECTED_PRINTER, "NA");
    }

    public void setCurrentChatUser(String data){
        editor.putString(KEY_CHAT_USER, data);
        editor.commit();
    }

    public String getCurrentChatUser(){
        // Returns an empty string when no chat user has been stored.
        return pref.getString(KEY_CHAT_USER, "");
    }

    // Stores whether the close button was clicked.
    public void setCloseButtonClicked(boolean closed) {
        editor.putBoolean(KEY_CLOSE_BUTTON_CALLED, closed);
        editor.commit();
    }

    public boolean isCloseButtonClicked() {
        return pref.getBoolean(KEY_CLOSE_BUTTON_CALLED, false);
    }
}
