/*
 * Holds one person-description report (height, weight, hair, eyes, tattoos, gang, alias, probation
 * and so on) on top of the shared report data from DPSReportItem, and turns it into one flat
 * JSONObject for sending. Every descriptive field is a String that starts empty, so toJson writes
 * an empty string for anything never set instead of leaving the key out. Attachments and
 * individuals come from the base class and are added after the plain fields.
 */
package com.dalnenex.app.obj;

import com.dalnenex.app.utility.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPSFIItem extends DPSReportItem {

	private static final long serialVersionUID = 1L;
	
	private String account = ""; // {ACCOUNT NUMBER}
	private String height = "";
	private String weight = "";
	private String hair = "";
	private String eyes = "";
	private String tatToos = "";
	private String scar = "";
	private String pierCings = "";
	private String gang = "";
	private String alias = "";
	private String clothing = "";
	private String probation = "";
	private String reason = "";
	private String occupation = "";
	private String race = "";
	private String age = "";

	public DPSFIItem() {
		super();
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHair() {
		return hair;
	}

	public void setHair(String hair) {
		this.hair = hair;
	}

	public String getEyes() {
		return eyes;
	}

	public void setEyes(String eyes) {
		this.eyes = eyes;
	}

	public String getTatToos() {
		return tatToos;
	}

	public void setTatToos(String tatToos) {
		this.tatToos = tatToos;
	}

	public String getScar() {
		return scar;
	}

	public void setScar(String scar) {
		this.scar = scar;
	}

	public String getPierCings() {
		return pierCings;
	}

	public void setPierCings(String pierCings) {
		this.pierCings = pierCings;
	}

	public String getGang() {
		return gang;
	}

	public void setGang(String gang) {
		this.gang = gang;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getClothing() {
		return clothing;
	}

	public void setClothing(String clothing) {
		this.clothing = clothing;
	}

	public String getProbation() {
		return probation;
	}

	public void setProbation(String probation) {
		this.probation = probation;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String race) {
		this.race = race;
	}
	
	public String getAge() {
		return age;
	}
	
	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * Builds the payload in one pass. Several JSON keys differ from the field names: probation
	 * goes out as probationOfficer, scar as scars, pierCings as piercings and tatToos as tattoos.
	 * To change the wire format, rename the keys here and leave the fields as they are.
	 */
	public JSONObject toJson(){
		JSONObject obj = new JSONObject();
		try{
			obj.put("account", account);
			obj.put("reportDate", Utils.formatDateMMDDYYYY(getReportDate()));
			obj.put("lon", getLon());
			obj.put("lat", getLat());
			obj.put("cid", getCid());
			// Notes must be non-null, because a null would throw NullPointerException on trim, and
			// neither catch below handles that.
			obj.put("notes", getNotes().trim());
			obj.put("occupation", occupation);
			obj.put("weight", weight);
			obj.put("alias", alias);
			obj.put("reason", reason);
			obj.put("clothing", clothing);
			obj.put("probationOfficer", probation);
			obj.put("scars", scar);
			obj.put("piercings", pierCings);
			obj.put("race", race);
			obj.put("eyes", eyes);
			obj.put("height", height);
			obj.put("tattoos", tatToos);
			obj.put("age", age);
			obj.put("gang", gang);
			obj.put("hair", hair);

			// Joins every attachment's image path with commas. For example, paths a.jpg and b.jpg
			// become "a.jpg,b.jpg". With no images the key is still written, as an empty string.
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
			
			// Each individual is added as its JSON text, not as a nested object, so the array
			// holds strings. Unlike attachments, the individuals key is left out entirely when the
			// list is empty.
			JSONArray indiArr = new JSONArray();
			if(!getIndividuals().isEmpty()){
				for(DPSIndividualItem item : getIndividuals()){
					indiArr.put(item.toJson().toString());
				}
				obj.put("individuals", indiArr);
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
