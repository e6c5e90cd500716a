/*
 * Stores patrol reports in a SQLite table of their own and handles their child rows: image
 * attachments and three selection-category lists (arrivals, contacts, observations), each keyed by
 * report id plus the "patrol" type string. The table uses the shared report columns from
 * ReportDBProcess plus account and shift columns. getValues and the inherited getItem(HashMap,
 * item) map between rows and items in both directions. add, update and delete keep the child rows
 * in step with the main row. The two select methods return lightweight DPSReportItem summaries for
 * listing and for purging.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.classes.Loader;
import com.dalnenex.app.main.ChildActionEnum;
import com.dalnenex.app.obj.DPSAttachFileItem;
import com.dalnenex.app.obj.DPSPatrolItem;
import com.dalnenex.app.obj.DPSReportItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Data-access helper for patrol reports; it inherits the shared column names and row-mapping
 * helpers from ReportDBProcess.
 */
public class PatrolDBProcess extends ReportDBProcess {
	private static String PATROLTABLE = "tblPatrol";

	private static String PATROL_ACCOUNT = "accountid";
	private static String PATROL_STARTSHIFT = "startshift";
	private static String PATROL_ENDSHIFT = "endshift";
	/**
	 * Stored as the report type and used with the report id to key this report's attachments and
	 * category rows.
	 */
	public static String PATROL_TYPE = "patrol";

	public static void createTables(SQLiteDatabase sqlDb) {
		createPatrolTable(sqlDb);
	}

	/**
	 * The shared report columns come first, so the patrol table carries every column that
	 * ReportDBProcess.getItem reads back.
	 */
	private static void createPatrolTable(SQLiteDatabase sqlDb) {
		Vector<SqlLiteColumn> columns = new Vector<SqlLiteColumn>();
		createReportColumns(columns);
		columns.add(new SqlLiteColumn(PATROL_STARTSHIFT,
				SqlLiteDataType.VARCHAR, 10));
		columns.add(new SqlLiteColumn(PATROL_ENDSHIFT, SqlLiteDataType.VARCHAR,
				10));
		columns.add(new SqlLiteColumn(PATROL_ACCOUNT, SqlLiteDataType.VARCHAR,
				50));

		DatabaseHandler.Instance().createTable(sqlDb, PATROLTABLE, columns);
	}

	/**
	 * Returns null when no row has this id; otherwise a fully loaded item with its attachments and
	 * all three category lists filled in.
	 */
	public DPSPatrolItem getItem(int reportId) {
		DPSPatrolItem item = null;
		String query = "SELECT * FROM " + PATROLTABLE + " WHERE " + REPORT_ID
				+ "=?";
		Vector<HashMap<String, Object>> listHashMap = DatabaseHandler
				.Instance().selectData(query,
						new String[] { String.valueOf(reportId) });
		if (!listHashMap.isEmpty()) {
			HashMap<String, Object> hashMap = listHashMap.elementAt(0);
			item = new DPSPatrolItem();
			getItem(hashMap, item);

			// The account and shift columns must hold non-null values here, since toString is
			// called on them directly.
			item.setAccount(hashMap.get(PATROL_ACCOUNT).toString());
			item.setStartShift(hashMap.get(PATROL_STARTSHIFT).toString());
			item.setEndShift(hashMap.get(PATROL_ENDSHIFT).toString());
			// Action and type are fixed here rather than read from the row, so the type used for
			// the child lookups below is always "patrol".
			item.setReportAction(ChildActionEnum.ACTIVITY_PATROL.getValue());
			item.setReportType(PATROL_TYPE);

			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			item.setImageForReport(attachFileProcess.select(
					item.getReportID(), item.getReportType()));
			SelectionCategoryDBProcess categoryProcess = new SelectionCategoryDBProcess();
			item.setArrivals(categoryProcess.getItems(Loader.CAT_ARRIVES,
					item.getReportID(), item.getReportType()));
			item.setContacts(categoryProcess.getItems(Loader.CAT_CONTACT,
					item.getReportID(), item.getReportType()));
			item.setObservations(categoryProcess.getItems(
					Loader.CAT_PROBSERVATION, item.getReportID(),
					item.getReportType()));
		}
		return item;
	}

	/**
	 * Inserts the main row first, because the generated id becomes the foreign key for every child
	 * row written after it.
	 */
	public void add(DPSPatrolItem item) {
		ContentValues values = getValues(item);
		long id = DatabaseHandler.Instance().insertRow(PATROLTABLE, values);
		// The long row id is narrowed to int to fit the item's report id.
		item.setReportID((int) id);

		if (!item.getImageForReport().isEmpty()) {
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			// Each attachment is stamped with the new report id and type before it is saved, so
			// getItem can find it again by that pair.
			for (DPSAttachFileItem fileItem : item.getImageForReport()) {
				fileItem.setReportID(item.getReportID());
				fileItem.setReportType(item.getReportType());
				attachFileProcess.add(fileItem);
			}
		}

		// Empty category lists are skipped, so a patrol with no selections writes no category rows
		// at all.
		SelectionCategoryDBProcess categoryProcess = new SelectionCategoryDBProcess();
		if (!item.getArrivals().isEmpty()) {
			categoryProcess.add(item.getArrivals(), id, item.getReportType());
		}
		if (!item.getContacts().isEmpty()) {
			categoryProcess.add(item.getContacts(), id, item.getReportType());
		}
		if (!item.getObservations().isEmpty()) {
			categoryProcess
					.add(item.getObservations(), id, item.getReportType());
		}
	}

	/**
	 * Rewrites the main row by report id and then brings the child rows up to date.
	 */
	public void update(DPSPatrolItem item) {
		ContentValues values = getValues(item);
		DatabaseHandler.Instance().updateRow(PATROLTABLE, values,
				REPORT_ID + "=?", String.valueOf(item.getReportID()));

		if (!item.getImageForReport().isEmpty()) {
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			for (DPSAttachFileItem fileItem : item.getImageForReport()) {
				// Only attachments with id 0 are inserted; any attachment with another id is left
				// as it is.
				if (fileItem.getID() == 0) {
					fileItem.setReportID(item.getReportID());
					fileItem.setReportType(item.getReportType());
					attachFileProcess.add(fileItem);
				}
			}
		}

		// Each category list is cleared for this report and then rewritten from the item, so the
		// stored selections end up matching the item exactly, including when a list is now empty.
		SelectionCategoryDBProcess categoryProcess = new SelectionCategoryDBProcess();
		categoryProcess.delete(Loader.CAT_ARRIVES, item.getReportID(),
				item.getReportType());
		if (!item.getArrivals().isEmpty()) {
			categoryProcess.add(item.getArrivals(), item.getReportID(),
					item.getReportType());
		}

		categoryProcess.delete(Loader.CAT_CONTACT, item.getReportID(),
				item.getReportType());
		if (!item.getContacts().isEmpty()) {
			categoryProcess.add(item.getContacts(), item.getReportID(),
					item.getReportType());
		}

		categoryProcess.delete(Loader.CAT_PROBSERVATION, item.getReportID(),
				item.getReportType());
		if (!item.getObservations().isEmpty()) {
			categoryProcess.add(item.getObservations(), item.getReportID(),
					item.getReportType());
		}
	}

	/**
	 * Removes children before the main row. Attachments are removed only through the list held on
	 * the item, so callers such as ReportDBProcess.deleteReport load that list first; categories
	 * are removed by id and type.
	 */
	public void delete(DPSReportItem item) {
		if (item.getImageForReport() != null
				&& !item.getImageForReport().isEmpty()) {
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			attachFileProcess.delete(item.getImageForReport());
		}
		SelectionCategoryDBProcess categoryProcess = new SelectionCategoryDBProcess();
		categoryProcess.delete(Loader.CAT_ARRIVES, item.getReportID(),
				item.getReportType());
		categoryProcess.delete(Loader.CAT_CONTACT, item.getReportID(),
				item.getReportType());
		categoryProcess.delete(Loader.CAT_PROBSERVATION, item.getReportID(),
				item.getReportType());

		DatabaseHandler.Instance().deleteRow(PATROLTABLE,
				REPORT_ID + "=?", String.valueOf(item.getReportID()));
	}

	/**
	 * A value of "1" for uploaded sorts by upload date and any other value sorts by last-update
	 * date; both orders put the newest rows first.
	 */
	public ArrayList<DPSReportItem> selectReports(String user,
			String uploaded) {
		String query = "SELECT * FROM " + PATROLTABLE + " WHERE "
				+ REPORT_USER + "=? " + "AND " + ISUPLOADED + "=?";
		if ("1".equals(uploaded))
			query += " ORDER BY " + REPORT_UPLOADDATED + " DESC";
		else
			query += " ORDER BY " + REPORT_LASTUPDATED + " DESC";

		Vector<HashMap<String, Object>> listHashMap = DatabaseHandler
				.Instance().selectData(query,
						new String[] { String.valueOf(user), String.valueOf(uploaded) });

		ArrayList<DPSReportItem> listItems = new ArrayList<DPSReportItem>();
		for (HashMap<String, Object> hashMap : listHashMap) {
			DPSReportItem item = new DPSReportItem();
			getItem(hashMap, item);
			item.setReportAction(ChildActionEnum.ACTIVITY_PATROL.getValue());
			item.setReportType(PATROL_TYPE);
			// The account column is copied into the summary's account report id.
			item.setAccountReportID(hashMap.get(PATROL_ACCOUNT).toString());
			listItems.add(item);
		}
		return listItems;
	}

	/**
	 * Picks this user's uploaded reports whose upload time is at or before the cutoff from
	 * getDeleteDate, which is now minus fourteen days.
	 */
	public ArrayList<DPSReportItem> selectReportsForDelete(String user) {
		String query = "SELECT * FROM " + PATROLTABLE + " WHERE "
				+ REPORT_USER + "=? " + "AND " + ISUPLOADED
				+ "='1'";
		// strftime renders both sides in the same fixed-width digit pattern, so comparing the text
		// orders them by time. The cutoff is inserted into the SQL as text, not bound as a
		// parameter.
		query += " AND strftime('%Y%m%d%H%M%S'," + REPORT_UPLOADDATED + ") <= strftime('%Y%m%d%H%M%S','" + getDeleteDate() + "')";

		Vector<HashMap<String, Object>> listHashMap = DatabaseHandler
				.Instance().selectData(query,
						new String[] { String.valueOf(user) });

		ArrayList<DPSReportItem> listItems = new ArrayList<DPSReportItem>();
		for (HashMap<String, Object> hashMap : listHashMap) {
			DPSReportItem item = new DPSReportItem();
			getItem(hashMap, item);
			item.setReportAction(ChildActionEnum.ACTIVITY_PATROL.getValue());
			item.setReportType(PATROL_TYPE);
			item.setAccountReportID(hashMap.get(PATROL_ACCOUNT).toString());
			listItems.add(item);
		}
		return listItems;
	}

	/**
	 * Builds the shared report columns through getReportValues and then adds the patrol-only
	 * columns, giving one set of values for both insert and update.
	 */
	private ContentValues getValues(DPSPatrolItem item) {
		ContentValues values = new ContentValues();
		getReportValues(values, item);
		values.put(PATROL_ACCOUNT, item.getAccount());
		values.put(PATROL_STARTSHIFT, item.getStartShift());
		values.put(PATROL_ENDSHIFT, item.getEndShift());
		return values;
	}

}
