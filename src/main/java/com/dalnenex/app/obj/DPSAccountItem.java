/*
 * Holds an account's identifier, district, name and coordinates as text, with no parsing or
 * checks; values arrive only through the setters.
 */
package com.dalnenex.app.obj;

import java.io.Serializable;

/**
 * One cached account row of tblAccount. Loader only fills it.
 */
public class DPSAccountItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields start empty, so an unset one reads as "" rather than null.
	 */
	private String ID = "";
	private String districtID = "";
	private String name = "";
	private String lon = "";
	private String lat = "";

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setDistrictID(String districtID) {
		this.districtID = districtID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
}
