/*
 * Builds one log entry for upload. The constructor fixes the CID, the user and the creation time,
 * the setters fill in action, connection, signal, location and content, and getJSONObject packs
 * everything under upper-case keys.
 */
package com.dalnenex.app.obj;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ItemLogReport {
    private final String cid;
    private final String username;
    private final String createdDate;
    private String action = "";
    private String connectType = "";
    private String rssi = "";
    private String locationX = "";
    private String locationY = "";
    private String content = "";

    public ItemLogReport(String cid, String username) {
        this.cid = cid;
        this.username = username;
        // The timestamp is taken once, in device local time, with the US locale so the digits stay
        // ASCII, in a 24-hour format.
        this.createdDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public void setRSSI(String rssi) {
        this.rssi = rssi;
    }

    public void setLocationX(String locationX) {
        this.locationX = locationX;
    }

    public void setLocationY(String locationY) {
        this.locationY = locationY;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Each call builds a fresh object, but CREATEDDATE is always the construction time, not the
     * call time.
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("CREATEDDATE", createdDate);
            json.put("USER", username);
            json.put("CID", cid);
            json.put("ACTION", action);
            // X and Y are joined as "x,y", e.g. "12.5" and "40.1" give "12.5,40.1"; an empty X
            // yields "" even if Y was set.
            json.put("LOCATION", locationX.isEmpty() ? "" : locationX + "," + locationY);
            json.put("CONNECTTYPE", connectType);
            json.put("RSSI", rssi);
            json.put("CONTENT", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
