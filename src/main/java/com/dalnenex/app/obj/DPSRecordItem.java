package com.dalnenex.app.obj;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DPSRecordItem implements Serializable
{
    private int recordId;
    private Date recordDate;
    private String violations;
    private int rollingWindowViolation = 0;

    public DPSRecordItem()
    {

    }

    /**
     * A null argument also throws inside parseInt, so -1 covers both missing and malformed ids.
     */
    public void setRecordId(String recordIdText)
    {
        try
        {
            recordId = Integer.parseInt(recordIdText);
        }
        catch(Exception e)
        {
            // unparseable ids are marked as -1
            recordId = -1;
        }
    }

    public int getRecordId() {
        return recordId;
    }

    public void setDate(String recordDateText)
    {
        // Parsing is lenient. "2024-13-05" rolls over to 5 January 2025, and trailing text such as
        // " 10:00" is ignored.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try
        {
            recordDate = dateFormat.parse(recordDateText);
        }
        catch (ParseException e)
        {
            // On failure the record has no date, rather than an earlier one.
            e.printStackTrace();
            recordDate = null;
        }
    }

    public Date getDate()
    {
        return recordDate;
    }

    public void setViolations(String violationsText)
    {
        violations = violationsText;
    }

    public String getViolations() {
        return violations;
    }

    public void setRollingWindowViolation(String violationText)
    {
        try
        {
            // On failure the previous value stays; it starts at 0.
            rollingWindowViolation = Integer.parseInt(violationText);
        }
        catch (Exception e) {}
    }

    public int getRollingWindowViolation() {
        return rollingWindowViolation;
    }

    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("recordId", recordId+"");
            // A record with no date (never set, or its text failed to parse) is sent without the
            // date key. Date.toString() is not yyyy-MM-dd, so setDate cannot read this value back.
            obj.put("date", recordDate == null ? null : recordDate.toString());
            obj.put("violations", violations);
            obj.put("rollingWindowViolation", rollingWindowViolation+"");
        }
        catch (JSONException e) {}
        catch (IllegalArgumentException e) {
        e.printStackTrace();
    }

        return obj;
    }
}
