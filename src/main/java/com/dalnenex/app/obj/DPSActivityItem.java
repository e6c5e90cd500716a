/*
 * Holds the data of one activity report and turns it into the JSON object sent for it. The
 * constructor stamps the report version, setters fill the shift, activity and list fields, and
 * toJson reads them together with location, cid, report date and attached images from the
 * DPSReportItem base. Lists go out as flat strings: attachment paths joined by commas, and
 * observations and contacts as braced id:name pairs.
 */
package com.dalnenex.app.obj;

import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPSActivityItem extends DPSReportItem {

    private static final long serialVersionUID = 1L;

    /**
     * The text fields start as empty strings, so toJson sends "" for any field never set; a null
     * passed to a setter makes org.json leave that key out instead.
     */
    private String account = "";
    private String startShift = "";
    private String endShift = "";
    private String activity = "";
    private String activityDate = "";
    private String activityTime = "";
    private String dutiesPerform = "";
    /**
     * Kept beside dutiesPerform; setting one of the two never updates the other.
     */
    private ArrayList<DPSActivityItemDuty> activityDuties = new ArrayList<>();
    /**
     * toJson calls isEmpty on these lists, so setting either to null makes toJson throw a
     * NullPointerException, which its catch blocks do not cover.
     */
    private ArrayList<DPSCategoryItem> observations = new ArrayList<>();
    private ArrayList<DPSCategoryItem> contacts = new ArrayList<>();

    /**
     * The version is set at construction, so getReportVersion and the "version" key in toJson
     * carry the activity version unless setReportVersion is called later.
     */
    public DPSActivityItem() {
        setReportVersion(Globals.ReportVersion.ACTIVITY.getVersion());
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getStartShift() {
        return startShift;
    }

    public void setStartShift(String startShift) {
        this.startShift = startShift;
    }

    public String getEndShift() {
        return endShift;
    }

    public void setEndShift(String endShift) {
        this.endShift = endShift;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(String activityDate) {
        this.activityDate = activityDate;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public ArrayList<DPSCategoryItem> getObservations() {
        return observations;
    }

    public void setObservations(ArrayList<DPSCategoryItem> observations) {
        this.observations = observations;
    }

    public ArrayList<DPSCategoryItem> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<DPSCategoryItem> contacts) {
        this.contacts = contacts;
    }

    /**
     * This should hold a JSON array text such as "[...]", which toJson sends as an array. Other
     * text, the default "" included, is sent as it is.
     */
    public String getDutiesPerform() {
        return dutiesPerform;
    }

    public void setDutiesPerform(String dutiesPerform) {
        this.dutiesPerform = dutiesPerform;
    }

    public ArrayList<DPSActivityItemDuty> getActivityDuties() {
        return activityDuties;
    }

    public void setActivityDuties(ArrayList<DPSActivityItemDuty> activityDuties) {
        this.activityDuties = activityDuties;
    }


    /**
     * Builds a new JSONObject on each call. A JSONException or IllegalArgumentException is printed
     * and stops the filling, and the object is returned with only the keys put up to then.
     */
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            json.put("account", account);
            // The base report date is sent after formatting by Utils.formatDateMMDDYYYY, not as it
            // is stored.
            json.put("reportDate", Utils.formatDateMMDDYYYY(getReportDate()));
            json.put("version", getReportVersion());
            json.put("activity", activity);
            json.put("activityDate", activityDate);
            json.put("activityTime", activityTime);
            // Duties are sent from the parsed dutiesPerform text, not from the activityDuties
            // list. Text that is no JSON array goes as it is, so the keys after it are still sent.
            try {
                json.put("activityDuties", new JSONArray(getDutiesPerform()));
            } catch (JSONException e) {
                json.put("activityDuties", getDutiesPerform());
            }
            json.put("lon", getLon());
            json.put("lat", getLat());
            json.put("cid", getCid());
            // The shift fields go out under the keys shiftStart and shiftEnd, not under their
            // field names.
            json.put("shiftStart", startShift);
            json.put("shiftEnd", endShift);

            // With images, their paths are joined in list order, the first one without a leading
            // comma: paths a.jpg and b.jpg give "a.jpg,b.jpg". With none, the key is still sent as
            // an empty string.
            if (!getImageForReport().isEmpty()) {

                String strPath = "";

                for (DPSAttachFileItem item : getImageForReport()) {
                    if (strPath == "") {
                        strPath = item.getImagePath();
                    } else {
                        strPath = strPath + "," + item.getImagePath();
                    }
                }

                json.put("attachments", strPath);

            } else {
                json.put("attachments", "");
            }


            // Observations are sent only when there are some, as one string of id:name pairs in
            // braces: ids 3 and 5 named Door and Gate give "{3:Door,5:Gate}". This is plain text,
            // not a nested JSON object, and an empty list leaves the key out.
            if (!observations.isEmpty()) {

                String strObservation = "";
                for (DPSCategoryItem item : observations) {
                    if (strObservation == "") {
                        strObservation = item.getID() + ":" + item.getName();
                    } else {
                        strObservation = strObservation + "," + item.getID() + ":" + item.getName();
                    }
                }

                json.put("observations", "{" + strObservation + "}");
            }


            // Contacts use the same format and the same rule as observations, so with no contacts
            // the key is absent, unlike attachments, which are sent even when empty.
            if (!contacts.isEmpty()) {

                String strContact = "";
                for (DPSCategoryItem item : contacts) {
                    if (strContact == "") {
                        strContact = item.getID() + ":" + item.getName();
                    } else {
                        strContact = strContact + "," + item.getID() + ":" + item.getName();
                    }
                }

                json.put("contacts", "{" + strContact + "}");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return json;
    }

}
