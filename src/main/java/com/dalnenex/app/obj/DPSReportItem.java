/*
 * Carries one report's data: the no-argument constructor copies the current user name, cid and
 * location from Globals, stamps the creation time, sets the default version and starts empty lists
 * of individuals, vehicles and attached images that callers fill in place. Upload state sits in
 * isUploaded, uploadID and uploadedDate, which stay "0", "" and null until set. The two-argument
 * constructor runs the no-argument one first, then sets the action and type.
 */
package com.dalnenex.app.obj;

import com.dalnenex.app.classes.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DPSReportItem implements Serializable
{
	/**
	 * String fields start as empty text or "0" rather than null, so a fresh report can be read
	 * without null checks; lon and lat stay "0" when no location was available.
	 */
	private String reportType ="";
	private String uploadID ="";
	private String isUploaded ="0";

	private String lon ="0";
	private String lat ="0";
	private String notes ="";
	private String cid ="";
	private String userName ="";

	private String attachFiles ="";

	/**
	 * reportID and reportAction are 0 until set; this class assigns reportID only through its
	 * setter.
	 */
	private int reportID, reportAction;
	private String accountReport, accountReportID, version;
	/**
	 * uploadedDate stays null until setUploadedDate is called; reportDate is filled by the
	 * constructor.
	 */
	private Date reportDate, uploadedDate;
	
	private ArrayList<DPSIndividualItem> individuals = null;
	private ArrayList<DPSVehiclesItem> vehicles = null;
	private ArrayList<DPSAttachFileItem> imageForReport = null;
	
	public DPSReportItem()
	{
		accountReport = "";
		accountReportID = "";
		version = Globals.ReportVersion._DEFAULT.getVersion();
		
		// User, cid and location are copied from Globals once, at construction, so later changes
		// to Globals do not reach a report that already exists.
		userName = Globals.username;
		cid = Globals.cid;
		if (Globals.currentLocation != null) {
			// String.valueOf on the double gives its decimal text, so a longitude of -122.4194 is
			// stored as "-122.4194".
			lon = String.valueOf(Globals.currentLocation.getLongitude());
			lat = String.valueOf(Globals.currentLocation.getLatitude());
		}
		isUploaded ="0";
		
		// The creation time, not the upload time.
		reportDate = Calendar.getInstance().getTime();
		
		// The lists start empty so the getters return non-null lists, unless a setter later
		// replaces one with null.
		individuals = new ArrayList<>();
		vehicles = new ArrayList<>();
		imageForReport =  new ArrayList<>();
		
	}
	
	public DPSReportItem(int reportAction, String reportType)
	{
		// this() must come first so the Globals defaults are in place; only action and type are
		// overridden after it.
		this();
		this.reportAction = reportAction;
		this.reportType = reportType;
	}

	public String getReportVersion() {
		return version;
	}
	public void setReportVersion(String version) {
		this.version = version;
	}

	public int getReportAction() {
		return reportAction;
	}
	public void setReportAction(int reportAction) {
		this.reportAction = reportAction;
	}

	public String getUploadID()
	{
		return uploadID;
	}
	public void setUploadID(String uploadID)
	{
		this.uploadID = uploadID;
	}
	
	
	public Date getReportDate() {
		return reportDate;
	}
	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}
	
	public Date getUploadedDate() {
		return uploadedDate;
	}
	public void setUploadedDate(Date uploadedDate)
	{
		this.uploadedDate = uploadedDate;	
	}

	public String getIsUploaded() {
		return isUploaded;
	}
	/**
	 * Pairs with getIsUploaded and stores text, for example "0" or "1", not a boolean.
	 */
	public void setUploaded(String isUploaded)
	{
		this.isUploaded = isUploaded;
	}
	
	public String getAttachFiles()
	{
		return attachFiles;
	}
	
	public void setAttachFiles(String attachFiles)
	{
		this.attachFiles = attachFiles;
	}

	
	public String getLon()
	{
		return lon;
	}
	public void setLon(String lon)
	{
		this.lon = lon;
	}

	public String getLat()
	{
		return lat;
	}
	public void setLat(String lat)
	{
		this.lat = lat;
	}
	
	public String getNotes()
	{
		return notes;
	}
	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public String getCid()
	{
		return cid;
	}

	public void setCid(String cid)
	{
		this.cid = cid;
	}

	public String getAccountReport() {
		return accountReport;
	}

	public void setAccountReport(String accountReport) {
		this.accountReport = accountReport;
	}

	public String getAccountReportID() {
		return accountReportID;
	}

	public void setAccountReportID(String accountReportID) {
		this.accountReportID = accountReportID;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getReportType()
	{
		return reportType;
	}

	public void setReportType(String reportType)
	{
		this.reportType = reportType;
	}

	public int getReportID()
	{
		return reportID;
	}

	public void setReportID(int reportID)
	{
		this.reportID = reportID;
	}
	
	/**
	 * Returns the live list, so adding to it adds to this report.
	 */
	public ArrayList<DPSIndividualItem> getIndividuals()
	{
		return individuals;
	}

	public void setIndividuals(ArrayList<DPSIndividualItem> individuals)
	{
		this.individuals = individuals;
	}

	public ArrayList<DPSVehiclesItem> getVehicles()
	{
		return vehicles;
	}

	public void setVehicles(ArrayList<DPSVehiclesItem> vehicles)
	{
		this.vehicles = vehicles;
	}

	public ArrayList<DPSAttachFileItem> getImageForReport()
	{
		return imageForReport;
	}

	public void setImageForReport(ArrayList<DPSAttachFileItem> imageForReport)
	{
		this.imageForReport = imageForReport;
	}
}
