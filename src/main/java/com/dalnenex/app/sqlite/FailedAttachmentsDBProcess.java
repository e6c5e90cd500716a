/*
 * Stores attachment records in the tblFailedAttach table, each holding an owning report ID and
 * type, an image path and an upload id. createTable must be run on the database before use. Every
 * write goes through getValues and every read maps rows back through getItem, so those two methods
 * must stay in step with the column list. Rows are addressed by their ID for get, update and
 * delete, and by report ID plus type for select.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.obj.DPSAttachFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class FailedAttachmentsDBProcess {

	private static String FAILED_ATTACH_TABLE = "tblFailedAttach";
	
	private static String ATTACHFILE_ID = "id";
	private static String ATTACHFILE_REPORTID = "reportid";
	private static String ATTACHFILE_REPORTTYPE = "reporttype";
	private static String ATTACHFILE_IMGPATH = "imgpath";
	private static String ATTACHFILE_UPLOADID = "uploadid";
	
	public static void createTable(SQLiteDatabase db)
	{
		Vector<SqlLiteColumn> cols = new Vector<SqlLiteColumn>();
		// getValues never writes this column, so its value comes from the database on insert and
		// is read back in add.
		cols.add(new SqlLiteColumn(ATTACHFILE_ID,SqlLiteDataType.INTERGER,true,true));
		cols.add(new SqlLiteColumn(ATTACHFILE_REPORTID,SqlLiteDataType.INTERGER,false,false));
		cols.add(new SqlLiteColumn(ATTACHFILE_REPORTTYPE,SqlLiteDataType.VARCHAR,50));
		cols.add(new SqlLiteColumn(ATTACHFILE_IMGPATH,SqlLiteDataType.TEXT));
		cols.add(new SqlLiteColumn(ATTACHFILE_UPLOADID,SqlLiteDataType.TEXT));
		DatabaseHandler.Instance().createTable(db, FAILED_ATTACH_TABLE, cols);
	}
	
	
	/**
	 * Returns null when no row has this ID.
	 */
	public DPSAttachFileItem get(int ID)
	{
		String qStr = "SELECT * FROM "+FAILED_ATTACH_TABLE+" WHERE "+ATTACHFILE_ID+"=?";
		Vector<HashMap<String,Object>> rows = DatabaseHandler.Instance().selectData(qStr, new String[] {String.valueOf(ID)});
		DPSAttachFileItem aRet=null;
		if (!rows.isEmpty())
		{
			aRet = getItem(rows.elementAt(0));
		}
        return aRet;
     }
	
	/**
	 * The returned row ID is stored on the item, so a later update or delete by ID reaches this
	 * row.
	 */
	public void add(DPSAttachFileItem item)
	{
		ContentValues cValues = getValues(item);
		long uid = DatabaseHandler.Instance().insertRow(FAILED_ATTACH_TABLE, cValues);
		item.setID((int)uid);
		
	}
	
	/**
	 * Rewrites all four data columns of the row matching the item's ID, so the item must carry the
	 * ID set by add or read by get.
	 */
	public void update(DPSAttachFileItem item)
    {
    	ContentValues cValues = getValues(item);
		DatabaseHandler.Instance().updateRow(FAILED_ATTACH_TABLE, cValues, ATTACHFILE_ID+"=?", String.valueOf(item.getID()));
    }
	
	/**
	 * Issues one delete per item, matched by ID; an empty list deletes nothing.
	 */
	public void delete(ArrayList<DPSAttachFileItem> items)
    {
		for(DPSAttachFileItem item : items)
		{
			DatabaseHandler.Instance().deleteRow(FAILED_ATTACH_TABLE, ATTACHFILE_ID+"=?", String.valueOf(item.getID()));
		}
		
    }
	
	
	public void delete(DPSAttachFileItem item)
    {
		DatabaseHandler.Instance().deleteRow(FAILED_ATTACH_TABLE, ATTACHFILE_ID+"=?", String.valueOf(item.getID()));
    }
	
	
	public ArrayList<DPSAttachFileItem> selectAll()
	{
		
		
		String qStr ="SELECT * FROM "+FAILED_ATTACH_TABLE;
		// No placeholders are used, so no selection arguments are passed; an empty table yields an
		// empty list, not null.
		Vector<HashMap<String,Object>> rows = DatabaseHandler.Instance().selectData(qStr, null);
		ArrayList<DPSAttachFileItem> aRet = new ArrayList<DPSAttachFileItem>();
		if (!rows.isEmpty())
		{
			for(HashMap<String,Object> row :rows)
			{
				DPSAttachFileItem item = getItem(row);
				aRet.add(item);
			}
		}
		return aRet;
	}
	
	public ArrayList<DPSAttachFileItem> select(int reportID, String reportType)
	{
		
		
		// reportID is an int concatenated into the SQL while reportType is bound; for example, 7
		// and "fi" give WHERE reportid=7 AND reporttype=? with "fi" bound.
		String qStr ="SELECT * FROM "+FAILED_ATTACH_TABLE+" WHERE "+ATTACHFILE_REPORTID+"="+reportID+" AND "
				+ ATTACHFILE_REPORTTYPE+"=?";
		Vector<HashMap<String,Object>> rows = DatabaseHandler.Instance().selectData(qStr, new String[] {String.valueOf(reportType)});
		ArrayList<DPSAttachFileItem> aRet = new ArrayList<DPSAttachFileItem>();
		if (!rows.isEmpty())
		{
			for(HashMap<String,Object> row :rows)
			{
				DPSAttachFileItem item = getItem(row);
				aRet.add(item);
			}
		}
		return aRet;
	}
	
	
	private ContentValues getValues(DPSAttachFileItem item)
    {
    	ContentValues cValues = new ContentValues();
    	cValues.put(ATTACHFILE_REPORTID,item.getReportID());
    	cValues.put(ATTACHFILE_REPORTTYPE,item.getReportType());
    	cValues.put(ATTACHFILE_IMGPATH,item.getImagePath());
    	cValues.put(ATTACHFILE_UPLOADID,item.getUploadId());
    	return cValues;
    }
	
	/**
	 * ID and report ID are cast to Integer, so the row map must hold Integer values for them, and
	 * the report type must be non-null. Image path and upload id are optional and keep the item's
	 * defaults when null.
	 */
	private DPSAttachFileItem getItem(HashMap<String,Object> row)
    {
    	DPSAttachFileItem item = new DPSAttachFileItem();
    	item.setID((Integer)row.get(ATTACHFILE_ID));
      	item.setReportID((Integer)row.get(ATTACHFILE_REPORTID));
      	item.setReportType(row.get(ATTACHFILE_REPORTTYPE).toString());
      	if (row.get(ATTACHFILE_IMGPATH)!=null)
      		item.setImagePath(row.get(ATTACHFILE_IMGPATH).toString());
      	if (row.get(ATTACHFILE_UPLOADID)!=null)
      		item.setUploadId(row.get(ATTACHFILE_UPLOADID).toString());
   		return item;
    }
}
