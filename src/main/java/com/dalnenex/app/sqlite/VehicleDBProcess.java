/*
 * Persists DPSVehiclesItem records in tblVehicle, each row tied to a report by report id and
 * report type. getValues and getItem convert between an item and a row, and add, update, get,
 * delete and select use them through DatabaseHandler. The id column is an auto-increment primary
 * key: add leaves it out and copies the generated id back into the item. update and delete then
 * find the row by that id, so an item needs the id from add before either call can match its row.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.obj.DPSVehiclesItem;
import com.dalnenex.app.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class VehicleDBProcess {

	private static String VEHICLESTABLE = "tblVehicle";
	
	private static String VEHICLE_ID = "id";
	private static String VEHICLE_REPORTID = "reportid"; 
	private static String VEHICLE_REPORTTYPE = "reporttype";
	private static String VEHICLE_MAKE = "make";
	private static String VEHICLE_MODEL = "model";
	private static String VEHICLE_COLOR = "color";
	private static String VEHICLE_EXPRIRES = "expires";
	private static String VEHICLE_PLATE = "plate";
	private static String VEHICLE_STATE = "state";
	private static String VEHICLE_LASTUPDATED = "lastupdated";
	
	
	public static void createTable(SQLiteDatabase objDb) {		
		Vector<SqlLiteColumn> objColumns = new Vector<SqlLiteColumn>();
		objColumns.add(new SqlLiteColumn(VEHICLE_ID, SqlLiteDataType.INTERGER, true,true));
		objColumns.add(new SqlLiteColumn(VEHICLE_REPORTID, SqlLiteDataType.INTERGER));
		objColumns.add(new SqlLiteColumn(VEHICLE_REPORTTYPE, SqlLiteDataType.VARCHAR, 50));
		objColumns.add(new SqlLiteColumn(VEHICLE_MAKE, SqlLiteDataType.VARCHAR, 1024));
		objColumns.add(new SqlLiteColumn(VEHICLE_MODEL, SqlLiteDataType.VARCHAR, 1024));
		objColumns.add(new SqlLiteColumn(VEHICLE_COLOR, SqlLiteDataType.VARCHAR, 1024));
		objColumns.add(new SqlLiteColumn(VEHICLE_EXPRIRES, SqlLiteDataType.VARCHAR, 1024));
		objColumns.add(new SqlLiteColumn(VEHICLE_PLATE, SqlLiteDataType.VARCHAR, 1024));
		objColumns.add(new SqlLiteColumn(VEHICLE_STATE, SqlLiteDataType.VARCHAR, 1024));
		objColumns.add(new SqlLiteColumn(VEHICLE_LASTUPDATED, SqlLiteDataType.DATETIME));
		
		DatabaseHandler.Instance().createTable(objDb, VEHICLESTABLE, objColumns);
	}
	
	/**
	 * Looks up one row by id and returns null when none matches. If several rows matched, only the
	 * first would be used.
	 */
	public DPSVehiclesItem get(int id){
		DPSVehiclesItem result = null;
		
		String querySQL = "SELECT * FROM " + VEHICLESTABLE + " WHERE " +  VEHICLE_ID + "=?";
		Vector<HashMap<String, Object>> data =  DatabaseHandler.Instance().selectData(querySQL, new String[]{String.valueOf(id)}) ;
		if(!data.isEmpty())
			result = getItem(data.elementAt(0));
		
		return result;
		
	}
	
	/**
	 * Stores the id returned by the insert on the item, narrowed to int, and returns true only
	 * when that id is positive.
	 */
	public boolean add(DPSVehiclesItem dpsVehicleItem){
		
		ContentValues values = getValues(dpsVehicleItem);
		long id = DatabaseHandler.Instance().insertRow(VEHICLESTABLE, values);
		dpsVehicleItem.setID((int)id);
		return id > 0;
	}
	
	public void update(DPSVehiclesItem dpsVehicleItem){
		
		ContentValues values = getValues(dpsVehicleItem);
		DatabaseHandler.Instance().updateRow(VEHICLESTABLE, values, VEHICLE_ID  + "=?", String.valueOf(dpsVehicleItem.getID()));
	}
	
	public void delete(DPSVehiclesItem dpsVehicleItem){
		DatabaseHandler.Instance().deleteRow(VEHICLESTABLE, VEHICLE_ID + "=?", String.valueOf(dpsVehicleItem.getID()));
	}
	
	/**
	 * Returns all vehicles for one report. For example, reportID 7 with type "vehicleInspection"
	 * matches rows with reportid 7 and exactly that reporttype; no match gives an empty list.
	 */
	public ArrayList<DPSVehiclesItem> select(int reportID, String reportType){
		String querySQL = "SELECT * FROM " + VEHICLESTABLE + " WHERE " +  VEHICLE_REPORTID + "=" + reportID 
				+ " AND " + VEHICLE_REPORTTYPE + "='" + reportType + "'";
		
		Vector<HashMap<String, Object>> data =  DatabaseHandler.Instance().selectData(querySQL, null) ;
		
		ArrayList<DPSVehiclesItem> result = new ArrayList<DPSVehiclesItem>();
		for (HashMap<String, Object> hashMap : data) {
			result.add(getItem(hashMap));
		}
		
		return result;		
	}
	
	/**
	 * Builds the column values shared by add and update. The id is left out, so the insert can
	 * generate it and the update keeps the existing one.
	 */
	private ContentValues getValues(DPSVehiclesItem item){
		ContentValues values = new ContentValues();		
		values.put(VEHICLE_REPORTID, item.getReportID());
		values.put(VEHICLE_REPORTTYPE, item.getReportType());
		values.put(VEHICLE_MAKE, item.getMake());
		values.put(VEHICLE_MODEL, item.getModel());
		values.put(VEHICLE_COLOR, item.getColor());
		values.put(VEHICLE_EXPRIRES, item.getExpires());
		values.put(VEHICLE_STATE, item.getState());
		values.put(VEHICLE_PLATE, item.getPlate());
		
		// A null last-updated date leaves the column out of the values instead of writing a
		// formatted string.
		if(item.getLastUpdated() != null){
			String dateLastUpdated = Utils.formatDateYYYYMMDD(item.getLastUpdated());
			values.put(VEHICLE_LASTUPDATED, dateLastUpdated);
		}
		
		return values;
	}
	
	private DPSVehiclesItem getItem(HashMap<String, Object> dataItem){
		DPSVehiclesItem result = new DPSVehiclesItem();
		// The id and report id are cast to Integer, so selectData must return those columns as
		// Integer. Every string column must be non-null, because toString is called on it.
		result.setID((Integer)dataItem.get(VEHICLE_ID));
		result.setReportID((Integer)dataItem.get(VEHICLE_REPORTID));
		result.setReportType(dataItem.get(VEHICLE_REPORTTYPE).toString());
		result.setMake(dataItem.get(VEHICLE_MAKE).toString());
		result.setModel(dataItem.get(VEHICLE_MODEL).toString());
		result.setColor(dataItem.get(VEHICLE_COLOR).toString());
		result.setExpires(dataItem.get(VEHICLE_EXPRIRES).toString());
		result.setPlate(dataItem.get(VEHICLE_PLATE).toString());
		result.setState(dataItem.get(VEHICLE_STATE).toString());
		
		// The last-updated column may be null, so it is checked before being converted back to a
		// date with Utils.convertDate.
		if(dataItem.get(VEHICLE_LASTUPDATED) != null){
			String lastUpdated = dataItem.get(VEHICLE_LASTUPDATED).toString();
			result.setLastUpdated(Utils.convertDate(lastUpdated));
		}
				
		return result;
	}
}
