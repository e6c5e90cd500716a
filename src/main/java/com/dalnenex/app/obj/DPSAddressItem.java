package com.dalnenex.app.obj;

import java.io.Serializable;

/**
 * One cached address row of tblAddress. The address line is kept as the name.
 */
public class DPSAddressItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID = "";
	private String name = "";
	private String city = "";
	private String state = "";
	private String zip = "";

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
