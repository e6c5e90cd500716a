/*
 * Persists warning reports through the DatabaseHandler singleton. createTables builds the schema
 * from the shared report columns plus eight warning columns. add and update write the report row
 * and then its child rows, and delete removes the child rows before the report row. The inherited
 * getItem(hValues, item) and getReportValues map the shared fields, so this class's own mapping
 * covers only the eight extra columns. getItem loads a full DPSWarningItem with its children,
 * while the two select methods build lighter DPSReportItem summaries without them.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.classes.Loader;
import com.dalnenex.app.main.ChildActionEnum;
import com.dalnenex.app.obj.DPSAttachFileItem;
import com.dalnenex.app.obj.DPSIndividualItem;
import com.dalnenex.app.obj.DPSReportItem;
import com.dalnenex.app.obj.DPSWarningItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads and writes warning reports in tblWarning. Code violations, individuals and attachments
 * are kept in other tables, linked by report ID and report type.
 */
public class WarningDBProcess extends ReportDBProcess {
	/**
	 * Set as the report type of every item this class loads, and used as the key under which that
	 * item's child rows are looked up.
	 */
	public static String WARNING_TYPE = "warning";
	private static String WARNINGTABLE = "tblWarning";

	/**
	 * These column names are also the keys of the row maps that selectData returns, so getItem and
	 * getValues must use the same constants.
	 */
	private static String WARNING_ACCOUNT = "accountid";
	private static String WARNING_INTERNALID = "internalid";
	private static String WARNING_OTHERID = "otherid";
	/**
	 * Stored from a Boolean by getValues and read back in getItem by comparing the text with "1".
	 */
	private static String WARNING_CHKVIOLATOR = "chkviolator";
	private static String WARNING_GUESTVIOLATOR = "guestviolator";
	private static String WARNING_CHKWARNEDVIOLATOR = "chkwarnedviolator";
	private static String WARNING_FINEPAYEE = "finepayee";
	private static String WARNING_FINEAMOUNT = "fineamount";

	public static void createTables(SQLiteDatabase database) {
		createWarningTable(database);
	}

	private static void createWarningTable(SQLiteDatabase database) {
		// The shared report columns come first, then the warning columns are appended in this
		// order.
		Vector<SqlLiteColumn> lstColumn = new Vector<SqlLiteColumn>();
		createReportColumns(lstColumn);
		lstColumn.add(new SqlLiteColumn(WARNING_ACCOUNT, SqlLiteDataType.VARCHAR, 50));
		lstColumn.add(new SqlLiteColumn(WARNING_INTERNALID, SqlLiteDataType.VARCHAR, 100));
		lstColumn.add(new SqlLiteColumn(WARNING_OTHERID, SqlLiteDataType.VARCHAR, 100));
		lstColumn.add(new SqlLiteColumn(WARNING_CHKVIOLATOR, SqlLiteDataType.BOOL));
		lstColumn.add(new SqlLiteColumn(WARNING_GUESTVIOLATOR, SqlLiteDataType.VARCHAR, 1024));
		lstColumn.add(new SqlLiteColumn(WARNING_CHKWARNEDVIOLATOR, SqlLiteDataType.BOOL));
		lstColumn.add(new SqlLiteColumn(WARNING_FINEPAYEE, SqlLiteDataType.VARCHAR, 1024));
		lstColumn.add(new SqlLiteColumn(WARNING_FINEAMOUNT, SqlLiteDataType.VARCHAR, 100));

		DatabaseHandler.Instance().createTable(database, WARNINGTABLE, lstColumn);
	}

	/**
	 * Returns null when no row has this report ID. Attachments and code violations are keyed by
	 * the report type set just before them.
	 */
	public DPSWarningItem getItem(int reportID) {
		// Stays null when the query finds no row.
		DPSWarningItem item = null;

		String strQuery = "SELECT * FROM " + WARNINGTABLE + " WHERE " + REPORT_ID + "=?";

		Vector<HashMap<String, Object>> vector = DatabaseHandler.Instance().selectData(strQuery, new String[] {String.valueOf(reportID)});

		// Only the first returned row is read.
		if(! vector.isEmpty()){
			HashMap<String, Object> hValues = vector.elementAt(0);
			item = new DPSWarningItem();

			// The inherited overload fills the shared report fields from the same row map.
			getItem(hValues, item);

			// toString is called directly on each value, so every warning column must be present
			// and non-null in the row map.
			item.setAccount(hValues.get(WARNING_ACCOUNT).toString());
			item.setInternalID(hValues.get(WARNING_INTERNALID).toString());
			item.setOtherID(hValues.get(WARNING_OTHERID).toString());
			// "1" gives true; any other text, such as "0", gives false.
			item.setChkViolator(hValues.get(WARNING_CHKVIOLATOR).toString().equals("1"));
			item.setGuestViolator(hValues.get(WARNING_GUESTVIOLATOR).toString());
			item.setChkWarnedViolator(hValues.get(WARNING_CHKWARNEDVIOLATOR).toString().equals("1"));
			item.setFinePayee(hValues.get(WARNING_FINEPAYEE).toString());
			item.setFineAmount(hValues.get(WARNING_FINEAMOUNT).toString());

			// The action and the type are fixed for warnings and are not read from the row.
			item.setReportAction(ChildActionEnum.ACTIVITY_WARNING.getValue());
			item.setReportType(WARNING_TYPE);
			// The child lookups use item.getReportID() and the type set on the line above, so they
			// must stay after both.
			item.setImageForReport(new AttachFileDBProcess().select(item.getReportID(), item.getReportType()));
			item.setCodeViolations(new SelectionCategoryDBProcess().getItems(Loader.CAT_CODEVIOLATION, item.getReportID(), item.getReportType()));
		}

		return item;
	}

	/**
	 * The generated ID is written to the item before the code violations, attachments and
	 * individuals are stored under it and the item's report type.
	 */
	public void add(DPSWarningItem item) {
		// The long row ID is narrowed to int for the item, but the code violations below are given
		// the long value directly.
		long reportID = DatabaseHandler.Instance().insertRow(WARNINGTABLE, getValues(item));
		item.setReportID((int)reportID);

		// add never sets the item's report type itself, so the caller must set it first; every
		// child row is keyed by it.
		if(!item.getCodeViolations().isEmpty()){
			new SelectionCategoryDBProcess().add(item.getCodeViolations(), reportID, item.getReportType());
		}

		AttachFileDBProcess attachFileDBProcess = new AttachFileDBProcess();
		// Each attachment is linked to the new report before it is inserted. This list and the
		// individuals list are iterated without a null check, so neither may be null.
		for(DPSAttachFileItem attachFile : item.getImageForReport()){
			attachFile.setReportID(item.getReportID());
			attachFile.setReportType(item.getReportType());
			attachFileDBProcess.add(attachFile);
		}

		IndividualDBProcess individualDBProcess = new IndividualDBProcess();
		for(DPSIndividualItem individual : item.getIndividuals()){
			individual.setReportID(item.getReportID());
			individual.setReportType(item.getReportType());
			individualDBProcess.add(individual);
		}
	}

	/**
	 * Code violations are fully replaced; attachments and individuals are only added or updated.
	 */
	public void update(DPSWarningItem item) {
		ContentValues values = getValues(item);

		// Only the row whose report ID matches is rewritten, with the same column set that add
		// inserts.
		DatabaseHandler.Instance().updateRow(WARNINGTABLE, values, REPORT_ID + "=?", String.valueOf(item.getReportID()));

		SelectionCategoryDBProcess catSelectDBProcess = new SelectionCategoryDBProcess();
		// Deleting before re-adding replaces the stored set of code violations. If the item's list
		// is empty, no code violations remain afterwards.
		catSelectDBProcess.delete(Loader.CAT_CODEVIOLATION, item.getReportID(), item.getReportType());
		if(!item.getCodeViolations().isEmpty()){
			catSelectDBProcess.add(item.getCodeViolations(), item.getReportID(), item.getReportType());
		}

		if(!item.getImageForReport().isEmpty()){
			AttachFileDBProcess attachFileDBProcess = new AttachFileDBProcess();
			for(DPSAttachFileItem attachFile : item.getImageForReport()){
				// Only attachments with ID 0 count as new and are inserted; attachments that
				// already have an ID are not written here.
				if(attachFile.getID() == 0){
					attachFile.setReportID(item.getReportID());
					attachFile.setReportType(item.getReportType());

					attachFileDBProcess.add(attachFile);
				}
			}
		}

		if(!item.getIndividuals().isEmpty()){
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			for(DPSIndividualItem individual : item.getIndividuals()){
				// An ID of 0 means not yet stored, so the individual is linked and inserted; any
				// other ID updates the existing row.
				if(individual.getID() == 0){
					individual.setReportID(item.getReportID());
					individual.setReportType(item.getReportType());

					individualDBProcess.add(individual);
				}else{
					individualDBProcess.update(individual);
				}
			}
		}
	}

	/**
	 * Child rows go first and the report row last. Individuals and attachments are taken from the
	 * item's own lists, which deleteReport loads first.
	 */
	public void delete(DPSReportItem item) {
		SelectionCategoryDBProcess catSelectDBProcess = new SelectionCategoryDBProcess();
		catSelectDBProcess.delete(Loader.CAT_CODEVIOLATION, item.getReportID(), item.getReportType());

		// The null checks let this accept summary items from selectReports, whose child lists may
		// not be loaded.
		if(item.getIndividuals() != null && !item.getIndividuals().isEmpty()){
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			for(DPSIndividualItem individual : item.getIndividuals()){
				individualDBProcess.delete(individual);
			}
		}

		if(item.getImageForReport() != null && !item.getImageForReport().isEmpty()){
			new AttachFileDBProcess().delete(item.getImageForReport());
		}

		// The report row is removed only after its child rows.
		DatabaseHandler.Instance().deleteRow(WARNINGTABLE, REPORT_ID + "=?", String.valueOf(item.getReportID()));
	}

	/**
	 * When isUploaded is "1", the results are sorted by upload time, newest first; any other
	 * value, such as "0", sorts them by last update time. A null userName is bound as the text
	 * "null", because String.valueOf is called on it.
	 */
	public ArrayList<DPSReportItem> selectReports(String userName, String isUploaded) {
		String strQuery = "SELECT * FROM " + WARNINGTABLE + " WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "=?";
		if ("1".equals(isUploaded)) {
			strQuery += " ORDER BY " + REPORT_UPLOADDATED + " DESC";
		}
		else {
			strQuery += " ORDER BY " + REPORT_LASTUPDATED + " DESC";
		}

		Vector<HashMap<String, Object>> vector = DatabaseHandler.Instance().selectData(strQuery, new String[] {String.valueOf(userName), String.valueOf(isUploaded)});

		return toReportItems(vector);
	}

	/**
	 * Picks uploaded reports whose upload time is at or before getDeleteDate().
	 */
	public ArrayList<DPSReportItem> selectReportsForDelete(String userName) {
		// Both sides are reduced to a digits-only timestamp with strftime, so a row uploaded
		// exactly at the cut-off time is included. If either value is not a date SQLite
		// recognises, strftime gives NULL and the row is left out.
		String strQuery = "SELECT * FROM " + WARNINGTABLE +
				" WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "='1'" +
				" AND strftime('%Y%m%d%H%M%S'," + REPORT_UPLOADDATED + ") <= strftime('%Y%m%d%H%M%S',?)";

		Vector<HashMap<String, Object>> vector = DatabaseHandler.Instance().selectData(strQuery, new String[] {String.valueOf(userName), getDeleteDate()});

		return toReportItems(vector);
	}

	/**
	 * Builds summaries only: the shared fields, the fixed action and type, and the account column.
	 * No child rows are loaded.
	 */
	private ArrayList<DPSReportItem> toReportItems(Vector<HashMap<String, Object>> vector) {
		ArrayList<DPSReportItem> lstItem = new ArrayList<DPSReportItem>();

		for(HashMap<String, Object> hValues : vector) {
			DPSReportItem item = new DPSReportItem();

			getItem(hValues, item);
			item.setReportAction(ChildActionEnum.ACTIVITY_WARNING.getValue());
			item.setReportType(WARNING_TYPE);
			// The account column is exposed on summaries as the account report ID.
			item.setAccountReportID(hValues.get(WARNING_ACCOUNT).toString());

			lstItem.add(item);
		}

		return lstItem;
	}

	/**
	 * The shared report values go in first, then the eight warning columns; the two flags are
	 * stored as Booleans.
	 */
	private ContentValues getValues(DPSWarningItem item) {
		ContentValues values = new ContentValues();

		getReportValues(values, item);

		values.put(WARNING_ACCOUNT, item.getAccount());
		values.put(WARNING_INTERNALID, item.getInternalID());
		values.put(WARNING_OTHERID, item.getOtherID());
		values.put(WARNING_CHKVIOLATOR, item.isChkViolator());
		values.put(WARNING_GUESTVIOLATOR, item.getGuestViolator());
		values.put(WARNING_CHKWARNEDVIOLATOR, item.isChkWarnedViolator());
		values.put(WARNING_FINEPAYEE, item.getFinePayee());
		values.put(WARNING_FINEAMOUNT, item.getFineAmount());

		return values;
	}
}
