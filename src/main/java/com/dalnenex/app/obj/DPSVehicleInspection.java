/*
 * Holds the answers of one vehicle inspection report as strings, plus a list of inspection
 * categories, and turns them into a JSON object for sending. Setters fill the fields. toJson then
 * reads them together with notes, image attachments, individuals and vehicles taken through
 * inherited getters. No field is checked or converted, so values go out exactly as set.
 */
package com.dalnenex.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPSVehicleInspection extends DPSReportItem {
	private static final long serialVersionUID = 1L;
	/**
	 * Each string field starts empty rather than null, so a field that was never set still appears
	 * in the JSON with an empty value.
	 */
	private String account="";
	private String driveAbility="";
	private String priorDriver="";
	private String urgentMaintenance="";
	private String mileAgeStart="";
	private String mileAgeEnd="";
	private String vehicleNumber="";
	/**
	 * Entries become ID-to-name pairs under vehInspectionItems. The getter and setter share the
	 * list itself, so changes made through either show up in the next toJson.
	 */
	private ArrayList<DPSCategoryItem> inspections= new ArrayList<DPSCategoryItem>();
	
	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getDriveAbility() {
		return driveAbility;
	}

	public void setDriveAbility(String driveAbility) {
		this.driveAbility = driveAbility;
	}

	public String getPriorDriver() {
		return priorDriver;
	}

	public void setPriorDriver(String priorDriver) {
		this.priorDriver = priorDriver;
	}

	public String getUrgentMaintenance() {
		return urgentMaintenance;
	}

	public void setUrgentMaintenance(String urgentMaintenance) {
		this.urgentMaintenance = urgentMaintenance;
	}

	public String getMileAgeStart() {
		return mileAgeStart;
	}

	public void setMileAgeStart(String mileAgeStart) {
		this.mileAgeStart = mileAgeStart;
	}

	public String getMileAgeEnd() {
		return mileAgeEnd;
	}

	public void setMileAgeEnd(String mileAgeEnd) {
		this.mileAgeEnd = mileAgeEnd;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public ArrayList<DPSCategoryItem> getInspections() {
		return inspections;
	}

	public void setInspections(ArrayList<DPSCategoryItem> inspections) {
		this.inspections = inspections;
	}
	
	
	/**
	 * If a put throws JSONException or IllegalArgumentException, the stack trace is printed and
	 * the partly filled object is returned, so every key after the failing one is missing.
	 */
	public JSONObject toJson() {
		JSONObject retval = new JSONObject();
		try {
			retval.put("account", this.account);
			// Notes are trimmed of surrounding whitespace, while the mileage and other text fields
			// go untrimmed.
			retval.put("notes", this.getNotes().trim());
			
			retval.put("vehicleNumber", this.vehicleNumber);
			retval.put("milesStart", this.mileAgeStart);
			retval.put("milesEnd", this.mileAgeEnd);
			
			retval.put("urgent", this.urgentMaintenance);
			retval.put("priorDriver", this.priorDriver);
			retval.put("driveability", this.driveAbility);
			
			// With images, this key holds an array of their paths; without any, it holds an empty
			// string, so readers must accept either type.
			if(!this.getImageForReport().isEmpty()) {
			    JSONArray Items = new JSONArray();
			    for( DPSAttachFileItem p :this.getImageForReport()) {
                    Items.put(p.getImagePath());
                }
                retval.put("attachments", Items);
			} else {
                retval.put("attachments", "");
            }

			
			// When the list is empty the key is left out. Items sharing an ID collapse into one
			// entry, with the later name replacing the earlier one.
			if(!this.inspections.isEmpty()) {
				// sent as an object mapping each inspection ID to its name
				JSONObject inspectionsObj = new JSONObject();
				for(DPSCategoryItem insitem : this.inspections) {
					inspectionsObj.put(insitem.getID(), insitem.getName());
				}
				retval.put("vehInspectionItems", inspectionsObj);
			}


            // Individuals and vehicles are always written, as possibly empty arrays. Each element
            // is a nested object's JSON turned into a string rather than a nested object, so the
            // receiver must parse each element a second time.
            JSONArray indiArr = new JSONArray();
            if(!this.getIndividuals().isEmpty()) {
                for(DPSIndividualItem indiitem : this.getIndividuals()) {
                    indiArr.put(indiitem.toJson().toString());
                }
            }
            retval.put("individuals", indiArr);


                JSONArray vehArr = new JSONArray();
                if(!this.getVehicles().isEmpty()) {
                    for(DPSVehiclesItem vehItem : this.getVehicles()){
                        vehArr.put(vehItem.toJson().toString());
                    }
                }


                retval.put("vehicles",vehArr);

			
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException ie) {
			ie.printStackTrace();
		}
		return retval;
	}
}
