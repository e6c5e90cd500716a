package com.dalnenex.app.obj;

import java.io.Serializable;

/**
 * One entry of a cached category list (tblCategory) or of a report's category picks
 * (tblCategoryReport). The two-argument constructor leaves type as "".
 */
public class DPSCategoryItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID = "";
	private String name = "";
	private String type = "";

	public DPSCategoryItem() {
	}

	public DPSCategoryItem(String ID, String name) {
		this.ID = ID;
		this.name = name;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
