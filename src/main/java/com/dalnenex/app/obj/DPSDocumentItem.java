/*
 * Holds a document's id, name and title. The fields are public, so code can read or set them
 * directly as well as through the accessors, and each one starts null.
 */
package com.dalnenex.app.obj;

public class DPSDocumentItem {
	public String iddoc, namedoc, titledoc;

	public String getIddoc() {
		return iddoc;
	}

	public void setIddoc(String iddoc) {
		this.iddoc = iddoc;
	}

	public String getTitledoc() {
		return titledoc;
	}

	public void setTitledoc(String titledoc) {
		this.titledoc = titledoc;
	}

	public String getNamedoc() {
		return namedoc;
	}

	public void setNamedoc(String namedoc) {
		this.namedoc = namedoc;
	}

}
