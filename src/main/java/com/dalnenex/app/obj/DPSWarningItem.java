/*
 * Holds one warning or violation report (account, IDs, guest, fine details, two checkbox flags and
 * a list of violated codes) and turns it into JSON. toJson writes the flags as "1" or "0" and
 * packs attachments and violations into single comma-separated strings rather than JSON arrays.
 * The fine amount stays text throughout.
 */
package com.dalnenex.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPSWarningItem extends DPSReportItem{
	private static final long serialVersionUID = 1L;
	private String account="";
	private String internalID="";
	private String otherID="";
	private boolean chkViolator=false;
	private String guestViolator="";
	private boolean chkWarnedViolator=false;
	private String finePayee="";
	/**
	 * Kept as text and sent unchanged as fineAmount, with no number parsing anywhere in this
	 * class.
	 */
	private String FineAmount="";
	
	private ArrayList<DPSCategoryItem> codeViolations= new ArrayList<DPSCategoryItem>();
	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getInternalID() {
		return internalID;
	}

	public void setInternalID(String internalID) {
		this.internalID = internalID;
	}

	public String getOtherID() {
		return otherID;
	}

	public void setOtherID(String otherID) {
		this.otherID = otherID;
	}

	public boolean isChkViolator() {
		return chkViolator;
	}

	public void setChkViolator(boolean chkViolator) {
		this.chkViolator = chkViolator;
	}

	public String getGuestViolator() {
		return guestViolator;
	}

	public void setGuestViolator(String guestViolator) {
		this.guestViolator = guestViolator;
	}

	public boolean isChkWarnedViolator() {
		return chkWarnedViolator;
	}

	public void setChkWarnedViolator(boolean chkWarnedViolator) {
		this.chkWarnedViolator = chkWarnedViolator;
	}

	public String getFinePayee() {
		return finePayee;
	}

	public void setFinePayee(String finePayee) {
		this.finePayee = finePayee;
	}

	public String getFineAmount() {
		return FineAmount;
	}

	public void setFineAmount(String fineAmount) {
		FineAmount = fineAmount;
	}
	
	
	public ArrayList<DPSCategoryItem> getCodeViolations() {
		return codeViolations;
	}

	public void setCodeViolations(ArrayList<DPSCategoryItem> codeViolations) {
		this.codeViolations = codeViolations;
	}

	/**
	 * A failed put prints its trace, and the object built so far is returned without the keys that
	 * follow it.
	 */
	public JSONObject toJson() {
		JSONObject retval = new JSONObject();
		try {
			retval.put("account", this.account);
			retval.put("guestOf", this.guestViolator);
			// chkNoReturn comes from chkWarnedViolator, and chkIsResident below comes from
			// chkViolator; true gives "1" and false gives "0".
			retval.put("chkNoReturn", (this.chkWarnedViolator) ? "1" : "0");
			
			
			retval.put("internalId", this.internalID);
			retval.put("otherId", this.otherID);
			retval.put("fineAmount", this.FineAmount);
			retval.put("finePayee", this.finePayee);
			
			retval.put("chkIsResident", ((this.chkViolator) ? "1" : "0"));
			// Notes go untrimmed here.
			retval.put("notes", this.getNotes());
			
			if(!this.getImageForReport().isEmpty()) {
			    String attachmentlist="";
			    for( DPSAttachFileItem p :this.getImageForReport()) {
			        // The first path is added bare and each later one after a comma, so paths
			        // a.jpg and b.jpg give "a.jpg,b.jpg".
			        attachmentlist+=(attachmentlist=="") ?p.getImagePath():"," + p.getImagePath();
                }

			    retval.put("attachments", attachmentlist);
			} else {
                retval.put("attachments", "");
            }
			
			// Violations go out as one string, not a JSON object: IDs 4 and 9 named Noise and
			// Parking give "{4:Noise,9:Parking}". With no violations the key is left out.
			if(!this.codeViolations.isEmpty()) {
                // sent as "{ID:name,ID:name,...}"
                String violationData="";
                for( DPSCategoryItem v :this.codeViolations) {
                    violationData +=(violationData=="") ?(v.getID()+":"+v.getName()):","+(v.getID()+":"+v.getName());
                }
                retval.put("violations", "{"+violationData+"}");
            }


			// Individuals are written only when there is at least one, each as its JSON text; with
			// none, the key is absent.
			JSONArray indiArr = new JSONArray();
			if(!this.getIndividuals().isEmpty()) {
                for(DPSIndividualItem indiitem : this.getIndividuals()) {
                    indiArr.put(indiitem.toJson().toString());
                }
                retval.put("individuals", indiArr);
            }

			
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException ie) {
			ie.printStackTrace();
		}
		return retval;
		
	}
	
}
