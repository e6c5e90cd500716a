/*
 * Holds an incident report on top of DPSReportItem: account, location, report time, a
 * classification ID and a list of additional categories. toJson flattens it into one JSONObject.
 * It spreads each additional category out as its own top-level flag key and writes attachments as
 * one comma-joined string. Individuals and vehicles are written as arrays of JSON text.
 */
package com.dalnenex.app.obj;

import com.dalnenex.app.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPSIncidentItem extends DPSReportItem {

	private static final long serialVersionUID = 1L;

	private String account = "";
	/**
	 * Sent under the key "classification".
	 */
	private String classSificationID = "";
	private String location = "";
	private String reportTime = "";
	/**
	 * Set up empty in the constructor so toJson can call isEmpty on it. Passing null to
	 * setAdditionals would make toJson throw NullPointerException.
	 */
	private ArrayList<DPSCategoryItem> additionals;

	public DPSIncidentItem() {
		super();
		additionals = new ArrayList<DPSCategoryItem>();
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getClassSificationID() {
		return classSificationID;
	}

	public void setClassSificationID(String classSificationID) {
		this.classSificationID = classSificationID;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getReportTime() {
		return reportTime;
	}

	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}

	public ArrayList<DPSCategoryItem> getAdditionals() {
		return additionals;
	}

	public void setAdditionals(ArrayList<DPSCategoryItem> additionals) {
		this.additionals = additionals;
	}
	
	public JSONObject toJson(){
		JSONObject obj = new JSONObject();
		try{
			obj.put("account", account);
			obj.put("reportDate", Utils.formatDateMMDDYYYY(getReportDate()));
			obj.put("notes", getNotes().trim());
			obj.put("lon", getLon());
			obj.put("lat", getLat());
			obj.put("cid", getCid());
			obj.put("location", location);
			obj.put("reportTime", reportTime);
			obj.put("classification", classSificationID);
			
			// Each additional category becomes a flag key named by its ID with the value "1". For
			// example, IDs 7 and 9 give "7":"1" and "9":"1". Duplicate IDs collapse into one key,
			// and an ID equal to a fixed key such as notes replaces that key's value.
			if(!additionals.isEmpty()){
				for (DPSCategoryItem item : additionals) {
					obj.put(item.getID(), "1");	
				}
			}
			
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
			
			// Unlike DPSFIItem, individuals is always written here, as an empty array when there
			// are none. Each element is the individual's JSON text stored as a string.
			JSONArray indiArr = new JSONArray();
			if(!getIndividuals().isEmpty()){
				for(DPSIndividualItem item : getIndividuals()){
					indiArr.put(item.toJson().toString());
				}
				
			}
			obj.put("individuals", indiArr);
			
			// Vehicles, in contrast, are written only when at least one exists, again as JSON text
			// per element.
			JSONArray  vehicleArr = new JSONArray();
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
