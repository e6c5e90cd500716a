package com.dalnenex.app.obj;

import android.util.Log;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result for one plate: recognized text and confidence, a success flag and details, plus tow,
 * vehicle and citation info.
 */
public class DPSPlateItem implements Serializable {

	private String lprText = "";
	private int lprConfidence = 0;

	private boolean success = false;
	private String details = "";


	private DPSTowItem towInfo = new DPSTowItem();
	private DPSVehiclesItem vehicleInfo = new DPSVehiclesItem();
	private DPSCiteItem citeInfo = new DPSCiteItem();

	public DPSPlateItem() {}

	public void setLprText(String value) {
		this.lprText = value;
	}

	public String getLprText() {
		return this.lprText;
	}

	/**
	 * A value that is not a whole number is ignored, and the previous confidence (0 at first) is
	 * kept.
	 */
	public void setLprConfidence(String value) {
		try {
			this.lprConfidence = Integer.parseInt(value);
		} catch (Exception ex) {}
	}

	public int getLprConfidence() {
		return this.lprConfidence;
	}

	/**
	 * Only the exact string "1" counts as success; "true" or "0" both give false.
	 */
	public void setSuccess( String value ) {
		this.success = value.equals("1") ? true : false;
	}

	public boolean getSuccess() {
		return this.success;
	}

	public void setDetails( String value ) {
		this.details = value;
	}

	public String getDetails() {
		return this.details;
	}

	public void setTowInfo( DPSTowItem value ) {
		this.towInfo = value;
	}

	public DPSTowItem getTowInfo() {
		return this.towInfo;
	}

	public void setVehicleInfo( DPSVehiclesItem value ) {
		this.vehicleInfo = value;
	}

	public DPSVehiclesItem getVehicleInfo() {
		return this.vehicleInfo;
	}

	public void setCiteInfo( DPSCiteItem value ) {
		this.citeInfo = value;
	}

	public DPSCiteItem getCiteInfo() {
		return this.citeInfo;
	}

	/**
	 * With 30 rolling-window days this returns 30 days before now, at the current time of day.
	 */
	private Date getRollingWindowDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		 // subtract this to rollingWindow date in days
		cal.add(Calendar.DATE, -this.getCiteInfo().getRollingWindowDays());
		return cal.getTime();
	}

	public boolean isTowingRecommended() {

		boolean rec = false;
		// only check tow if the officer is allowed to tow and the plate is not safe
		if ( this.getCiteInfo().getCanOfficerTow() &&
			!this.getCiteInfo().getIsPlateSafe() ) {

			// With no records there is nothing to count, and no tow is recommended.
			if ( this.getCiteInfo().getRecords().size() > 0 ) {

				int citeCount = 0;
				// get the moving window date
				Date rollingDate = getRollingWindowDate();
				Log.e( "ROLLINGDATE", rollingDate.toString());

				// count all citations that were created after the rollingDate
				for ( DPSRecordItem rec2 : this.getCiteInfo().getRecords() ) {
					Log.e("RECDATE", String.valueOf(rec2.getDate()));
					// The comparison is strictly after, so a record dated exactly at the window
					// start is not counted, nor is a record with no date.
					if ( rec2.getDate() != null && rec2.getDate().after( rollingDate ) ) {
						citeCount++;
						Log.e("COUNTER", citeCount + "");
					}
				}
				Log.e("MAXCITES", this.getCiteInfo().getMaxCites() + "");
				// if the citeCount is large than maxCites then recommend tow
				if ( citeCount > this.getCiteInfo().getMaxCites() ) {
					rec = true;
				}
			}
		} else {
			Log.e("NOTRECOMMENED", "either officer cannot tow, or plate is safe");
		}

		Log.e("ISRECOMMEND", rec + "");
		return rec;
	}

	/**
	 * The numbers and the success flag are sent as strings. A JSONException is dropped silently,
	 * and the object is returned as built so far.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("lprText", this.lprText);
			obj.put("lprConfidence", this.lprConfidence+"");
			obj.put("success", this.toBool(this.success));
			obj.put("details", this.details);
			obj.put("towInfo", this.towInfo.toJson());
			obj.put("vehicleInfo", this.vehicleInfo.toJson());
			obj.put("citeInfo", this.citeInfo.toJson());

		}catch (JSONException e) {
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private String toBool( boolean val ) {
		if ( val )
			return "1";
		else
			return "0";
	}
}
