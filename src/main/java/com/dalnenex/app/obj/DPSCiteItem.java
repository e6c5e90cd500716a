/*
 * Holds citation settings and a list of records, taking text values through its setters and
 * writing them out as JSON. The flag setters turn "1" into true and any other text into false, and
 * the number setters parse integers. toJson writes the flags back as "1" or "0" and embeds each
 * record as JSON text.
 */
package com.dalnenex.app.obj;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPSCiteItem implements Serializable {

    private boolean canOfficerTow = false;
    private boolean isPlateSafe = false;
    private int rollingWindowDays = 0;
    private int maxCites = 0;
    private ArrayList<DPSRecordItem> records = new ArrayList<>();

    public ArrayList<DPSRecordItem> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<DPSRecordItem> records) {
        this.records = records;
    }

    /**
     * Only the exact text "1" gives true, so "true" or " 1" give false. A null argument throws a
     * NullPointerException.
     */
    public void setCanOfficerTow(String canTow) {
        this.canOfficerTow = canTow.equals("1");
    }

    public boolean getCanOfficerTow() {
        return this.canOfficerTow;
    }

    public void setIsPlateSafe(String isSafe) {
        this.isPlateSafe = isSafe.equals("1");
    }

    public boolean getIsPlateSafe() {
        return this.isPlateSafe;
    }

    /**
     * "14" sets 14. Text that Integer.parseInt rejects, such as "7.5" or null, is ignored.
     */
    public void setRollingWindowDays(String value) {
        try {
            this.rollingWindowDays = Integer.parseInt(value);
        } catch (Exception ex) {
            //failed to parse. Keep current value
        }
    }

    public int getRollingWindowDays() {
        return this.rollingWindowDays;
    }

    public void setMaxCites(String value) {
        try {
            this.maxCites = Integer.parseInt(value);
        } catch (Exception ex) {
            //failed to parse. Keep current value
        }
    }

    public int getMaxCites() {
        return this.maxCites;
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {
            // The tow flag goes out under the key canOfficeTow. rollingWindowDays is sent as a
            // string but maxCites as a number, so 30 and 5 appear as "30" and 5.
            json.put("canOfficeTow", toBool(this.canOfficerTow));
            json.put("isPlateSafe", toBool(this.isPlateSafe));
            json.put("rollingWindowDays", "" + this.rollingWindowDays);
            json.put("maxCites", this.maxCites);

            // Records are added as their toJson text, one string per record. An empty array is
            // sent when there are none.
            JSONArray array = new JSONArray();
            if (!getRecords().isEmpty()) {
                for (DPSRecordItem item : getRecords()) {
                    array.put(item.toJson().toString());
                }
            }

            json.put("records", array);
        } catch (JSONException e) {
            //ignore errors
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return json;
    }

    private String toBool(boolean value) {
        if (value) return "1";
        else return "0";
    }
}
