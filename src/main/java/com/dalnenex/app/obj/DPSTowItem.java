/*
 * Holds one tow contact as four text fields and builds a JSONObject from them keyed by the same
 * names.
 */
package com.dalnenex.app.obj;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DPSTowItem implements Serializable
{
	private String towName, towPhone, towAgency, towDirectLine;

	public DPSTowItem()
	{
		// Starting from empty strings means toJson on a new item emits all four keys with ""
		// values.
		towName = "";
		towPhone = "";
		towAgency = "";
		towDirectLine = "";
	}

	public void setTowName(String towName) 
	{
		this.towName = towName;
	}

	public String getTowName() 
	{
		return towName;
	}

	public void setTowPhone(String towPhone) 
	{	
		this.towPhone = towPhone;
	}

	public String getTowPhone() 
	{
		return towPhone;
	}
	
	public void setTowAgency(String towAgency) 
	{
		this.towAgency = towAgency;
	}

	public String getTowAgency() 
	{
		return towAgency;
	}
	
	public void setTowDirectLine(String towDirectLine) 
	{	
		this.towDirectLine = towDirectLine;
	}

	public String getTowDirectLine() 
	{
		return towDirectLine;
	}
	
	public JSONObject toJson()
	{
		JSONObject obj = new JSONObject();
		try 
		{
			// With org.json, putting a null value removes the key, so a field set to null is left
			// out of the output.
			obj.put("towName", towName);
			obj.put("towPhone", towPhone);
			obj.put("towAgency", towAgency);
			obj.put("towDirectLine", towDirectLine);
			
		}
		catch (JSONException e) {}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		// If a put throws, the object built so far is still returned, never null.
		return obj;
	}
}
