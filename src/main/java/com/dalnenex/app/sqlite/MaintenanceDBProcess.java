/*
 * Stores maintenance reports in one SQLite table, made of the shared report columns plus issue
 * text, urgency, four check flags and an account id. Reads go through DatabaseHandler.selectData,
 * which gives each row as a map keyed by column name. getItem builds a full DPSMaintenanceItem
 * from such a row, while selectReports and selectReportsForDelete build lighter DPSReportItem
 * summaries. Writes turn the item into ContentValues through getValues, then store its attached
 * files through AttachFileDBProcess, keyed by report id and report type. Because of that key, the
 * report row has to be inserted first so its new id can be stamped on each attachment.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.main.ChildActionEnum;
import com.dalnenex.app.obj.DPSAttachFileItem;
import com.dalnenex.app.obj.DPSMaintenanceItem;
import com.dalnenex.app.obj.DPSReportItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MaintenanceDBProcess extends ReportDBProcess {
	/**
	 * This is the report type set on every item read here, and getItem uses it to look up
	 * attachments; rows saved under one value are not found if it changes.
	 */
	public static String MAINTENANCE_TYPE = "maintenance";
	private static String MAINTENANCETABLE = "tblMaintenance";

	private static String MAINTENANCE_ISSUE = "maintenanceIssues";
	private static String MAINTENANCE_URGENCY = "urgency";
	private static String MAINTENANCE_CHKMAINTENANCE = "chkMaintenance";
	private static String MAINTENANCE_CHKPROPERTY = "chkProperty";
	private static String MAINTENANCE_CHKGAS = "chkGas";
	private static String MAINTENANCE_CHKELECTRIC = "chkElectric";
	private static String MAINTENANCE_ACCOUNT = "accountid";
	
	public static void createTables(SQLiteDatabase database) {
		createMaintenanceTable(database);
	}
	
	/**
	 * createReportColumns adds the shared report columns first. The names added after it must
	 * match the keys that getItem reads and getValues writes.
	 */
	private static void createMaintenanceTable(SQLiteDatabase database) {
		Vector<SqlLiteColumn> lstColumn = new Vector<SqlLiteColumn>();		
		createReportColumns(lstColumn);
		lstColumn.add(new SqlLiteColumn(MAINTENANCE_ISSUE, SqlLiteDataType.VARCHAR, 1024));
		lstColumn.add(new SqlLiteColumn(MAINTENANCE_URGENCY, SqlLiteDataType.VARCHAR, 1024));
		lstColumn.add(new SqlLiteColumn(MAINTENANCE_CHKMAINTENANCE, SqlLiteDataType.BOOL));
		lstColumn.add(new SqlLiteColumn(MAINTENANCE_CHKPROPERTY, SqlLiteDataType.BOOL));
		lstColumn.add(new SqlLiteColumn(MAINTENANCE_CHKGAS, SqlLiteDataType.BOOL));
		lstColumn.add(new SqlLiteColumn(MAINTENANCE_CHKELECTRIC, SqlLiteDataType.BOOL));
		lstColumn.add(new SqlLiteColumn(MAINTENANCE_ACCOUNT, SqlLiteDataType.VARCHAR, 50));
		
		DatabaseHandler.Instance().createTable(database, MAINTENANCETABLE, lstColumn);
	}
	
	/**
	 * Returns null when no row has this id; otherwise only the first row returned is used. The
	 * inherited getItem(hValues, item) overload fills the shared report fields before the
	 * maintenance-only ones are copied.
	 */
	public DPSMaintenanceItem getItem(int reportID) {
		DPSMaintenanceItem item = null;
		
		String strQuery = "SELECT * FROM " + MAINTENANCETABLE + " WHERE " + REPORT_ID + "=?";
		
		DatabaseHandler db = DatabaseHandler.Instance();
		
		Vector<HashMap<String, Object>> vector = db.selectData(strQuery, new String[] {String.valueOf(reportID)});

		if(! vector.isEmpty()){
			HashMap<String, Object> hValues = vector.elementAt(0);
			
			item = new DPSMaintenanceItem();

			getItem(hValues, item);

			item.setAccount(hValues.get(MAINTENANCE_ACCOUNT).toString());
			item.setUrgencies(hValues.get(MAINTENANCE_URGENCY).toString());
			item.setIssues(hValues.get(MAINTENANCE_ISSUE).toString());
			
			// Each flag compares the stored value's text with "1", so "1" gives true and any other
			// value, such as "0", gives false.
			if(hValues.get(MAINTENANCE_CHKMAINTENANCE).toString().equals("1")){
				item.setChkMaintenance(true);
			}else{
				item.setChkMaintenance(false);
			}

			if(hValues.get(MAINTENANCE_CHKPROPERTY).toString().equals("1")){
				item.setChkPropertyManager(true);
			}else{
				item.setChkPropertyManager(false);
			}

			if(hValues.get(MAINTENANCE_CHKGAS).toString().equals("1")){
				item.setChkGasCompany(true);
			}else{
				item.setChkGasCompany(false);
			}

			if(hValues.get(MAINTENANCE_CHKELECTRIC).toString().equals("1")){
				item.setChkElectric(true);
			}else{
				item.setChkElectric(false);
			}

			// The action and type are set before the attachment lookup because select is keyed by
			// getReportType().
			item.setReportAction(ChildActionEnum.ACTIVITY_MAINTENANCE.getValue());
			item.setReportType(MAINTENANCE_TYPE);
			item.setImageForReport(new AttachFileDBProcess().select(item.getReportID(), item.getReportType()));	
		}
		
		return item;
	}
	
	/**
	 * The long id from insertRow is cast to int and becomes the item's report id. Each attachment
	 * then gets that id and the item's report type before it is added, which is why the insert has
	 * to run first.
	 */
	public void add(DPSMaintenanceItem item) {
		ContentValues values = getValues(item);
		
		int reportID = (int) DatabaseHandler.Instance().insertRow(MAINTENANCETABLE, values);
		
		item.setReportID(reportID);
		
		//Add attach file for report
		if(!item.getImageForReport().isEmpty()){
			AttachFileDBProcess attachFileDBProcess = new AttachFileDBProcess();						
			for(DPSAttachFileItem attachFile : item.getImageForReport()){
				attachFile.setReportID(item.getReportID());
				attachFile.setReportType(item.getReportType());
				
				attachFileDBProcess.add(attachFile);
			}
		}
	}
	
	/**
	 * The report row is matched by its id. Only attachments with id 0 are inserted; attachments
	 * with a non-zero id are left untouched.
	 */
	public void update(DPSMaintenanceItem item) {
		ContentValues values = getValues(item);
		
		DatabaseHandler.Instance().updateRow(MAINTENANCETABLE, values, REPORT_ID + "=?", String.valueOf(item.getReportID()));
		
		//Add attach file for report
		if(!item.getImageForReport().isEmpty()){
			AttachFileDBProcess attachFileDBProcess = new AttachFileDBProcess();			
			for(DPSAttachFileItem attachFile : item.getImageForReport()){
				if(attachFile.getID() == 0){
					attachFile.setReportID(item.getReportID());
					attachFile.setReportType(item.getReportType());
					
					attachFileDBProcess.add(attachFile);
				}
			}
		}	
	}

	/**
	 * Attachments are deleted before the report row; a null attachment list skips that step.
	 */
	public void delete(DPSReportItem item) {
		//Delete attach files of report
		if(item.getImageForReport() != null){
			AttachFileDBProcess attachFileDBProcess = new AttachFileDBProcess();
			attachFileDBProcess.delete(item.getImageForReport());
		}
		
		DatabaseHandler.Instance().deleteRow(MAINTENANCETABLE, REPORT_ID + "=?", String.valueOf(item.getReportID()));
	}
	
	
	/**
	 * An isUploaded value of "1" sorts by upload date, and any other value sorts by last-updated
	 * date, newest first in both cases. The user name and the flag are bound as parameters.
	 */
	public ArrayList<DPSReportItem> selectReports(String userName, String isUploaded) {
		String strQuery = "SELECT * FROM " + MAINTENANCETABLE + " WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "=?";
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

			item.setReportAction(ChildActionEnum.ACTIVITY_MAINTENANCE.getValue());
			item.setReportType(MAINTENANCE_TYPE);
			item.setAccountReportID(hValues.get(MAINTENANCE_ACCOUNT).toString());
			
			lstItem.add(item);
		}

		return lstItem;
	}
	
	/**
	 * Picks this user's uploaded reports whose upload time, turned into a yyyymmddHHMMSS string by
	 * strftime, is at or before getDeleteDate(). The delete date is built into the SQL text, and
	 * only the user name is bound.
	 */
	public ArrayList<DPSReportItem> selectReportsForDelete(String userName) {
		String strQuery = "SELECT * FROM " + MAINTENANCETABLE + 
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
			item.setReportAction(ChildActionEnum.ACTIVITY_MAINTENANCE.getValue());
			item.setReportType(MAINTENANCE_TYPE);
			item.setAccountReportID(hValues.get(MAINTENANCE_ACCOUNT).toString());
			
			lstItem.add(item);
		}

		return lstItem;
	}

	/**
	 * Urgency is stored in lower case, and the issues are stored as the text of getIssuesObj().
	 */
	private ContentValues getValues(DPSMaintenanceItem item) {
		ContentValues values = new ContentValues();
		
		getReportValues(values, item);
		values.put(MAINTENANCE_ACCOUNT, item.getAccount());
		values.put(MAINTENANCE_ISSUE, item.getIssuesObj().toString());
		values.put(MAINTENANCE_URGENCY, item.getUrgency().toLowerCase());
		values.put(MAINTENANCE_CHKMAINTENANCE, item.getChkMaintenance());
		values.put(MAINTENANCE_CHKPROPERTY, item.getChkPropertyManager());
		values.put(MAINTENANCE_CHKGAS, item.getChkGasCompany());
		values.put(MAINTENANCE_CHKELECTRIC, item.getChkElectric());
			
		return values;
	}
}
