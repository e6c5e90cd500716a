/*
 * Holds a maintenance request on top of DPSReportItem: the chosen issues, one urgency picked from
 * the list Loader supplies, and four Boolean checkboxes for whom to notify. Issues exist in two
 * forms. One is a list of DPSCategoryItem. The other is a brace-delimited id:name text that
 * setIssueIds writes and setIssues(String) reads back into the list. toJson sends issues as a
 * nested JSON object built by getIssuesObj, urgency as a lowercased ID, and each checkbox as "1"
 * or "0".
 */
package com.dalnenex.app.obj;

import com.dalnenex.app.classes.Loader;
import com.dalnenex.app.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DPSMaintenanceItem extends DPSReportItem {
	
	private static final long serialVersionUID = 1L;

	private String account = "";
	/**
	 * Text form of issues. Only setIssueIds refreshes it, and getIssueIds calls that on every
	 * read.
	 */
	private String issueIds = "";
	private ArrayList<DPSCategoryItem> issues;
	private ArrayList<DPSCategoryItem> urgencies;
	/**
	 * Fallback urgency, returned by getUrgency only while the urgencies list is empty.
	 */
	private String urgency = "";
	/**
	 * These checkboxes are Boolean wrappers. toJson unboxes them, so a null passed to a setter
	 * would throw NullPointerException there.
	 */
	private Boolean chkMaintenance = false;
	private Boolean chkPropertyManager = false;
	private Boolean chkGasCompany = false;
	private Boolean chkElectric = false;
	
	public DPSMaintenanceItem() {
		super();
		issues = new ArrayList<DPSCategoryItem>();
		urgencies = new ArrayList<DPSCategoryItem>();
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	/**
	 * Rebuilds issueIds from the current issues list before returning it, so the text matches the
	 * list at the time of the call.
	 */
	public String getIssueIds() {
		setIssueIds(getIssues());
		return issueIds;
	}

	/**
	 * Maps each issue ID to its name. A later issue with the same ID replaces the earlier one. A
	 * failed put for one item is swallowed, so the remaining items are still added.
	 */
	public JSONObject getIssuesObj() {
		JSONObject objIssue = new JSONObject();
		for (DPSCategoryItem item : getIssues()) {
			try {
				objIssue.put(item.getID(), item.getName());
			} catch (Exception e) {
			}
		}
		return objIssue;
	}
	
	public void setIssues(ArrayList<DPSCategoryItem> issues) {
		this.issues = issues;
	}
	
	public ArrayList<DPSCategoryItem> getIssues(){
		return issues;
	}

	/**
	 * Writes object-style text by hand. For example, issues (3, Leak) and (5, Mold) give
	 * {"3":"Leak","5":"Mold"}, and an empty list gives {}. IDs and names are inserted exactly as
	 * they are, with no escaping.
	 */
	public void setIssueIds(ArrayList<DPSCategoryItem> list) {
		String issuesText = "{";
		for (int i = 0; i < list.size(); i++) {
			DPSCategoryItem obj = list.get(i);
			issuesText += "\"" + obj.getID() + "\":\"" + obj.getName() +"\"";
			
			// The comma goes only between entries, so the last entry has no trailing comma.
			if(i < list.size() - 1){
				issuesText += ",";
			}	
		}
		
		issuesText += "}";
		this.issueIds =  issuesText;
	}
	
	/**
	 * Reads the text that setIssueIds writes. It strips braces and quotes, turns the JSON text's
	 * escaped slash back into "/", then splits on commas and then on colons, so ids and names must
	 * not contain those characters. Anything after a second colon in an entry is dropped.
	 */
	public void setIssues(String listIssues){
		listIssues = listIssues.replace("{", "");
		listIssues = listIssues.replace("}", "");
		listIssues = listIssues.replace("\"", "");
		listIssues = listIssues.replace("\\/", "/");
		
		ArrayList<DPSCategoryItem> issues = new ArrayList<DPSCategoryItem>();
		String[] issuesArr = listIssues.split(",");
		
		for (String string : issuesArr) {
			String[] ids = string.split(":");
			// skip entries without an id:name pair, e.g. from an empty "{}"
			if (ids.length < 2) {
				continue;
			}
			DPSCategoryItem item = new DPSCategoryItem();
			item.setID(ids[0]);
			item.setName(ids[1]);
			issues.add(item);
		}
		setIssues(issues);
	}
	
	public ArrayList<DPSCategoryItem> getUrgencies(){
		return urgencies;
	}
	
	public void setUrgencies(ArrayList<DPSCategoryItem> urgencies){
		this.urgencies = urgencies;
	}

	/**
	 * Replaces urgencies with at most one item: the first entry in Loader.getUrgencies() whose ID
	 * equals the given text exactly, matching case. With no match the list becomes empty, and
	 * getUrgency then falls back to the stored urgency string.
	 */
	public void setUrgencies(String ids){
		ArrayList<DPSCategoryItem> urgencies = new ArrayList<DPSCategoryItem>();
		
		for (DPSCategoryItem item : Loader.getUrgencies()) {
			if(item.getID().equals(ids)){
				urgencies.add(item);
				break;
			}
		}
		setUrgencies(urgencies);
	}

	public String getUrgency() {
		// On each call, the first urgency's ID, lowercased, overwrites the stored urgency. For
		// example, ID "HIGH" gives "high".
		if (getUrgencies().size() > 0) {
			urgency = getUrgencies().get(0).getID().toLowerCase();
		}
		return urgency;
	}
	
	public void setUrgency(String urgency){
		this.urgency = urgency;
	}
	
	public Boolean getChkMaintenance() {
		return chkMaintenance;
	}
	
	public void setChkMaintenance(Boolean chkMaintenance) {
		this.chkMaintenance = chkMaintenance;
	}
	
	public Boolean getChkPropertyManager() {
		return chkPropertyManager;
	}
	
	public void setChkPropertyManager(Boolean chkPropertyManager) {
		this.chkPropertyManager = chkPropertyManager;
	}
	
	public Boolean getChkGasCompany() {
		return chkGasCompany;
	}
	
	public void setChkGasCompany(Boolean chkGasCompany) {
		this.chkGasCompany = chkGasCompany;
	}
	
	public Boolean getChkElectric() {
		return chkElectric;
	}
	
	public void setChkElectric(Boolean chkElectric) {
		this.chkElectric = chkElectric;
	}
	
	public JSONObject toJson(){
		JSONObject obj = new JSONObject();
		try{
			obj.put("account", account);
			obj.put("reportDate", Utils.formatDateMMDDYYYY(getReportDate()));
			obj.put("lon", getLon());
			obj.put("lat", getLat());
			obj.put("cid", getCid());
			obj.put("notes", getNotes().trim());
			obj.put("maintenanceIssues", getIssuesObj());
			// Sent as the lowercased ID from getUrgency, not as the urgencies list.
			obj.put("urgency", getUrgency());
			// Each checkbox is sent as "1" when true and "0" when false.
			obj.put("chkMaintenance", chkMaintenance ? "1" : "0");
			obj.put("chkProperty", chkPropertyManager ? "1" : "0");
			obj.put("chkGas", chkGasCompany ? "1" : "0");
			obj.put("chkElectric", chkElectric ? "1" : "0");
			
			// Attachments are joined with commas, as in the other report types. The key is written
			// as an empty string when there are no images.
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
