/*
 * Stores vehicle inspection reports in tblvehicleinspection, adding inspection columns to the
 * report columns and report mapping inherited from ReportDBProcess. Related data lives in other
 * tables keyed by report id and report type: category selections through
 * SelectionCategoryDBProcess, attached images through AttachFileDBProcess and individuals through
 * IndividualDBProcess. add, update and delete keep these tables in step with the report row, and
 * getItem rebuilds a full DPSVehicleInspection from them. selectReports and selectReportsForDelete
 * return list items read from the report row alone.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.classes.Loader;
import com.dalnenex.app.main.ChildActionEnum;
import com.dalnenex.app.obj.DPSAttachFileItem;
import com.dalnenex.app.obj.DPSIndividualItem;
import com.dalnenex.app.obj.DPSReportItem;
import com.dalnenex.app.obj.DPSVehicleInspection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class VehicleInspectionDBProcess extends ReportDBProcess {

	private static String VEHICLEINSPECTABLE = "tblvehicleinspection";
	
	private static String VEHICLEINSPEC_ACCOUNTID = "accountID";
	private static String VEHICLEINSPEC_DRIVEABILITY = "driveability";
	private static String VEHICLEINSPEC_PRIORDRIVER = "priordriver";
	private static String VEHICLEINSPEC_URGENTMAINTENANCE = "urgentmaintenance";
	private static String VEHICLEINSPEC_MILEAGESTART = "mileagestart";
	private static String VEHICLEINSPEC_MILEAGEEND = "mileageend";
	private static String VEHICLEINSPEC_NUMBER = "vehiclenumber";
	 
	/**
	 * This report type is set on every item this class reads back, so attachments and category
	 * rows are looked up under it.
	 */
	public static String VEHICLE_INSPECTION = "vehicleInspection";
	
	/**
	 * Creates only the inspection table, not the tables that hold the related data.
	 */
	public static void createTables(SQLiteDatabase objDb) {		
		createVehicleInspecTable(objDb);
	}
	
	private static void createVehicleInspecTable(SQLiteDatabase objDb) {		
		Vector<SqlLiteColumn> objColumns = new Vector<SqlLiteColumn>();
		// The inherited report columns are added first, so the inspection columns follow them in
		// the table definition.
		createReportColumns(objColumns);
		objColumns.add(new SqlLiteColumn(VEHICLEINSPEC_ACCOUNTID, SqlLiteDataType.VARCHAR, 50));
		objColumns.add(new SqlLiteColumn(VEHICLEINSPEC_DRIVEABILITY, SqlLiteDataType.VARCHAR, 200));
		objColumns.add(new SqlLiteColumn(VEHICLEINSPEC_PRIORDRIVER, SqlLiteDataType.VARCHAR, 200));
		objColumns.add(new SqlLiteColumn(VEHICLEINSPEC_URGENTMAINTENANCE, SqlLiteDataType.VARCHAR, 300));
		objColumns.add(new SqlLiteColumn(VEHICLEINSPEC_MILEAGESTART, SqlLiteDataType.VARCHAR, 20));
		objColumns.add(new SqlLiteColumn(VEHICLEINSPEC_MILEAGEEND, SqlLiteDataType.VARCHAR, 20));
		objColumns.add(new SqlLiteColumn(VEHICLEINSPEC_NUMBER, SqlLiteDataType.VARCHAR, 300));
		
		DatabaseHandler.Instance().createTable(objDb, VEHICLEINSPECTABLE, objColumns);		
	}
	
	/**
	 * Reads the report row for one report id and returns null when none exists.
	 */
	public DPSVehicleInspection getItem(int reportID){
		DPSVehicleInspection result = null;
		String querySQL = "SELECT * FROM " + VEHICLEINSPECTABLE + " WHERE " +  REPORT_ID + "=?";
		Vector<HashMap<String, Object>> data =  DatabaseHandler.Instance().selectData(querySQL, new String[]{String.valueOf(reportID)}) ;
		
		if(!data.isEmpty()){
			HashMap<String, Object> dataItem = data.elementAt(0);
			result = new DPSVehicleInspection();
			// The inherited getItem fills the shared report fields before the inspection columns
			// are copied. Each of those columns must be non-null, since toString is called on it.
			getItem(dataItem, result);
			result.setAccount(dataItem.get(VEHICLEINSPEC_ACCOUNTID).toString());
			result.setDriveAbility(dataItem.get(VEHICLEINSPEC_DRIVEABILITY).toString());
			result.setPriorDriver(dataItem.get(VEHICLEINSPEC_PRIORDRIVER).toString());
			result.setUrgentMaintenance(dataItem.get(VEHICLEINSPEC_URGENTMAINTENANCE).toString());
			result.setMileAgeStart(dataItem.get(VEHICLEINSPEC_MILEAGESTART).toString());
			result.setMileAgeEnd(dataItem.get(VEHICLEINSPEC_MILEAGEEND).toString());
			result.setVehicleNumber(dataItem.get(VEHICLEINSPEC_NUMBER).toString());
			
			// assign action type of the report
			result.setReportAction(ChildActionEnum.ACTIVITY_VEHICLEINSPECTION.getValue());
			// The report type must be set before the two lookups below, because both find their
			// rows by result.getReportType().
			result.setReportType(VEHICLE_INSPECTION);
			
			// get Image for Report
			result.setImageForReport(new AttachFileDBProcess().select(result.getReportID(), result.getReportType()));
			
			// get inspection 
			result.setInspections(new SelectionCategoryDBProcess().getItems(Loader.CAT_VEHICLE, result.getReportID(), result.getReportType()));
		}
		
		return result;
	}
	
	/**
	 * The report row is inserted first because its generated id becomes the item's report id,
	 * which each attachment and individual is given before being added. The inspection, image and
	 * individual lists must be non-null, since isEmpty is called on each.
	 */
	public void add(DPSVehicleInspection item){
			
		ContentValues values = getValues(item);
		long reportID = DatabaseHandler.Instance().insertRow(VEHICLEINSPECTABLE, values);
		item.setReportID((int)reportID);
		
		// insert module selection
		SelectionCategoryDBProcess categoryDBProcess = new SelectionCategoryDBProcess();
		if(!item.getInspections().isEmpty()){
			// Category rows are saved with the item's own report type. getItem finds them again
			// only if that type is VEHICLE_INSPECTION and each category item's type equals
			// Loader.CAT_VEHICLE.
			categoryDBProcess.add(item.getInspections(), reportID, item.getReportType());
		}
		
		// insert image attach for the report
		if(!item.getImageForReport().isEmpty()){
			AttachFileDBProcess objAttachFileProcess = new AttachFileDBProcess();
			for (DPSAttachFileItem dpsAttachFileItem : item.getImageForReport()) {
				dpsAttachFileItem.setReportID(item.getReportID());
				dpsAttachFileItem.setReportType(item.getReportType());
				objAttachFileProcess.add(dpsAttachFileItem);
			}
		}
		
		// insert to individual 		
		if(!item.getIndividuals().isEmpty()){
			IndividualDBProcess individualProcess = new IndividualDBProcess();
			for (DPSIndividualItem dpsIndividualItem : item.getIndividuals()) {
				dpsIndividualItem.setReportID(item.getReportID());
				dpsIndividualItem.setReportType(item.getReportType());
				individualProcess.add(dpsIndividualItem);
			}
		}		
	}
	
	/**
	 * Updates the report row by report id, then syncs the related tables. Attachments and
	 * individuals with ID 0 count as new and are inserted with this report's id and type. Existing
	 * individuals are updated, and existing attachments are left as they are.
	 */
	public void update(DPSVehicleInspection item){
		ContentValues values = getValues(item);
		DatabaseHandler.Instance().updateRow(VEHICLEINSPECTABLE, values, REPORT_ID  + "=?", String.valueOf(item.getReportID()));		
		
		// insert image attach for the report
		if(!item.getImageForReport().isEmpty()){
			AttachFileDBProcess objAttachFileProcess = new AttachFileDBProcess();
			for (DPSAttachFileItem dpsAttachFileItem : item.getImageForReport()) {
				
				if(dpsAttachFileItem.getID() == 0){
					dpsAttachFileItem.setReportID(item.getReportID());
					dpsAttachFileItem.setReportType(item.getReportType());
					objAttachFileProcess.add(dpsAttachFileItem);		
				}				
			}
		}
		
		// insert module selection
		SelectionCategoryDBProcess categoryDBProcess = new SelectionCategoryDBProcess();
		// delete current selection
		categoryDBProcess.delete(Loader.CAT_VEHICLE, item.getReportID(), item.getReportType());
		// Categories are replaced rather than merged: every CAT_VEHICLE row for the report was
		// deleted just above, so an empty inspection list leaves the report with no selections.
		if(!item.getInspections().isEmpty()){
			categoryDBProcess.add(item.getInspections(), item.getReportID(), item.getReportType());
		}
				
		// insert to individual 		
		if(!item.getIndividuals().isEmpty()){
			IndividualDBProcess individualProcess = new IndividualDBProcess();
			for (DPSIndividualItem dpsIndividualItem : item.getIndividuals()) {
				if(dpsIndividualItem.getID() == 0){
					dpsIndividualItem.setReportID(item.getReportID());
					dpsIndividualItem.setReportType(item.getReportType());
					individualProcess.add(dpsIndividualItem);
				}else{
					individualProcess.update(dpsIndividualItem);
				}				
			}
		}		
		
	}
	
	/**
	 * Removes the related rows before the report row itself. The individuals list must be
	 * non-null, while a null image list just skips the attachment delete.
	 */
	public void delete(DPSReportItem item){
		
		// delete module selection 
		new SelectionCategoryDBProcess().delete(Loader.CAT_VEHICLE, item.getReportID(), item.getReportType());
		
		// delete individual 
		if(!item.getIndividuals().isEmpty()){
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			for (DPSIndividualItem dpsIndividualItem : item.getIndividuals()) {
				individualDBProcess.delete(dpsIndividualItem);
			}
		}
		
		// delete Image attached 
		if(item.getImageForReport() != null)
			new AttachFileDBProcess().delete(item.getImageForReport());
		
		// delete report 
		DatabaseHandler.Instance().deleteRow(VEHICLEINSPECTABLE,REPORT_ID + "=?", String.valueOf(item.getReportID()));
	}
	
	/**
	 * Lists one user's reports filtered by upload flag. isUploaded "1" sorts by upload date,
	 * newest first, and any other value sorts by last-updated date, newest first. Items carry only
	 * the shared report fields, the fixed action and type, and the account id; attachments and
	 * categories are not loaded.
	 */
	public ArrayList<DPSReportItem> selectReports(String username, String isUploaded){
		String querySQL = "SELECT * FROM " + VEHICLEINSPECTABLE + " WHERE " +  REPORT_USER + "=?"
				+ " AND " + ISUPLOADED + "=?";		
		
		if("1".equals(isUploaded)){
			// uploaded, order by upload date 
			querySQL = querySQL + " ORDER BY " + REPORT_UPLOADDATED + " DESC";
		}else{
			// report not upload order by last updated
			querySQL = querySQL + " ORDER BY " + REPORT_LASTUPDATED + " DESC";
		}
		
		Vector<HashMap<String, Object>> data =  DatabaseHandler.Instance().selectData(querySQL, new String[]{String.valueOf(username), String.valueOf(isUploaded)}) ;
		
		ArrayList<DPSReportItem> result = new ArrayList<DPSReportItem>();
		for (HashMap<String, Object> hashMap : data) {
			DPSReportItem item = new DPSReportItem();
			getItem(hashMap, item);
			
			// assign action type of the report
			item.setReportAction(ChildActionEnum.ACTIVITY_VEHICLEINSPECTION.getValue());
			item.setReportType(VEHICLE_INSPECTION);
			item.setAccountReportID(hashMap.get(VEHICLEINSPEC_ACCOUNTID).toString());
			result.add(item);
		}
				
		return result;
	}
	
	/**
	 * Finds the user's uploaded reports whose upload date is at or before the inherited
	 * getDeleteDate(). strftime turns both sides into fixed-width digit strings, so comparing them
	 * as text follows time order. A value strftime cannot parse gives NULL, which leaves that row
	 * out.
	 */
	public ArrayList<DPSReportItem> selectReportsForDelete(String username){
		 
		
	    String querySQL = "SELECT * FROM " + VEHICLEINSPECTABLE + " WHERE " +  REPORT_USER + "=?" 
                       + " AND " + ISUPLOADED + "='1' AND strftime('%Y%m%d%H%M%S'," 
                       + REPORT_UPLOADDATED + ") <= strftime('%Y%m%d%H%M%S','" + getDeleteDate() + "')";
		
		Vector<HashMap<String, Object>> data =  DatabaseHandler.Instance().selectData(querySQL, new String[]{String.valueOf(username)}) ;
		
		ArrayList<DPSReportItem> result = new ArrayList<DPSReportItem>();
		for (HashMap<String, Object> hashMap : data) {
			DPSReportItem item = new DPSReportItem();
			getItem(hashMap, item);
			
			// assign action type of the report
			item.setReportAction(ChildActionEnum.ACTIVITY_VEHICLEINSPECTION.getValue());
			item.setReportType(VEHICLE_INSPECTION);
			item.setAccountReportID(hashMap.get(VEHICLEINSPEC_ACCOUNTID).toString());
			result.add(item);
		}
				
		return result;
	}
	
	/**
	 * Shared by add and update. The inherited getReportValues fills the common report columns
	 * first, and the inspection fields are added after it.
	 */
	private ContentValues getValues(DPSVehicleInspection dpsVehicleInspec){
		ContentValues values = new ContentValues();
		getReportValues(values, dpsVehicleInspec);
		
		values.put(VEHICLEINSPEC_ACCOUNTID, dpsVehicleInspec.getAccount());
		values.put(VEHICLEINSPEC_DRIVEABILITY, dpsVehicleInspec.getDriveAbility());
		values.put(VEHICLEINSPEC_PRIORDRIVER, dpsVehicleInspec.getPriorDriver());
		values.put(VEHICLEINSPEC_URGENTMAINTENANCE, dpsVehicleInspec.getUrgentMaintenance());
		values.put(VEHICLEINSPEC_MILEAGESTART, dpsVehicleInspec.getMileAgeStart());
		values.put(VEHICLEINSPEC_MILEAGEEND, dpsVehicleInspec.getMileAgeEnd());
		values.put(VEHICLEINSPEC_NUMBER, dpsVehicleInspec.getVehicleNumber());
		
		return values;		
	}

}
