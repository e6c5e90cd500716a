/*
 * Stores category selections for a report in tblCategoryReport, one row per selected item, keyed
 * by category type, report id and report type. createCategoryReportTable defines the table. add
 * writes one row per item, delete removes every row that matches a category type and report, and
 * getItems reads them back as DPSCategoryItem objects. add never checks for existing rows, so
 * callers replace a selection by calling delete before add.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.obj.DPSCategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SelectionCategoryDBProcess {
	
	/**
	 * These table and column names are used both by the table definition in
	 * createCategoryReportTable and by the SQL built in the methods below, so renaming one changes
	 * the schema and every query together.
	 */
	protected static String CATEGORY_TABLE = "tblCategoryReport";
	
	protected static String CATEGORY_ID = "categoryid";
	protected static String CATEGORY_VALUE = "categoryvalue";
	protected static String CATEGORY_TYPE= "categorytype";
	protected static String REPORT_ID = "reportid";
	protected static String REPORT_TYPE = "reporttype";

	public static void createCategoryReportTable(SQLiteDatabase objDb) {
		Vector<SqlLiteColumn> objColumns = new Vector<SqlLiteColumn>();
		objColumns.add(new SqlLiteColumn(CATEGORY_TYPE, SqlLiteDataType.VARCHAR,50));
		objColumns.add(new SqlLiteColumn(CATEGORY_ID, SqlLiteDataType.VARCHAR,50));
		objColumns.add(new SqlLiteColumn(CATEGORY_VALUE, SqlLiteDataType.VARCHAR, 1024));
		objColumns.add(new SqlLiteColumn(REPORT_ID, SqlLiteDataType.INTERGER));
		objColumns.add(new SqlLiteColumn(REPORT_TYPE, SqlLiteDataType.VARCHAR, 50));
		
		DatabaseHandler.Instance().createTable(objDb, CATEGORY_TABLE, objColumns);
	}
	
	// delete all category selections of the given type for the report
	public void delete(String categoryType, long reportID, String reportType){
		DatabaseHandler.Instance().deleteRow(CATEGORY_TABLE, CATEGORY_TYPE + "='" + categoryType + "' AND " + REPORT_ID + "=" + reportID + " AND " + REPORT_TYPE + "='" + reportType + "'", null);
	}
	
	/**
	 * Writes one row per list item, each with the same report id and report type. The item's name
	 * goes into the categoryvalue column, and an empty list writes nothing.
	 */
	public void add(ArrayList<DPSCategoryItem> listCategoryItem, long reportID, String reportType){
		for (DPSCategoryItem dpsCategoryItem: listCategoryItem) {
			try{
				ContentValues values = new ContentValues();
				values.put(CATEGORY_ID, dpsCategoryItem.getID());
				values.put(CATEGORY_TYPE, dpsCategoryItem.getType());
				values.put(CATEGORY_VALUE, dpsCategoryItem.getName());
				values.put(REPORT_ID, reportID);
				values.put(REPORT_TYPE, reportType);
				DatabaseHandler.Instance().insertRow(CATEGORY_TABLE, values);
			}catch(Exception e){
				// skip items that cannot be inserted
			}
		}
	}
	
	/**
	 * Returns the matching rows in the order the query yields them, mapping categoryvalue back to
	 * the item's name; no match gives an empty list. Each of the three columns read must hold a
	 * value, because toString is called on it directly.
	 */
	public ArrayList<DPSCategoryItem> getItems(String categoryType, int reportID, String reportType){
		ArrayList<DPSCategoryItem> result = new ArrayList<DPSCategoryItem>();
		String querySQL = "SELECT * FROM " + CATEGORY_TABLE + " WHERE " +  CATEGORY_TYPE + "='" + categoryType + "' AND " + REPORT_TYPE + "='" + reportType + "' AND " + REPORT_ID + "=?";
		Vector<HashMap<String, Object>> data =  DatabaseHandler.Instance().selectData(querySQL, new String[]{String.valueOf(reportID)}) ;
		
		if(!data.isEmpty()){
			for (HashMap<String, Object> iterable_element : data) {
				DPSCategoryItem item = new DPSCategoryItem();
				item.setID(iterable_element.get(CATEGORY_ID).toString());
				item.setName(iterable_element.get(CATEGORY_VALUE).toString());
				item.setType(iterable_element.get(CATEGORY_TYPE).toString());
				result.add(item);
			}
		}
		
		return result;
	}
}
