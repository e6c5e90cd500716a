/*
 * Holds a parking-enforcement report on top of DPSReportItem: tow company details, a disposition
 * ID, internal and other IDs, and a list of violations. toJson writes the tow fields under
 * tow-prefixed keys and the violations as one brace-wrapped id:name string. Attachments are
 * written as a comma-joined string and vehicles as an array of JSON text.
 */
package com.dalnenex.app.obj;

import com.dalnenex.app.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPSParkingItem extends DPSReportItem{
	
	private static final long serialVersionUID = 1L;

	private String account = "";
	private String dispositionID = "";
	private String towCompany = "";
	private String towPhone = "";
	private String lineToClear = "";
	private String operator = "";
	private String agency = "";
	private String internalID = "";
	private String otherID = "";
	/**
	 * Set up empty in the constructor. toJson reads this field directly, so only getViolations
	 * guards against null.
	 */
	private ArrayList<DPSCategoryItem> violations;
	
	public DPSParkingItem() {
		super();
		violations = new ArrayList<DPSCategoryItem>();
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}

	public String getDispositionID() {
		return dispositionID;
	}

	public void setDispositionID(String dispositionID) {
		this.dispositionID = dispositionID;
	}

	public String getTowCompany() {
		return towCompany;
	}

	public void setTowCompany(String towCompany) {
		this.towCompany = towCompany;
	}

	public String getTowPhone() {
		return towPhone;
	}

	public void setTowPhone(String towPhone) {
		this.towPhone = towPhone;
	}

	public String getLineToClear() {
		return lineToClear;
	}

	public void setLineToClear(String lineToClear) {
		this.lineToClear = lineToClear;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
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
	
	/**
	 * Recreates an empty list whenever the field is null. Callers of this getter therefore never
	 * get null, but toJson bypasses the getter.
	 */
	public ArrayList<DPSCategoryItem> getViolations(){
		if(violations == null){
			violations = new ArrayList<DPSCategoryItem>();
		}
		return violations;
	}
	
	public void setViolations(ArrayList<DPSCategoryItem> violations){
		this.violations = violations;
	}
	
	public JSONObject toJson(){
		JSONObject obj = new JSONObject();
		try{
			obj.put("account", account);
			obj.put("reportDate", Utils.formatDateMMDDYYYY(getReportDate()));
			obj.put("lat", getLat());
			obj.put("lon", getLon());
			obj.put("notes", getNotes().trim());
			obj.put("cid", getCid());
			// Key names differ from the fields: agency goes out as towAgency, lineToClear as
			// towDirectLine, towCompany as towName and operator as towOperator.
			obj.put("towAgency", getAgency());
			obj.put("towDirectLine", getLineToClear());
			obj.put("towName", getTowCompany());
			obj.put("towOperator", getOperator());
			obj.put("towPhone", getTowPhone());
			obj.put("internalId", getInternalID());
			obj.put("otherId", getOtherID());
			// The disposition ID is sent under the key "disposition".
			obj.put("disposition", getDispositionID());

			// Builds a single string, not a JSON object. For example, violations (12, Expired) and
			// (14, Blocked) give "{12:Expired,14:Blocked}", with no quotes around IDs or names.
			// The key is left out when there are no violations.
			if(!violations.isEmpty()){
				String violation = "";
				Iterator<DPSCategoryItem> violationInfo = violations.iterator();
				while(violationInfo.hasNext()){
					DPSCategoryItem item = violationInfo.next();
					if(violation == ""){
						violation = item.getID() + ":" + item.getName();
					}
					else{
						violation += ","+item.getID() + ":" + item.getName();	
					}	
				}
				violation = "{" + violation + "}";
				obj.put("violations", violation);
			}

			// Attachment image paths are joined with commas. The key is always written, as an
			// empty string when there are no images.
			if(!getImageForReport().isEmpty()){		
				String img = "";
				Iterator<DPSAttachFileItem> imagesInfo = getImageForReport().iterator();
				while(imagesInfo.hasNext()){
					DPSAttachFileItem file = imagesInfo.next();
					if(img == ""){
						img = file.getImagePath();
					}
					else{
						img += "," + file.getImagePath();	
					}	
				}
				obj.put("attachments", img);
			}
			else{
				obj.put("attachments", "");
			}
			
			// Vehicles are written only when present, each as its JSON text stored as a string.
			JSONArray vehicleArr = new JSONArray();
			if(!getVehicles().isEmpty()){
				for(DPSVehiclesItem item : getVehicles()){
					vehicleArr.put(item.toJson().toString());
				}
				obj.put("vehicles", vehicleArr);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
