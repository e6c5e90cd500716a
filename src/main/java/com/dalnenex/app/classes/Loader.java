/*
 * Stores server-supplied lookup data in three local SQLite tables and reads it back as item
 * objects. createCategoryTable builds a category table of (type, id, value) rows, an address table
 * and an account table through the DatabaseHandler singleton, so it must run before any save or
 * read. save and saveQRS replace every category row of one type with rows taken from JSON, and
 * saveAccount replaces the whole account table. getItems, getValue, getAccount, getAddress,
 * getAccounts and getBaseAccount query these tables. Several getters instead return fixed lists
 * built in code.
 */
package com.dalnenex.app.classes;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dalnenex.app.obj.DPSAccountItem;
import com.dalnenex.app.obj.DPSAddressItem;
import com.dalnenex.app.obj.DPSCategoryItem;
import com.dalnenex.app.sqlite.DatabaseHandler;
import com.dalnenex.app.sqlite.SqlLiteColumn;
import com.dalnenex.app.sqlite.SqlLiteDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Loader {
	//Category Table
	public static String CATEGORY_TYPE = "categorytype";
	/**
	 * Each category row is keyed by the pair of type and ID, and the value column holds the text
	 * shown for it.
	 */
	public static String CATEGORY_ID = "categoryid";
	public static String CATEGORY_VALUE = "categoryvalue";
	
	//Address Store Table
	protected static String CATEGORY_IDENTIFYER = "identifier";
	/**
	 * Columns of the address table, which getAddress reads and deleteAddress clears.
	 */
	protected static String CATEGORY_ADDRESS = "address";
	protected static String CATEGORY_CITY = "city";
	protected static String CATEGORY_STATE = "state";
	protected static String CATEGORY_ZIP = "zip";
	
	//Account Table
	public static String CATEGORY_ACCID = "accountId";
	/**
	 * These account names are both the table's column names and the JSON field names that
	 * saveAccount reads from each account object.
	 */
	protected static String CATEGORY_ACCDISRRICT = "districtId";
	public static String CATEGORY_ACCNAME = "name";
	protected static String CATEGORY_ACCLON = "lon";
	protected static String CATEGORY_ACCLAT = "lat";
	
	//Category Table
	protected static String CATEGORY_TABLE = "tblCategory";
	/**
	 * The CAT_ values are stored in the category type column; most of them are also used by
	 * LoaderBackground as the keys of the JSON arrays it loads.
	 */
	public static String CAT_ACCOUNT = "accounts";
	public static String CAT_DISTRICT = "districts";
	public static String CAT_ACTIVITY = "activities";
	public static String CAT_ARRIVES = "arrives";
	public static String CAT_DISPATCH = "dispatchtypes";
	public static String CAT_CALLER = "callertypes";
	public static String CAT_CLASSIFICATION = "classifications";
	public static String CAT_DISPOSITION = "impounds";
	public static String CAT_VIOLATION = "violations";
	public static String CAT_MAINTENANCE = "maintenance";
	public static String CAT_SHIFTACTIVITY = "shiftactivities";
	public static String CAT_VEHICLE = "vehinspectionlist";
	public static String CAT_OFFICER = "officers";
	public static String CAT_PROBSERVATION = "probservations";
	public static String CAT_OBSERVATION = "observations";
	public static String CAT_CONTACT = "contacts";
	public static String CAT_CODEVIOLATION = "codeviolations";
	public static String CAT_ACTIVITYDUTIES = "activityDuties";
	public static String CAT_ADDITIONAL = "additional";
	/**
	 * Type under which saveQRS stores its flattened rows.
	 */
	public static String CAT_QRS = "AccountQR";
	
	protected static String CATEGORY_ADDRESS_TABLE = "tblAddress";
	
	//Account Table
	public static String CATEGORY_ACCOUNT_TABLE = "tblAccount";
	
	/**
	 * All columns are VARCHAR with the given length, and no key column is declared here, so
	 * duplicate IDs within a type are not rejected by this schema.
	 */
	public static void createCategoryTable(SQLiteDatabase db){
		Vector<SqlLiteColumn> cols = new Vector<SqlLiteColumn>();
		
		//First Create Category Table
		cols.add(new SqlLiteColumn(CATEGORY_TYPE, SqlLiteDataType.VARCHAR, 50));
		cols.add(new SqlLiteColumn(CATEGORY_ID, SqlLiteDataType.VARCHAR, 50));
		cols.add(new SqlLiteColumn(CATEGORY_VALUE, SqlLiteDataType.VARCHAR, 1024));
		DatabaseHandler.Instance().createTable(db, CATEGORY_TABLE, cols);
		
		//Create Address Table
		cols = new Vector<SqlLiteColumn>();
		cols.add(new SqlLiteColumn(CATEGORY_IDENTIFYER, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(CATEGORY_ADDRESS, SqlLiteDataType.VARCHAR, 2048));
		cols.add(new SqlLiteColumn(CATEGORY_CITY, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(CATEGORY_STATE, SqlLiteDataType.VARCHAR, 100));
		cols.add(new SqlLiteColumn(CATEGORY_ZIP, SqlLiteDataType.VARCHAR, 30));
		DatabaseHandler.Instance().createTable(db, CATEGORY_ADDRESS_TABLE, cols);
				
		//Create ACCOUNT Table
		cols = new Vector<SqlLiteColumn>();
		cols.add(new SqlLiteColumn(CATEGORY_ACCID, SqlLiteDataType.VARCHAR, 100));
		cols.add(new SqlLiteColumn(CATEGORY_ACCDISRRICT, SqlLiteDataType.VARCHAR, 100));
		cols.add(new SqlLiteColumn(CATEGORY_ACCNAME, SqlLiteDataType.VARCHAR, 1024));
		cols.add(new SqlLiteColumn(CATEGORY_ACCLON, SqlLiteDataType.VARCHAR, 100));
		cols.add(new SqlLiteColumn(CATEGORY_ACCLAT, SqlLiteDataType.VARCHAR, 100));
		DatabaseHandler.Instance().createTable(db, CATEGORY_ACCOUNT_TABLE, cols);
	}
	
	/**
	 * Removes every category row of the given type, with the type bound as a query parameter.
	 */
	private static void delete(String categoryType){
		 DatabaseHandler.Instance().deleteRow(CATEGORY_TABLE, CATEGORY_TYPE + "=?", categoryType);
	}
	
	/**
	 * A null where clause and null arguments clear the whole table.
	 */
	private static void deleteAddress(){
		DatabaseHandler.Instance().deleteRow(CATEGORY_ADDRESS_TABLE, null, null);
	}
	
	private static void deleteAccounts(){
		DatabaseHandler.Instance().deleteRow(CATEGORY_ACCOUNT_TABLE, null, null);
	}
	
	
	/**
	 * Replaces the rows of categoryType with one row per array element, reading the keys named by
	 * id and value. For example, [{"id":"3","details":"Towed"}] with id "id" and value "details"
	 * inserts the row (3, impounds, Towed) when categoryType is impounds.
	 */
	public static void save(JSONArray arr, String categoryType, String id, String value){
		
		// An empty array leaves the stored rows in place, so an empty download does not wipe the
		// list.
		if(arr.length() > 0){
			delete(categoryType);
		}
		
		// The column order here is ID, type, value, and the bind indexes 1 to 3 below must follow
		// it.
		String sql = "INSERT INTO " + CATEGORY_TABLE + "(" + CATEGORY_ID + "," + CATEGORY_TYPE + "," + CATEGORY_VALUE + ") " +
					 "VALUES " +
					 "(?, ?, ?)";
		SQLiteDatabase db = DatabaseHandler.Instance().getDB();
		// One compiled statement is reused for every element, with its three parameters rebound
		// before each execute.
		SQLiteStatement s = db.compileStatement(sql);
		for (int i = 0; i < arr.length(); i++) {
			try {
				JSONObject obj = arr.getJSONObject(i);
				// getString throws JSONException when the key is absent, and the catch below skips
				// just that element and moves on to the next.
				String fID = obj.getString(id);
				String fValue = obj.getString(value);
				s.bindString(1, fID);
				s.bindString(2, categoryType);
				s.bindString(3, fValue);
				s.execute();
			} catch (JSONException e) {
				//The Object does not found
			}
		}
		// Closing releases the compiled statement once every element has been tried.
		s.close();
	}
	
	/**
	 * Expects an object whose every key maps to an array of objects, and flattens all those arrays
	 * into rows of one category type; the group key names are not stored.
	 */
	public static void saveQRS(JSONObject qrsObject, String categoryType, String id, String value){
		
		// An object with no keys still clears the old rows and then inserts nothing. A null object
		// returns at once and keeps the current rows.
		if(qrsObject != null){
			delete(categoryType);
		}else{
			return;
		}
		
		String sql = "INSERT INTO " + CATEGORY_TABLE + "(" + CATEGORY_ID + "," + CATEGORY_TYPE + "," + CATEGORY_VALUE + ") " +
					 "VALUES " +
					 "(?, ?, ?)";
		SQLiteDatabase db = DatabaseHandler.Instance().getDB();
		SQLiteStatement s = db.compileStatement(sql);
		
		// A single try covers all keys, so the first JSONException, such as a value that is not an
		// array or a missing field, ends the whole load; rows inserted before it stay and the rest
		// are skipped.
		try {
			Iterator<String> iterators = qrsObject.keys();
			while(iterators.hasNext()) {
				JSONArray arr = qrsObject.getJSONArray(iterators.next());
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					String fID = obj.getString(id);
					String fValue = obj.getString(value);
					s.bindString(1, fID);
					s.bindString(2, categoryType);
					s.bindString(3, fValue);
					s.execute();
				}
			}
		} catch (JSONException e) {
			//The Object does not found
		}
		s.close();
	}
	
	/**
	 * Same replace-all rule as save, but for the account table, and each row goes in through
	 * insertRow with ContentValues.
	 */
	public static void saveAccount(JSONArray arr){
		if(arr.length() > 0){
			deleteAccounts();
		}else{
			return;
		}
		
		for (int i = 0; i < arr.length(); i++) {
			try {
				// A fresh ContentValues per element keeps one account's fields from carrying over
				// to the next.
				ContentValues Values = new ContentValues();
				// If any of the five fields is missing, getString throws before insertRow is
				// reached, so that account is skipped entirely.
				Values.put(CATEGORY_ACCID, arr.getJSONObject(i).getString(CATEGORY_ACCID));
				Values.put(CATEGORY_ACCDISRRICT, arr.getJSONObject(i).getString(CATEGORY_ACCDISRRICT));
				Values.put(CATEGORY_ACCNAME, arr.getJSONObject(i).getString(CATEGORY_ACCNAME));
				Values.put(CATEGORY_ACCLON, arr.getJSONObject(i).getString(CATEGORY_ACCLON));
				Values.put(CATEGORY_ACCLAT, arr.getJSONObject(i).getString(CATEGORY_ACCLAT));
				DatabaseHandler.Instance().insertRow(Loader.CATEGORY_ACCOUNT_TABLE, Values);
			} catch (JSONException e) {
				//The Object does not found
			}
		}
	}
	
	/**
	 * Returns all columns of the rows of one type; the mapping to DPSCategoryItem is done inside
	 * selectCategory.
	 */
	private static ArrayList<DPSCategoryItem> getItems(String categoryType){
		String sql = "SELECT * FROM " + CATEGORY_TABLE + " WHERE " + CATEGORY_TYPE + "=?";
		return DatabaseHandler.Instance().selectCategory(sql ,new String[] {categoryType});
	}
	
	/**
	 * Returns the value column of the first row matching both type and ID, or an empty string when
	 * there is none.
	 */
	public static String getValue(String categoryType, String categoryID){
		String value = "";
		String sql = "SELECT * FROM " + CATEGORY_TABLE + " WHERE " + CATEGORY_TYPE + "=? AND " + CATEGORY_ID + "=?";
		Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql ,new String[] {categoryType, categoryID});
		if(!data.isEmpty()){
			value = data.get(0).get(CATEGORY_VALUE).toString();
		}
		return value;
	}
	
	/**
	 * Returns null when no account row has the given ID; with duplicate IDs the first row returned
	 * wins.
	 */
	public static DPSAccountItem getAccount(String accID){
		DPSAccountItem accountItem = null;
		
		String sql = "SELECT * FROM " + CATEGORY_ACCOUNT_TABLE + " WHERE " + CATEGORY_ACCID + "=?";
		Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql ,new String[] {accID});
		if(!data.isEmpty()){
			HashMap<String,Object> item = data.get(0);
			accountItem = new DPSAccountItem();
			accountItem.setID(item.get(CATEGORY_ACCID).toString());
			accountItem.setDistrictID(item.get(CATEGORY_ACCDISRRICT).toString());
			accountItem.setName(item.get(CATEGORY_ACCNAME).toString());
			accountItem.setLon(item.get(CATEGORY_ACCLON).toString());
			accountItem.setLat(item.get(CATEGORY_ACCLAT).toString());
		}
		return accountItem;
	}
	
	/**
	 * The address column is stored in the item's name field; returns null when no row matches the
	 * identifier.
	 */
	public static DPSAddressItem getAddress(String identifier){
		DPSAddressItem addressItem = null;
		
		String sql = "SELECT * FROM " + CATEGORY_ADDRESS_TABLE + " WHERE " + CATEGORY_IDENTIFYER + "=?";
		Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql ,new String[] {identifier});
		if(!data.isEmpty()){
			HashMap<String,Object> item = data.get(0);
			addressItem = new DPSAddressItem();
			addressItem.setID(item.get(CATEGORY_IDENTIFYER).toString());
			addressItem.setName(item.get(CATEGORY_ADDRESS).toString());
			addressItem.setCity(item.get(CATEGORY_CITY).toString());
			addressItem.setState(item.get(CATEGORY_STATE).toString());
			addressItem.setZip(item.get(CATEGORY_ZIP).toString());
		}
		return addressItem;
	}
	
	
	/**
	 * Each of these getters passes one category type to getItems and returns whatever rows were
	 * last saved for it.
	 */
	public static ArrayList<DPSCategoryItem> getDispatchType(){
		return getItems(CAT_DISPATCH);
	}
	
	public static ArrayList<DPSCategoryItem> getCallerType(){
		return getItems(CAT_CALLER);
	}
	
	public static ArrayList<DPSCategoryItem> getDistrict(){
		return getItems(CAT_DISTRICT);
	}
	
	public static ArrayList<DPSCategoryItem> getShiftActivity(){
		return getItems(CAT_SHIFTACTIVITY);
	}
	
	public static ArrayList<DPSCategoryItem> getVehicleInspection(){
		return getItems(CAT_VEHICLE);
	}
	
	public static ArrayList<DPSCategoryItem> getContacts(){
		return getItems(CAT_CONTACT);
	}
	
	public static ArrayList<DPSCategoryItem> getActivities(){
		return getItems(CAT_ACTIVITY);
	}
	
	public static ArrayList<DPSCategoryItem> getOfficer(){
		return getItems(CAT_OFFICER);
	}
	
	public static ArrayList<DPSCategoryItem> getObservation(){
		return getItems(CAT_OBSERVATION);
	}
	
	public static ArrayList<DPSCategoryItem> getPRObservation(){
		return getItems(CAT_PROBSERVATION);
	}
	
	public static ArrayList<DPSCategoryItem> getClassification(){
		return getItems(CAT_CLASSIFICATION);
	}
	
	public static ArrayList<DPSCategoryItem> getViolation(){
		return getItems(CAT_VIOLATION);
	}
	
	public static ArrayList<DPSCategoryItem> getCodeViolation(){
		return getItems(CAT_CODEVIOLATION);
	}
	
	public static ArrayList<DPSCategoryItem> getDisposition(){
		return getItems(CAT_DISPOSITION);
	}
	
	/**
	 * Built in code, not read from the database: each entry pairs a function key with a status
	 * label, and the list goes from F5 straight to F11.
	 */
	public static ArrayList<DPSCategoryItem> getFKeyMap(){
		ArrayList<DPSCategoryItem> items = new ArrayList<DPSCategoryItem>();
		items.add(new DPSCategoryItem("F1","Available"));
		items.add(new DPSCategoryItem("F2","Out Of Service"));
		items.add(new DPSCategoryItem("F3","On A Call"));
		items.add(new DPSCategoryItem("F4","Addressing a Suspicious Situation"));
		items.add(new DPSCategoryItem("F5","Clear From a Call"));
		items.add(new DPSCategoryItem("F11","Requesting Backup"));
		return items;
	}
	
	/**
	 * Fixed list whose items all carry the CAT_ADDITIONAL type, set after construction because the
	 * two-argument constructor only takes ID and label.
	 */
	public static ArrayList<DPSCategoryItem> getIncidentAdditionalInfo(){
		ArrayList<DPSCategoryItem> items = new ArrayList<DPSCategoryItem>();
		DPSCategoryItem item = new DPSCategoryItem("chkArrest","An Arrest Took Place");
		item.setType(CAT_ADDITIONAL);
		items.add(item);
		
		item = new DPSCategoryItem("chkNotifyEMT","EMT On Scene");
		item.setType(CAT_ADDITIONAL);
		items.add(item);
		
		item = new DPSCategoryItem("chkNotifyFire","Fire Dept On Scene");
		item.setType(CAT_ADDITIONAL);
		items.add(item);
		
		item = new DPSCategoryItem("chkNotifyPolice","Law Enforcement On Scene");
		item.setType(CAT_ADDITIONAL);
		items.add(item);
		
		item = new DPSCategoryItem("chkOfficerInjured","Officer Injured");
		item.setType(CAT_ADDITIONAL);
		items.add(item);
		
		item = new DPSCategoryItem("chkVictimInjured","Victim Injured");
		item.setType(CAT_ADDITIONAL);
		items.add(item);
		
		item = new DPSCategoryItem("chkSuspectInjured","Suspect Injured");
		item.setType(CAT_ADDITIONAL);
		items.add(item);
		
		item = new DPSCategoryItem("chkSuspectIdentified","Suspect Was Identified");
		item.setType(CAT_ADDITIONAL);
		items.add(item);
		
		item = new DPSCategoryItem("chkSolvable","Solvable?");
		item.setType(CAT_ADDITIONAL);
		items.add(item);
		
		return items;
	}
	
	/**
	 * Fixed list in which each ID equals its label.
	 */
	public static ArrayList<DPSCategoryItem> getMaintenanceContent(){
		ArrayList<DPSCategoryItem> items = new ArrayList<DPSCategoryItem>();
		items.add(new DPSCategoryItem("Maintenance","Maintenance"));
		items.add(new DPSCategoryItem("Property Manager","Property Manager"));
		items.add(new DPSCategoryItem("Gas Company","Gas Company"));
		items.add(new DPSCategoryItem("Electric Company","Electric Company"));
		return items;
	}
	
	/**
	 * Same labels as getUrgencies, but the IDs here are capitalized while getUrgencies uses
	 * lowercase IDs, so the two lists do not share IDs.
	 */
	public static ArrayList<DPSCategoryItem> getPriority(){
		ArrayList<DPSCategoryItem> items = new ArrayList<DPSCategoryItem>();
		items.add(new DPSCategoryItem("Low","Low"));
		items.add(new DPSCategoryItem("Medium","Medium"));
		items.add(new DPSCategoryItem("High","High"));
		return items;
	}
	
	public static ArrayList<DPSCategoryItem> getUrgencies(){
		ArrayList<DPSCategoryItem> items = new ArrayList<DPSCategoryItem>();
		items.add(new DPSCategoryItem("low","Low"));
		items.add(new DPSCategoryItem("medium","Medium"));
		items.add(new DPSCategoryItem("high","High"));
		return items;
	}
	
	/**
	 * Reads the saved maintenance rows, unlike getMaintenanceContent's fixed list.
	 */
	public static ArrayList<DPSCategoryItem> getMaintenance(){
		return getItems(CAT_MAINTENANCE);
	}
	
	/**
	 * Builds one item per entry of the Globals record type map; the order follows Hashtable key
	 * iteration, which is not insertion order.
	 */
	public static ArrayList<DPSCategoryItem> getRecordType(){
		ArrayList<DPSCategoryItem> items = new ArrayList<DPSCategoryItem>();
		Hashtable<String, String> recordArray = Globals.getRecordTypeMap();
		for(String key : recordArray.keySet()){
			items.add(new DPSCategoryItem(key,recordArray.get(key)));
		}
		return items;
	}
	
	/**
	 * Maps every account row to a full DPSAccountItem; returns an empty list, not null, when the
	 * table has no rows.
	 */
	public static ArrayList<DPSAccountItem> getAccounts(){
		ArrayList<DPSAccountItem> accountItems = new ArrayList<DPSAccountItem>();
		
		String sql = "SELECT * FROM " + CATEGORY_ACCOUNT_TABLE;
		Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql ,null);
		if(!data.isEmpty()){
			DPSAccountItem accountItem = null;
			for(HashMap<String,Object> item : data){
				accountItem = new DPSAccountItem();
				accountItem.setID(item.get(CATEGORY_ACCID).toString());
				accountItem.setDistrictID(item.get(CATEGORY_ACCDISRRICT).toString());
				accountItem.setName(item.get(CATEGORY_ACCNAME).toString());
				accountItem.setLon(item.get(CATEGORY_ACCLON).toString());
				accountItem.setLat(item.get(CATEGORY_ACCLAT).toString());
				accountItems.add(accountItem);
			}
		}
		return accountItems;
	}
	
	/**
	 * Reads the same rows as getAccounts but keeps only ID and name, as generic category items.
	 */
	public static ArrayList<DPSCategoryItem> getBaseAccount(){
		ArrayList<DPSCategoryItem> accountItems = new ArrayList<DPSCategoryItem>();
		
		String sql = "SELECT * FROM " + CATEGORY_ACCOUNT_TABLE;
		Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql ,null);
		if(!data.isEmpty()){
			DPSCategoryItem accountItem = null;
			for(HashMap<String,Object> item : data){
				accountItem = new DPSCategoryItem();
				accountItem.setID(item.get(CATEGORY_ACCID).toString());
				accountItem.setName(item.get(CATEGORY_ACCNAME).toString());
				accountItems.add(accountItem);
			}
		}
		return accountItems;
	}
}
