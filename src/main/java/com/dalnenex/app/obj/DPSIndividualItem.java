/*
 * Carries one person's identity, contact, address and driver details as a serializable bean, and
 * toJson turns the descriptive fields into a JSON object. ID, reportID and reportType tie the
 * person to a stored report and stay out of that JSON.
 */
package com.dalnenex.app.obj;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One person attached to a report (tblIndividual). ID 0 means not stored yet. String fields start
 * empty so the stored columns and the JSON are never null.
 */
public class DPSIndividualItem implements Serializable {

	/**
	 * A fixed serial version means Java serialization does not derive one from the class shape, so
	 * adding fields still reads older data, with the new fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * reportID links the person to a report row and, like ID, is 0 until set.
	 */
	private int ID, reportID;
	private String reportType = "",
			type = "",
			firstName = "",
			middleName = "",
			lastName = "",
			mobilePhone = "",
			homePhone = "",
			workPhone = "",
			address = "",
			address2 = "",
			city = "",
			state = "",
			zip = "",
			dateOfBirth = "",
			gender = "",
			driver = "",
			driverState = "",
			email = "",
			company = "";

	public int getID() {
		return ID;
	}

	/**
	 * Setters store values unchanged, with no trimming or validation; a null passed in replaces
	 * the empty default.
	 */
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * dateOfBirth is plain text, and no date format is parsed or enforced here.
	 */
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getDriverState() {
		return driverState;
	}

	public void setDriverState(String driverState) {
		this.driverState = driverState;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Keys follow the field names.
	 */
	public JSONObject toJson() {
		// A new object is built on each call, so later edits to this item do not change a JSON
		// returned earlier.
		JSONObject obj = new JSONObject();
		try {
			// ID, reportID and reportType are left out, so the JSON holds at most 18 keys, type
			// through company.
			obj.put("type", type);
			obj.put("firstName", firstName);
			obj.put("middleName", middleName);
			obj.put("lastName", lastName);
			obj.put("mobilePhone", mobilePhone);
			obj.put("homePhone", homePhone);
			obj.put("workPhone", workPhone);
			obj.put("address", address);
			obj.put("address2", address2);
			obj.put("city", city);
			obj.put("state", state);
			obj.put("zip", zip);
			obj.put("dateOfBirth", dateOfBirth);
			obj.put("gender", gender);
			obj.put("driver", driver);
			obj.put("driverState", driverState);
			obj.put("email", email);
			obj.put("company", company);
		} catch (JSONException e) {
			// put throws only for a null key or a non-finite number, and neither can occur with
			// these literal keys and String values; the object is returned either way.
			e.printStackTrace();
		}
		return obj;
	}
}
