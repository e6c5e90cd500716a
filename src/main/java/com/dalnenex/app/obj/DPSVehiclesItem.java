/*
 * Holds one vehicle's make, model, colour, expiry, plate and state as text, plus its report link,
 * a last-updated Date and an edit flag; toJson exports only the six descriptive text fields.
 */
package com.dalnenex.app.obj;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One vehicle attached to a report (tblVehicle). ID 0 means not stored yet. The edit flag is
 * screen state only and is not stored.
 */
public class DPSVehiclesItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ints are 0 until set, and reportID links the vehicle to its report.
	 */
	private int ID, reportID;
	private String reportType = "",
			make = "",
			model = "",
			color = "",
			expires = "",
			plate = "",
			state = "";
	/**
	 * This is the only field with no default, so it is null until setLastUpdated is called; the
	 * getter returns the same mutable Date, so changing it changes this item.
	 */
	private Date lastUpdated;
	private boolean edit = false;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public int getReportID() {
		return reportID;
	}

	public void setReportID(int reportID) {
		this.reportID = reportID;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getExpires() {
		return expires;
	}

	/**
	 * expires is kept as entered text; no date format is checked.
	 */
	public void setExpires(String expires) {
		this.expires = expires;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	/**
	 * Keys follow the field names.
	 */
	public JSONObject toJson() {
		// ID, reportID, reportType, lastUpdated and edit are omitted, so the JSON has at most six
		// keys.
		JSONObject obj = new JSONObject();
		try {
			obj.put("make", make);
			obj.put("model", model);
			obj.put("color", color);
			obj.put("expires", expires);
			obj.put("plate", plate);
			obj.put("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
