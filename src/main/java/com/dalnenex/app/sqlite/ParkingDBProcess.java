/*
 * Stores parking-violation reports. Each report is one table row, made of the shared report
 * columns plus account, disposition, tow details and two extra ids. Child records sit in other
 * tables and are linked by report id and the "parkingViolation" type: violation selections go
 * through SelectionCategoryDBProcess, attachments through AttachFileDBProcess, and vehicles
 * through VehicleDBProcess. getItem builds a DPSParkingItem from the row and loads its attachments
 * and violations. add inserts the row first so the new id can be stamped on the children. update
 * rewrites the row, replaces all violations and merges attachments and vehicles by their id, and
 * delete removes the children before the row.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.classes.Loader;
import com.dalnenex.app.main.ChildActionEnum;
import com.dalnenex.app.obj.DPSAttachFileItem;
import com.dalnenex.app.obj.DPSParkingItem;
import com.dalnenex.app.obj.DPSReportItem;
import com.dalnenex.app.obj.DPSVehiclesItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ParkingDBProcess extends ReportDBProcess {
	/**
	 * This is the report type set on read items and used as the key for child lookups. Children
	 * saved under one value are not found once it changes.
	 */
	public static String PARKING_TYPE = "parkingViolation";
	private static String PARKINGTABLE = "tblparking";

	private static String PARKING_ACCOUNT = "accountid";
	private static String PARKING_DISPOSITION = "dispositionid";
	private static String PARKING_TOWCOMPANY = "towcompany";
	private static String PARKING_TOWPHONE = "towphone";
	private static String PARKING_TOWLINETOCLEAR = "towlinetoclear";
	private static String PARKING_TOWOPERATOR = "towoperator";
	private static String PARKING_TOWAGENCY = "towagency";
	private static String PARKING_INTERNALID = "internalid";
	private static String PARKING_OTHERID = "otherid";


	public static void createTables(SQLiteDatabase database) {
		createParkingTable(database);
	}
	
	/**
	 * The shared report columns come first. The parking column names that follow must match the
	 * keys used in getItem and getValues.
	 */
	private static void createParkingTable(SQLiteDatabase database) {
		Vector<SqlLiteColumn> lstColumn = new Vector<SqlLiteColumn>();		
		createReportColumns(lstColumn);
		lstColumn.add(new SqlLiteColumn(PARKING_ACCOUNT, SqlLiteDataType.VARCHAR, 50));
		lstColumn.add(new SqlLiteColumn(PARKING_DISPOSITION, SqlLiteDataType.VARCHAR, 50));
		lstColumn.add(new SqlLiteColumn(PARKING_TOWCOMPANY, SqlLiteDataType.VARCHAR, 300));
		lstColumn.add(new SqlLiteColumn(PARKING_TOWPHONE, SqlLiteDataType.VARCHAR, 20));
		lstColumn.add(new SqlLiteColumn(PARKING_TOWLINETOCLEAR, SqlLiteDataType.VARCHAR, 20));
		lstColumn.add(new SqlLiteColumn(PARKING_TOWOPERATOR, SqlLiteDataType.VARCHAR, 300));
		lstColumn.add(new SqlLiteColumn(PARKING_TOWAGENCY, SqlLiteDataType.VARCHAR, 300));
		lstColumn.add(new SqlLiteColumn(PARKING_INTERNALID, SqlLiteDataType.VARCHAR, 100));
		lstColumn.add(new SqlLiteColumn(PARKING_OTHERID, SqlLiteDataType.VARCHAR, 100));

		DatabaseHandler.Instance().createTable(database, PARKINGTABLE, lstColumn);
	}
	
	/**
	 * Returns null when no row matches; otherwise the first row is used. Shared fields come from
	 * the inherited getItem(hValues, item) overload, then each parking column is copied as text.
	 */
	public DPSParkingItem getItem(int reportID) {
		DPSParkingItem item = null;

		String strQuery = "SELECT * FROM " + PARKINGTABLE + " WHERE " + REPORT_ID + "=?";;
		
		DatabaseHandler db = DatabaseHandler.Instance();
		Vector<HashMap<String, Object>> vector = db.selectData(strQuery, new String[] {String.valueOf(reportID)});

		if(! vector.isEmpty()){
			HashMap<String, Object> hValues = vector.elementAt(0);
			item = new DPSParkingItem();

			getItem(hValues, item);

			item.setAccount(hValues.get(PARKING_ACCOUNT).toString());
			item.setDispositionID(hValues.get(PARKING_DISPOSITION).toString());
			item.setTowCompany(hValues.get(PARKING_TOWCOMPANY).toString());
			item.setTowPhone(hValues.get(PARKING_TOWPHONE).toString());
			item.setLineToClear(hValues.get(PARKING_TOWLINETOCLEAR).toString());
			item.setOperator(hValues.get(PARKING_TOWOPERATOR).toString());
			item.setInternalID(hValues.get(PARKING_INTERNALID).toString());
			item.setOtherID(hValues.get(PARKING_OTHERID).toString());
			item.setAgency(hValues.get(PARKING_TOWAGENCY).toString());

			// The type must be set before the two lookups below, since both are keyed by
			// getReportId() and getReportType().
			item.setReportAction(ChildActionEnum.ACTIVITY_PARKING.getValue());
			item.setReportType(PARKING_TYPE);
			item.setImageForReport(new AttachFileDBProcess().select(item.getReportID(), item.getReportType()));
			// Violations are read with the Loader.CAT_VIOLATION category, the same category that
			// update and delete clear.
			item.setViolations(new SelectionCategoryDBProcess().getItems(Loader.CAT_VIOLATION, item.getReportID(), item.getReportType()));
		}
		
		return item;
	}
	
	/**
	 * The insert runs before any child is saved because every child needs the new report id.
	 */
	public void add(DPSParkingItem item) {
		ContentValues values = getValues(item);
		
		long reportID = DatabaseHandler.Instance().insertRow(PARKINGTABLE, values);

		// The long id goes directly to the violation add, and its int cast is stored on the item
		// and used for attachments and vehicles.
		item.setReportID((int)reportID);

		SelectionCategoryDBProcess catSelectProcess = new SelectionCategoryDBProcess();

		//Add violations
		if(!item.getViolations().isEmpty()){
			catSelectProcess.add(item.getViolations(), reportID, item.getReportType());
		}
		//Add attach file for report
		if(!item.getImageForReport().isEmpty()){
			AttachFileDBProcess attachFileDBProcess = new AttachFileDBProcess();
			
			for(DPSAttachFileItem attachFile : item.getImageForReport()){
				attachFile.setReportID(item.getReportID());
				attachFile.setReportType(item.getReportType());
				
				attachFileDBProcess.add(attachFile);
			}
		}
		
		//Add vehicles for parking
		if(!item.getVehicles().isEmpty()){
			VehicleDBProcess vehicleDBProcess = new VehicleDBProcess();
			
			for(DPSVehiclesItem vehicle : item.getVehicles()){
				vehicle.setReportID(item.getReportID());
				vehicle.setReportType(item.getReportType());
				
				vehicleDBProcess.add(vehicle);
			}
		}
	}
	
	/**
	 * The row is rewritten in place, matched by report id. The children are then brought in line
	 * with the item in the steps below.
	 */
	public void update(DPSParkingItem item) {
		ContentValues values = getValues(item);
		
		DatabaseHandler.Instance().updateRow(PARKINGTABLE, values, REPORT_ID + "=?", String.valueOf(item.getReportID()));

		SelectionCategoryDBProcess catSelectDBProcess = new SelectionCategoryDBProcess();
		//Delete all violations of this report
		catSelectDBProcess.delete(Loader.CAT_VIOLATION, item.getReportID(), item.getReportType());
		//Re-add
		if(!item.getViolations().isEmpty()){
			catSelectDBProcess.add(item.getViolations(), item.getReportID(), item.getReportType());
		}
				
		//Add attach file for report
		if(!item.getImageForReport().isEmpty()){
			AttachFileDBProcess attachFileDBProcess = new AttachFileDBProcess();			
			for(DPSAttachFileItem attachFile : item.getImageForReport()){
				// An id of 0 marks an attachment not yet saved, and only those are inserted.
				if(attachFile.getID() == 0){
					attachFile.setReportID(item.getReportID());
					attachFile.setReportType(item.getReportType());
					
					attachFileDBProcess.add(attachFile);
				}
			}
		}
		
		//Add new vehicles, update existing ones
		if(!item.getVehicles().isEmpty()){
			VehicleDBProcess vehicleDBProcess = new VehicleDBProcess();		
			for(DPSVehiclesItem vehicle : item.getVehicles()){
				// Vehicles with id 0 are inserted under this report; any other id is treated as an
				// existing vehicle and updated. Vehicles no longer in the list are not touched
				// here.
				if(vehicle.getID() == 0){
					vehicle.setReportID(item.getReportID());
					vehicle.setReportType(item.getReportType());
					
					vehicleDBProcess.add(vehicle);
				}else{
					vehicleDBProcess.update(vehicle);
				}
			}
		}
	}

	/**
	 * Children are removed before the report row: first all violations in the category, then each
	 * listed vehicle, then the listed attachments. Only vehicles and attachments held by the
	 * passed item are removed.
	 */
	public void delete(DPSReportItem item) {
		//Delete violations of report
		SelectionCategoryDBProcess catSelectDBProcess = new SelectionCategoryDBProcess();
		catSelectDBProcess.delete(Loader.CAT_VIOLATION, item.getReportID(), item.getReportType());
		//Delete vehicles of report
		if(!item.getVehicles().isEmpty()){
			VehicleDBProcess vehicleDBProcess = new VehicleDBProcess();
			
			for(DPSVehiclesItem vehicle : item.getVehicles()){
				vehicleDBProcess.delete(vehicle);
			}
		}
		//Delete attach files of report
		if(!item.getImageForReport().isEmpty()){
			AttachFileDBProcess attachFileDBProcess = new AttachFileDBProcess();
			attachFileDBProcess.delete(item.getImageForReport());
		}

		DatabaseHandler.Instance().deleteRow(PARKINGTABLE, REPORT_ID + "=?", String.valueOf(item.getReportID()));		
	}

	/**
	 * With isUploaded "1", results are sorted by upload date, and otherwise by last-updated date,
	 * newest first. Each row becomes a summary DPSReportItem carrying the parking action, the
	 * parking type and the account id; no children are loaded.
	 */
	public ArrayList<DPSReportItem> selectReports(String userName, String isUploaded) {
		String strQuery = "SELECT * FROM " + PARKINGTABLE + " WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "=?";
		if ("1".equals(isUploaded)) {
			strQuery += " ORDER BY " + REPORT_UPLOADDATED + " DESC";
		} 
		else {
			strQuery += " ORDER BY " + REPORT_LASTUPDATED + " DESC";
		}

		DatabaseHandler db = DatabaseHandler.Instance();
		Vector<HashMap<String, Object>> vector = db.selectData(strQuery, new String[] {String.valueOf(userName), String.valueOf(isUploaded)});
		
		DPSReportItem item;
		HashMap<String, Object> hValues;
		ArrayList<DPSReportItem> lstItem = new ArrayList<DPSReportItem>();

		for(int i = 0; i < vector.size(); i++) {
			hValues = vector.elementAt(i);
			
			item = new DPSReportItem();
			
			getItem(hValues, item);
			item.setReportAction(ChildActionEnum.ACTIVITY_PARKING.getValue());
			item.setReportType(PARKING_TYPE);
			item.setAccountReportID(hValues.get(PARKING_ACCOUNT).toString());
			
			lstItem.add(item);
		}

		return lstItem;
	}

	/**
	 * Returns this user's uploaded reports whose upload time, compared as yyyymmddHHMMSS strings,
	 * is at or before getDeleteDate(). The date is part of the SQL text and only the user name is
	 * bound.
	 */
	public ArrayList<DPSReportItem> selectReportsForDelete(String userName) {
		String strQuery = "SELECT * FROM " + PARKINGTABLE + 
				" WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "='" + "1" + "'" +
				" AND strftime('%Y%m%d%H%M%S'," + REPORT_UPLOADDATED + ") <= strftime('%Y%m%d%H%M%S','"+ getDeleteDate()+ "')";
		
		DatabaseHandler db = DatabaseHandler.Instance();
		Vector<HashMap<String, Object>> vector = db.selectData(strQuery, new String[] {String.valueOf(userName)});
				
		DPSReportItem item;
		HashMap<String, Object> hValues;
		ArrayList<DPSReportItem> lstItem = new ArrayList<DPSReportItem>();

		for(int i = 0; i < vector.size(); i++) {
			hValues = vector.elementAt(i);
			
			item = new DPSReportItem();
			
			getItem(hValues, item);
			item.setReportAction(ChildActionEnum.ACTIVITY_PARKING.getValue());
			item.setReportType(PARKING_TYPE);
			item.setAccountReportID(hValues.get(PARKING_ACCOUNT).toString());
			
			lstItem.add(item);
		}

		return lstItem;
	}

	/**
	 * Puts the shared report fields first and then the parking-only columns, keyed by the same
	 * names used when the table is created.
	 */
	private ContentValues getValues(DPSParkingItem item) {
		ContentValues values = new ContentValues();

		getReportValues(values, item);
		
		values.put(PARKING_ACCOUNT, item.getAccount());
		values.put(PARKING_DISPOSITION, item.getDispositionID());
		values.put(PARKING_INTERNALID, item.getInternalID());
		values.put(PARKING_OTHERID, item.getOtherID());
		values.put(PARKING_TOWAGENCY, item.getAgency());
		values.put(PARKING_TOWCOMPANY, item.getTowCompany());
		values.put(PARKING_TOWLINETOCLEAR, item.getLineToClear());
		values.put(PARKING_TOWOPERATOR, item.getOperator());
		values.put(PARKING_TOWPHONE, item.getTowPhone());
		
		return values;
	}
}
