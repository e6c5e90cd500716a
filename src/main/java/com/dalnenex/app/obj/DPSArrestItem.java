/*
 * Holds the data of one arrest report and turns it into the JSON object sent for it. Setters fill
 * the text fields and eight check flags, and toJson then adds notes, location, cid, attachments,
 * individuals and vehicles read from the DPSReportItem base. Flags go out as "1" or "0" strings,
 * and each individual and vehicle is embedded as its own JSON text.
 */
package com.dalnenex.app.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPSArrestItem extends DPSReportItem {

    private static final long serialVersionUID = 1L;

    private String account = "";
    private String gang = "";
    private String warrant = "";
    private String alias = "";
    private String agency = "";
    private String court = "";
    private String caseNumber = "";
    /**
     * The boxed flags start false. toJson unboxes each one, so setting a flag to null makes toJson
     * throw a NullPointerException, which its catch blocks do not cover.
     */
    private Boolean chkCitizen = false,
            chkOther = false,
            chkProperty = false,
            chkMisdemeanor = false,
            chkLaw = false,
            chkFelony = false,
            chkCivil = false,
            chkSecurity = false;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getWarrant() {
        return warrant;
    }

    public void setWarrant(String warrant) {
        this.warrant = warrant;
    }

    public Boolean getChkCitizen() {
        return chkCitizen;
    }

    public void setChkCitizen(Boolean chkCitizen) {
        this.chkCitizen = chkCitizen;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Boolean getChkMisdemeanor() {
        return chkMisdemeanor;
    }

    public void setChkMisdemeanor(Boolean chkMisdemeanor) {
        this.chkMisdemeanor = chkMisdemeanor;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getCourt() {
        return court;
    }

    public void setCourt(String court) {
        this.court = court;
    }

    public Boolean getChkOther() {
        return chkOther;
    }

    public void setChkOther(Boolean chkOther) {
        this.chkOther = chkOther;
    }

    public Boolean getChkProperty() {
        return chkProperty;
    }

    public void setChkProperty(Boolean chkProperty) {
        this.chkProperty = chkProperty;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public Boolean getChkLaw() {
        return chkLaw;
    }

    public void setChkLaw(Boolean chkLaw) {
        this.chkLaw = chkLaw;
    }

    public Boolean getChkFelony() {
        return chkFelony;
    }

    public void setChkFelony(Boolean chkFelony) {
        this.chkFelony = chkFelony;
    }

    public Boolean getChkCivil() {
        return chkCivil;
    }

    public void setChkCivil(Boolean chkCivil) {
        this.chkCivil = chkCivil;
    }

    public Boolean getChkSecurity() {
        return chkSecurity;
    }

    public void setChkSecurity(Boolean chkSecurity) {
        this.chkSecurity = chkSecurity;
    }

    public String getGang() {
        return gang;
    }

    public void setGang(String gang) {
        this.gang = gang;
    }

    /**
     * Builds a new object on each call. A JSONException or IllegalArgumentException is printed,
     * and the keys put before it stay in the returned object. Unlike the activity report, no
     * report date or version key is written here.
     */
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            json.put("account", account);
            json.put("gang", gang);
            json.put("alias", alias);
            json.put("warrant", warrant);
            // The case number goes out under the all-lowercase key casenumber.
            json.put("casenumber", caseNumber);
            json.put("court", court);
            json.put("agency", agency);
            // Each flag is sent as the string "1" for true and "0" for false, not as a JSON
            // boolean.
            json.put("chkCitizen", (chkCitizen ? "1" : "0"));
            json.put("chkSecurity", (chkSecurity ? "1" : "0"));
            json.put("chkCivil", (chkCivil ? "1" : "0"));
            json.put("chkFelony", (chkFelony ? "1" : "0"));
            json.put("chkLaw", (chkLaw ? "1" : "0"));
            json.put("chkOther", (chkOther ? "1" : "0"));
            json.put("chkMisdemeanor", (chkMisdemeanor ? "1" : "0"));
            json.put("chkProperty", (chkProperty ? "1" : "0"));
            // Notes are trimmed before sending, so leading and trailing spaces never reach the
            // JSON. getNotes must not return null here.
            json.put("notes", getNotes().trim());
            json.put("lon", getLon());
            json.put("lat", getLat());
            json.put("cid", getCid());

            // Image paths are joined with commas in list order, so a.jpg and b.jpg give
            // "a.jpg,b.jpg". With no images the key holds an empty string.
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

          // Each individual's toJson result is added as a string, so the array holds JSON text
          // such as ["{...}"] rather than nested objects. With no individuals an empty array is
          // still sent.
          JSONArray array = new JSONArray();
            if (!getIndividuals().isEmpty()) {

                for (DPSIndividualItem item : getIndividuals()) {
                    array.put(item.toJson().toString());
                }
            }

            json.put("individuals", array);


            // Vehicles are packed the same way, one JSON text string per vehicle, and the key is
            // sent even when the list is empty.
            JSONArray array2 = new JSONArray();
            if (!getVehicles().isEmpty()) {

                for (DPSVehiclesItem item : getVehicles()) {
                    array2.put(item.toJson().toString());
                }
            }

            json.put("vehicles", array2);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return json;
    }

}
