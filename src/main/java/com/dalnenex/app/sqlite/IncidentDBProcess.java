/*
 * Stores incident reports in tblIncident and carries their attachments, individuals, vehicles and
 * additional selection categories through the matching DB process classes. createTables builds the
 * table from the shared report columns plus four incident columns. add inserts the incident row
 * first and then stamps each child with the new report id and the item's type before inserting it.
 * update rewrites the row, then inserts or updates children. delete removes the children before
 * the row. getItem and the two select methods rebuild items from rows and tag them with the
 * incident action and type.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.classes.Loader;
import com.dalnenex.app.main.ChildActionEnum;
import com.dalnenex.app.obj.DPSAttachFileItem;
import com.dalnenex.app.obj.DPSIncidentItem;
import com.dalnenex.app.obj.DPSIndividualItem;
import com.dalnenex.app.obj.DPSReportItem;
import com.dalnenex.app.obj.DPSVehiclesItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class IncidentDBProcess extends ReportDBProcess {

	private static String INCIDENTTABLE = "tblIncident";

	/**
	 * Public because loaded items get it as their report type, and child rows (attachments,
	 * categories) are looked up by that type string. Changing it orphans rows already saved under
	 * the old value.
	 */
	public static String INCIDENT_TYPE = "incident";

	private static String INCIDENT_ACCOUNT = "accountid";
	private static String INCIDENT_CLASSIFICATION = "class";
	private static String INCIDENT_LOCATION = "location";
	private static String INCIDENT_REPORTTIME = "reporttime";


	public static void createTables(SQLiteDatabase db) {
		createIncidentTable(db);
	}

	/**
	 * Shared report columns go first, then four incident columns, all VARCHAR: account and class
	 * are capped at 50, location and report time at 1024.
	 */
	private static void createIncidentTable(SQLiteDatabase db) {
		Vector<SqlLiteColumn> cols = new Vector<SqlLiteColumn>();
		createReportColumns(cols);

		cols.add(new SqlLiteColumn(INCIDENT_ACCOUNT, SqlLiteDataType.VARCHAR, 50));
		cols.add(new SqlLiteColumn(INCIDENT_CLASSIFICATION, SqlLiteDataType.VARCHAR, 50));
		cols.add(new SqlLiteColumn(INCIDENT_LOCATION, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(INCIDENT_REPORTTIME, SqlLiteDataType.VARCHAR, 1024));

		DatabaseHandler.Instance().createTable(db, INCIDENTTABLE, cols);
	}

	/**
	 * Returns null when no row has this report id. The inherited getItem fills the shared fields,
	 * then each incident column is read with toString, so a null in any of the four throws.
	 */
	public DPSIncidentItem getItem(int reportid) {
		DPSIncidentItem item = null;
		String query = "SELECT * FROM " + INCIDENTTABLE + " WHERE " + REPORT_ID + "=?";
		Vector<HashMap<String, Object>> results = DatabaseHandler.Instance().selectData(query, new String[] { String.valueOf(reportid) });
		if (!results.isEmpty()) {
			HashMap<String, Object> data = results.elementAt(0);
			item = new DPSIncidentItem();
			getItem(data, item);
			item.setAccount(data.get(INCIDENT_ACCOUNT).toString());
			item.setClassSificationID(data.get(INCIDENT_CLASSIFICATION).toString());
			item.setLocation(data.get(INCIDENT_LOCATION).toString());
			item.setReportTime(data.get(INCIDENT_REPORTTIME).toString());

			// Action and type are set before the two lookups below because both key on
			// getReportType() together with the report id.
			item.setReportAction(ChildActionEnum.ACTIVITY_INCIDENT.getValue());
			item.setReportType(IncidentDBProcess.INCIDENT_TYPE);

			AttachFileDBProcess attachfileDB = new AttachFileDBProcess();
			item.setImageForReport(attachfileDB.select(item.getReportID(), item.getReportType()));

			SelectionCategoryDBProcess catDb = new SelectionCategoryDBProcess();
			item.setAdditionals(catDb.getItems(Loader.CAT_ADDITIONAL, item.getReportID(), item.getReportType()));
		}

		return item;
	}

	/**
	 * The incident row must be inserted first, because every child below needs the id that the
	 * insert returns.
	 */
	public void add(DPSIncidentItem item) {
		ContentValues values = getValues(item);
		long id = DatabaseHandler.Instance().insertRow(INCIDENTTABLE, values);
		// The long row id is narrowed to int. Each child is then stamped with this id and the
		// item's report type, so later lookups by that pair find it.
		item.setReportID((int) id);

		if (!item.getImageForReport().isEmpty()) {
			AttachFileDBProcess attachFileDB = new AttachFileDBProcess();
			for (DPSAttachFileItem targetData : item.getImageForReport()) {
				targetData.setReportID(item.getReportID());
				targetData.setReportType(item.getReportType());
				attachFileDB.add(targetData);
			}
		}

		if (!item.getIndividuals().isEmpty()) {
			IndividualDBProcess db = new IndividualDBProcess();
			for (DPSIndividualItem itemdata : item.getIndividuals()) {
				itemdata.setReportID(item.getReportID());
				itemdata.setReportType(item.getReportType());
				db.add(itemdata);
			}
		}

		if (!item.getVehicles().isEmpty()) {
			VehicleDBProcess db = new VehicleDBProcess();
			for (DPSVehiclesItem vehicledata : item.getVehicles()) {
				vehicledata.setReportID(item.getReportID());
				vehicledata.setReportType(item.getReportType());
				db.add(vehicledata);
			}
		}

		// Categories receive the raw long id rather than getReportID(); the two are equal whenever
		// the id fits in an int.
		SelectionCategoryDBProcess additionalCatDB = new SelectionCategoryDBProcess();
		if (!item.getAdditionals().isEmpty()) {
			additionalCatDB.add(item.getAdditionals(), id, item.getReportType());
		}
	}

	/**
	 * The row is matched by report id. A child whose ID is 0 counts as new and is inserted under
	 * this report; a child with any other ID is updated in place. Rows for children no longer in
	 * the lists are not touched here.
	 */
	public void update(DPSIncidentItem item) {
		ContentValues values = getValues(item);
		DatabaseHandler.Instance().updateRow(INCIDENTTABLE, values, REPORT_ID + "=?", String.valueOf(item.getReportID()));

		if (!item.getImageForReport().isEmpty()) {
			AttachFileDBProcess attachFileDB = new AttachFileDBProcess();
			for (DPSAttachFileItem targetData : item.getImageForReport()) {
				// Attachments that are already saved (ID not 0) are neither rewritten nor removed;
				// only new ones are inserted.
				if (targetData.getID() == 0) {
					targetData.setReportID(item.getReportID());
					targetData.setReportType(item.getReportType());
					attachFileDB.add(targetData);
				}
			}
		}

		if (!item.getIndividuals().isEmpty()) {
			IndividualDBProcess db = new IndividualDBProcess();
			for (DPSIndividualItem itemdata : item.getIndividuals()) {
				if (itemdata.getID() == 0) {
					itemdata.setReportID(item.getReportID());
					itemdata.setReportType(item.getReportType());
					db.add(itemdata);
				} else {
					db.update(itemdata);
				}
			}
		}

		if (!item.getVehicles().isEmpty()) {
			VehicleDBProcess db = new VehicleDBProcess();
			for (DPSVehiclesItem vehicledata : item.getVehicles()) {
				if (vehicledata.getID() == 0) {
					vehicledata.setReportID(item.getReportID());
					vehicledata.setReportType(item.getReportType());
					db.add(vehicledata);
				} else {
					db.update(vehicledata);
				}
			}
		}

		// Additional categories are replaced as a whole: every CAT_ADDITIONAL row for this report
		// and type is deleted, then the current list is added. An empty list therefore clears
		// them.
		SelectionCategoryDBProcess additionalCatDB = new SelectionCategoryDBProcess();
		additionalCatDB.delete(Loader.CAT_ADDITIONAL, item.getReportID(), item.getReportType());
		if (!item.getAdditionals().isEmpty()) {
			additionalCatDB.add(item.getAdditionals(), item.getReportID(), item.getReportType());
		}
	}

	/**
	 * Children go first and the incident row last. Individuals and vehicles are deleted one by one
	 * by their own ID, while attachments are handed over as a single list. Only the attachment
	 * list is checked for null.
	 */
	public void delete(DPSReportItem item) {

		if (!item.getIndividuals().isEmpty()) {
			IndividualDBProcess individualDB = new IndividualDBProcess();
			for (DPSIndividualItem targetData : item.getIndividuals()) {
				individualDB.delete(targetData);
			}
		}

		if (!item.getVehicles().isEmpty()) {
			VehicleDBProcess vehicleDB = new VehicleDBProcess();
			for (DPSVehiclesItem targetData : item.getVehicles()) {
				vehicleDB.delete(targetData);
			}
		}

		if (item.getImageForReport() != null && !item.getImageForReport().isEmpty()) {
			AttachFileDBProcess fileDB = new AttachFileDBProcess();
			fileDB.delete(item.getImageForReport());
		}

		new SelectionCategoryDBProcess().delete(Loader.CAT_ADDITIONAL, item.getReportID(), item.getReportType());

		DatabaseHandler.Instance().deleteRow(INCIDENTTABLE, REPORT_ID + "=?", String.valueOf(item.getReportID()));
	}

	/**
	 * The flag is compared as a string. "1" sorts by upload date, newest first; any other value,
	 * such as "0", sorts by last-updated date, newest first.
	 */
	public ArrayList<DPSReportItem> selectReports(String userId, String isUploadedFlg) {
		ArrayList<DPSReportItem> items = new ArrayList<DPSReportItem>();
		String query = "SELECT * FROM " + INCIDENTTABLE + " WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "=?";
		if ("1".equals(isUploadedFlg)) {
			query += " ORDER BY " + REPORT_UPLOADDATED + " DESC";
		} else {
			query += " ORDER BY " + REPORT_LASTUPDATED + " DESC";
		}
		Vector<HashMap<String, Object>> results = DatabaseHandler.Instance().selectData(query,
				new String[] { String.valueOf(userId), String.valueOf(isUploadedFlg) });
		// Each row becomes a plain DPSReportItem with only the shared fields, plus the account
		// column copied into the account report id. No attachments or children are loaded.
		for (HashMap<String, Object> data : results) {
			DPSReportItem item = new DPSReportItem();
			getItem(data, item);
			item.setReportAction(ChildActionEnum.ACTIVITY_INCIDENT.getValue());
			item.setReportType(IncidentDBProcess.INCIDENT_TYPE);
			item.setAccountReportID(data.get(INCIDENT_ACCOUNT).toString());
			items.add(item);
		}
		return items;
	}

	/**
	 * Selects this user's uploaded incidents whose upload date is at or before getDeleteDate(),
	 * with no ordering.
	 */
	public ArrayList<DPSReportItem> selectReportsForDelete(String userId) {
		ArrayList<DPSReportItem> items = new ArrayList<DPSReportItem>();
		String query = "SELECT * FROM " + INCIDENTTABLE;
		query += " WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "='1'";
		// Both sides are formatted as 14-digit year-to-second strings, so the text comparison
		// follows time order. getDeleteDate() is placed into the SQL text itself, not bound as a
		// parameter.
		query += " AND strftime('%Y%m%d%H%M%S'," + REPORT_UPLOADDATED + ") <= strftime('%Y%m%d%H%M%S','"
				+ getDeleteDate() + "')";
		Vector<HashMap<String, Object>> results = DatabaseHandler.Instance().selectData(query,
				new String[] { String.valueOf(userId) });
		for (HashMap<String, Object> data : results) {
			DPSReportItem item = new DPSReportItem();
			getItem(data, item);
			item.setReportAction(ChildActionEnum.ACTIVITY_INCIDENT.getValue());
			item.setReportType(IncidentDBProcess.INCIDENT_TYPE);
			item.setAccountReportID(data.get(INCIDENT_ACCOUNT).toString());
			items.add(item);
		}
		return items;
	}

	/**
	 * Shared report values are filled first and then the four incident columns, so the same map
	 * serves both insert and update.
	 */
	private ContentValues getValues(DPSIncidentItem item) {
		ContentValues values = new ContentValues();
		getReportValues(values, item);
		values.put(INCIDENT_ACCOUNT, item.getAccount());
		values.put(INCIDENT_CLASSIFICATION, item.getClassSificationID());
		values.put(INCIDENT_LOCATION, item.getLocation());
		values.put(INCIDENT_REPORTTIME, item.getReportTime());
		return values;
	}
}
