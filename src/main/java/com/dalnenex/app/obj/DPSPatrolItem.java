/*
 * Holds a patrol shift report on top of DPSReportItem: the shift start and end plus three category
 * lists for arrivals, observations and contacts. toJson flattens these into one JSONObject. Each
 * arrival becomes its own top-level id-to-name key. Observations and contacts are each packed into
 * one brace-wrapped id:name string. Attachments are written as a comma-joined string.
 */
package com.dalnenex.app.obj;

import com.dalnenex.app.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DPSPatrolItem extends DPSReportItem {

	private static final long serialVersionUID = 1L;

	private String account = "";
	private String startShift = "";
	private String endShift = "";
	/**
	 * All three lists are set up empty in the constructor. toJson calls isEmpty on each, so none
	 * of them may be set to null.
	 */
	private ArrayList<DPSCategoryItem> arrivals;
	private ArrayList<DPSCategoryItem> observations;
	private ArrayList<DPSCategoryItem> contacts;

	public DPSPatrolItem() {
		super();
		arrivals = new ArrayList<DPSCategoryItem>();
		observations = new ArrayList<DPSCategoryItem>();
		contacts = new ArrayList<DPSCategoryItem>();
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getStartShift() {
		return startShift;
	}

	public void setStartShift(String startShift) {
		this.startShift = startShift;
	}

	public String getEndShift() {
		return endShift;
	}

	public void setEndShift(String endShift) {
		this.endShift = endShift;
	}

	public ArrayList<DPSCategoryItem> getArrivals() {
		return arrivals;
	}

	public void setArrivals(ArrayList<DPSCategoryItem> arrivals) {
		this.arrivals = arrivals;
	}

	public ArrayList<DPSCategoryItem> getObservations() {
		return observations;
	}

	public void setObservations(ArrayList<DPSCategoryItem> observations) {
		this.observations = observations;
	}

	public ArrayList<DPSCategoryItem> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<DPSCategoryItem> contacts) {
		this.contacts = contacts;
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
			// The shift times go out under the keys shiftStart and shiftEnd.
			obj.put("shiftStart", startShift);
			obj.put("shiftEnd", endShift);
			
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
			
			// Each arrival becomes a top-level key named by its ID with its name as the value. An
			// ID matching a fixed key such as notes or lat would overwrite that value, and
			// duplicate IDs keep the last name.
			if(!arrivals.isEmpty()){
				for (DPSCategoryItem item : arrivals) {
					obj.put(item.getID(), item.getName());
				}
			}
			
			// Packs observations into one string. For example, (2, Lights) and (4, Gate) give
			// "{2:Lights,4:Gate}". The key is left out when there are none.
			if(!observations.isEmpty()){
				String observation = "";
				Iterator<DPSCategoryItem> observationItem = observations.iterator();
				while(observationItem.hasNext()){
					DPSCategoryItem item = observationItem.next();
					if(observation == ""){
						observation = item.getID() + ":" + item.getName();
					}
					else{
						observation += ","+item.getID() + ":" + item.getName();	
					}	
				}
				observation = "{" + observation + "}";
				obj.put("observations", observation);
			}
			
			// Contacts use the same unquoted "{id:name,...}" format and are likewise omitted when
			// empty.
			if(!contacts.isEmpty()){
				String contact = "";
				Iterator<DPSCategoryItem> contactItem = contacts.iterator();
				while(contactItem.hasNext()){
					DPSCategoryItem item = contactItem.next();
					if(contact == ""){
						contact = item.getID() + ":" + item.getName();
					}
					else{
						contact += ","+item.getID() + ":" + item.getName();	
					}	
				}
				contact = "{" + contact + "}";
				obj.put("contacts", contact);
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
