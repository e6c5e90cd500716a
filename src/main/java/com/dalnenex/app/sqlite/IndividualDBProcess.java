/*
 * Persists people linked to reports in tblIndividual, where each row points to its parent through
 * the reportid and reporttype pair. getValues and getItem convert between DPSIndividualItem and
 * the table's columns in the two directions. add, update, get and delete each act on one row by
 * its id, and selectIndividual loads every person for one report. Callers such as
 * IncidentDBProcess set the report id and type on an item before calling add.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.obj.DPSIndividualItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class IndividualDBProcess {

	/**
	 * Each name is used both in createTable and in the query and mapping code, so changing one
	 * here changes the schema and every query together.
	 */
	private static String INDIVIDUALTABLE = "tblIndividual";

	private static String INDIVIDUAL_ID = "id";
	private static String INDIVIDUAL_REPORTID = "reportid";
	private static String INDIVIDUAL_REPORTTYPE = "reporttype";
	private static String INDIVIDUAL_TYPE = "type";
	private static String INDIVIDUAL_FNAME = "firstname";
	private static String INDIVIDUAL_MNAME = "middlename";
	private static String INDIVIDUAL_LNAME = "lastname";
	private static String INDIVIDUAL_MPHONE = "mobilephone";
	private static String INDIVIDUAL_HPHONE = "homephone";
	private static String INDIVIDUAL_WPHONE = "workphone";
	private static String INDIVIDUAL_ADDRESS = "address";
	private static String INDIVIDUAL_ADDRESS2 = "address2";
	private static String INDIVIDUAL_CITY = "city";
	private static String INDIVIDUAL_STATE = "state";
	private static String INDIVIDUAL_ZIP = "zip";
	private static String INDIVIDUAL_BIRTHDATE = "birthdate";
	private static String INDIVIDUAL_GENDER = "gender";
	private static String INDIVIDUAL_DRIVER = "driver";
	private static String INDIVIDUAL_DRIVERSTATE = "driverstate";
	private static String INDIVIDUAL_EMAIL = "email";
	private static String INDIVIDUAL_COMPANY = "company";

	/**
	 * The id column takes two extra flags and getValues never writes it, so its value comes from
	 * the insert. Gender is limited to one character and birthdate to 20.
	 */
	public static void createTable(SQLiteDatabase db) {
		Vector<SqlLiteColumn> cols = new Vector<SqlLiteColumn>();
		cols.add(new SqlLiteColumn(INDIVIDUAL_ID, SqlLiteDataType.INTERGER, true, true));
		cols.add(new SqlLiteColumn(INDIVIDUAL_REPORTID, SqlLiteDataType.INTERGER));
		cols.add(new SqlLiteColumn(INDIVIDUAL_REPORTTYPE, SqlLiteDataType.VARCHAR, 50));
		cols.add(new SqlLiteColumn(INDIVIDUAL_TYPE, SqlLiteDataType.VARCHAR, 200));
		cols.add(new SqlLiteColumn(INDIVIDUAL_FNAME, SqlLiteDataType.VARCHAR, 50));
		cols.add(new SqlLiteColumn(INDIVIDUAL_MNAME, SqlLiteDataType.VARCHAR, 50));
		cols.add(new SqlLiteColumn(INDIVIDUAL_LNAME, SqlLiteDataType.VARCHAR, 50));
		cols.add(new SqlLiteColumn(INDIVIDUAL_MPHONE, SqlLiteDataType.VARCHAR, 30));
		cols.add(new SqlLiteColumn(INDIVIDUAL_HPHONE, SqlLiteDataType.VARCHAR, 30));
		cols.add(new SqlLiteColumn(INDIVIDUAL_WPHONE, SqlLiteDataType.VARCHAR, 30));
		cols.add(new SqlLiteColumn(INDIVIDUAL_ADDRESS, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(INDIVIDUAL_ADDRESS2, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(INDIVIDUAL_CITY, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(INDIVIDUAL_STATE, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(INDIVIDUAL_ZIP, SqlLiteDataType.VARCHAR, 200));
		cols.add(new SqlLiteColumn(INDIVIDUAL_BIRTHDATE, SqlLiteDataType.VARCHAR, 20));
		cols.add(new SqlLiteColumn(INDIVIDUAL_GENDER, SqlLiteDataType.VARCHAR, 1));
		cols.add(new SqlLiteColumn(INDIVIDUAL_DRIVER, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(INDIVIDUAL_DRIVERSTATE, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(INDIVIDUAL_EMAIL, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(INDIVIDUAL_COMPANY, SqlLiteDataType.VARCHAR, 1024));

		DatabaseHandler.Instance().createTable(db, INDIVIDUALTABLE, cols);
	}

	/**
	 * Returns null when no row has this id.
	 */
	public DPSIndividualItem get(int id) {
		DPSIndividualItem item = null;
		String query = "SELECT * FROM " + INDIVIDUALTABLE + " WHERE " + INDIVIDUAL_ID + "=?";
		Vector<HashMap<String, Object>> results = DatabaseHandler.Instance().selectData(query, new String[] { String.valueOf(id) });
		if (!results.isEmpty()) {
			HashMap<String, Object> data = results.elementAt(0);
			item = getItem(data);
		}

		return item;
	}

	/**
	 * The id the insert returns is written back into the item, so later update and delete calls by
	 * ID reach this row. It also clears the "ID 0 means new" marker that IncidentDBProcess.update
	 * relies on. Returns true only for a positive id.
	 */
	public boolean add(DPSIndividualItem item) {
		ContentValues values = getValues(item);
		long id = DatabaseHandler.Instance().insertRow(INDIVIDUALTABLE, values);
		item.setID((int) id);
		return id > 0;
	}

	/**
	 * The item must already have been added, so that its ID names a row. Every column except id is
	 * overwritten from the item.
	 */
	public void update(DPSIndividualItem item) {
		ContentValues values = getValues(item);
		DatabaseHandler.Instance().updateRow(INDIVIDUALTABLE, values, INDIVIDUAL_ID + "=?", String.valueOf(item.getID()));
	}

	public void delete(DPSIndividualItem item) {
		DatabaseHandler.Instance().deleteRow(INDIVIDUALTABLE, INDIVIDUAL_ID + "=?", String.valueOf(item.getID()));
	}

	/**
	 * id is an int and is concatenated straight into the SQL, while reportType is bound as a
	 * parameter, and both must match. For example, id 7 gives "WHERE reportid=7 AND reporttype=?".
	 */
	public ArrayList<DPSIndividualItem> selectIndividual(int id, String reportType) {
		ArrayList<DPSIndividualItem> items = new ArrayList<DPSIndividualItem>();
		String query = "SELECT * FROM " + INDIVIDUALTABLE + " WHERE " + INDIVIDUAL_REPORTID + "=" + id;
		query += " AND " + INDIVIDUAL_REPORTTYPE + "=?";

		Vector<HashMap<String, Object>> results = DatabaseHandler.Instance().selectData(query,
				new String[] { String.valueOf(reportType) });
		for (HashMap<String, Object> data : results) {
			DPSIndividualItem item = getItem(data);
			items.add(item);
		}

		return items;

	}

	/**
	 * id is left out, so an insert lets the database assign it and an update never changes the
	 * key.
	 */
	private ContentValues getValues(DPSIndividualItem item) {
		ContentValues values = new ContentValues();
		values.put(INDIVIDUAL_REPORTID, item.getReportID());
		values.put(INDIVIDUAL_REPORTTYPE, item.getReportType());
		values.put(INDIVIDUAL_TYPE, item.getType());
		values.put(INDIVIDUAL_FNAME, item.getFirstName());
		values.put(INDIVIDUAL_MNAME, item.getMiddleName());
		values.put(INDIVIDUAL_LNAME, item.getLastName());
		values.put(INDIVIDUAL_MPHONE, item.getMobilePhone());
		values.put(INDIVIDUAL_HPHONE, item.getHomePhone());
		values.put(INDIVIDUAL_WPHONE, item.getWorkPhone());
		values.put(INDIVIDUAL_ADDRESS, item.getAddress());
		values.put(INDIVIDUAL_ADDRESS2, item.getAddress2());
		values.put(INDIVIDUAL_CITY, item.getCity());
		values.put(INDIVIDUAL_STATE, item.getState());
		values.put(INDIVIDUAL_ZIP, item.getZip());
		values.put(INDIVIDUAL_GENDER, item.getGender());
		values.put(INDIVIDUAL_DRIVER, item.getDriver());
		values.put(INDIVIDUAL_DRIVERSTATE, item.getDriverState());
		values.put(INDIVIDUAL_EMAIL, item.getEmail());
		values.put(INDIVIDUAL_COMPANY, item.getCompany());
		values.put(INDIVIDUAL_BIRTHDATE, item.getDateOfBirth());
		return values;
	}

	/**
	 * The Integer casts assume selectData returns integer columns as Integer. Every text column
	 * except birthdate is read with toString, so a null there throws. A null birthdate leaves the
	 * item's default value in place.
	 */
	private DPSIndividualItem getItem(HashMap<String, Object> data) {
		DPSIndividualItem item = new DPSIndividualItem();

		item.setID((Integer) data.get(INDIVIDUAL_ID));
		item.setReportID((Integer) data.get(INDIVIDUAL_REPORTID));
		item.setReportType(data.get(INDIVIDUAL_REPORTTYPE).toString());
		item.setType(data.get(INDIVIDUAL_TYPE).toString());
		item.setFirstName(data.get(INDIVIDUAL_FNAME).toString());
		item.setMiddleName(data.get(INDIVIDUAL_MNAME).toString());
		item.setLastName(data.get(INDIVIDUAL_LNAME).toString());
		item.setMobilePhone(data.get(INDIVIDUAL_MPHONE).toString());
		item.setHomePhone(data.get(INDIVIDUAL_HPHONE).toString());
		item.setWorkPhone(data.get(INDIVIDUAL_WPHONE).toString());
		item.setAddress(data.get(INDIVIDUAL_ADDRESS).toString());
		item.setAddress2(data.get(INDIVIDUAL_ADDRESS2).toString());
		item.setCity(data.get(INDIVIDUAL_CITY).toString());
		item.setState(data.get(INDIVIDUAL_STATE).toString());
		item.setZip(data.get(INDIVIDUAL_ZIP).toString());
		if(data.get(INDIVIDUAL_BIRTHDATE)!=null){
			item.setDateOfBirth(data.get(INDIVIDUAL_BIRTHDATE).toString());
		}
		item.setGender(data.get(INDIVIDUAL_GENDER).toString());
		item.setDriver(data.get(INDIVIDUAL_DRIVER).toString());
		item.setDriverState(data.get(INDIVIDUAL_DRIVERSTATE).toString());
		item.setEmail(data.get(INDIVIDUAL_EMAIL).toString());
		item.setCompany(data.get(INDIVIDUAL_COMPANY).toString());

		return item;
	}


}
