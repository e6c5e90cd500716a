/*
 * Holds an officer ID, a CID and a status as plain strings, with no checks on any of them.
 */
package com.dalnenex.app.obj;

public class Officer {
	/**
	 * The fields are package-private, so classes in this package can read them directly. Status
	 * stays null after the two-argument constructor, and all three fields stay null after the
	 * empty one.
	 */
	String officerID;
	String CID;
	String status;

	public Officer(String officerID, String cID) {
		this.officerID = officerID;
		CID = cID;
	}
	
	public Officer(String officerID, String cID, String status) {
		this.officerID = officerID;
		CID = cID;
		this.status = status;
	}
	
	public Officer() {
	}


	public String getOfficerID() {
		return officerID;
	}

	public void setOfficerID(String officerID) {
		this.officerID = officerID;
	}

	public String getCID() {
		return CID;
	}

	public void setCID(String cID) {
		CID = cID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
