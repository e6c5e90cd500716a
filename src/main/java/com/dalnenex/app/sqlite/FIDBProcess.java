/*
 * Persists field interview reports in SQLite, adding interview-specific columns (account, age,
 * appearance, gang, reason, probation, occupation and so on) on top of the shared report columns
 * and row mapping inherited from ReportDBProcess. createTables must run on the database before any
 * read or write. add inserts the report row first so its generated ID can be stamped onto the
 * report's attachments and individuals, which are saved through AttachFileDBProcess and
 * IndividualDBProcess; update and delete follow the same parent/child path. getItem rebuilds one
 * full report, while the two select methods return lightweight DPSReportItem summaries for listing
 * and purging.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.main.ChildActionEnum;
import com.dalnenex.app.obj.DPSAttachFileItem;
import com.dalnenex.app.obj.DPSFIItem;
import com.dalnenex.app.obj.DPSIndividualItem;
import com.dalnenex.app.obj.DPSReportItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class FIDBProcess extends ReportDBProcess{

	private static String FITABLE = "tblFieldInterview";
	
	/**
	 * Report-type tag set on every item loaded here; attachments are looked up by this tag
	 * together with the report ID.
	 */
	public static String FI_TYPE = "fi";
	
	private static String FI_ACCOUNT = "accountid";
	private static String FI_ALIAS = "alias";
	private static String FI_AGE = "age";
	private static String FI_HEIGHT = "height";
	private static String FI_WEIGHT = "weight";
	private static String FI_RACE = "race";
	private static String FI_HAIR = "hair";
	private static String FI_EYES = "eyes";
	private static String FI_TATTOOS = "tattoos";
	private static String FI_SCARS = "scars";
	private static String FI_PIERCINGS = "piercings";
	private static String FI_GANG = "gang";
	private static String FI_CLOTHING = "clothing";
	private static String FI_REASON = "reason";
	private static String FI_PROBATION = "probation";
	private static String FI_OCCUPATION = "occupation";
	
	public static void createTables(SQLiteDatabase db)
	{
		createFITable(db);
	}
	
	
	/**
	 * Shared report columns are added first, then the interview columns; every interview field,
	 * including age, height and weight, is stored as VARCHAR, with 1024 for reason and occupation,
	 * 50 for account and 20 for age.
	 */
	private static void createFITable(SQLiteDatabase db)
	{
		Vector<SqlLiteColumn> cols = new Vector<SqlLiteColumn>();
		createReportColumns(cols);
		cols.add(new SqlLiteColumn(FI_ACCOUNT,SqlLiteDataType.VARCHAR,50));
		cols.add(new SqlLiteColumn(FI_HEIGHT,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_WEIGHT,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_HAIR,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_EYES,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_TATTOOS,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_SCARS,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_PIERCINGS,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_GANG,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_ALIAS,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_CLOTHING,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_PROBATION,SqlLiteDataType.VARCHAR,200));
		cols.add(new SqlLiteColumn(FI_REASON,SqlLiteDataType.VARCHAR,1024));
		cols.add(new SqlLiteColumn(FI_OCCUPATION,SqlLiteDataType.VARCHAR,1024));
		cols.add(new SqlLiteColumn(FI_AGE,SqlLiteDataType.VARCHAR,20));
		cols.add(new SqlLiteColumn(FI_RACE,SqlLiteDataType.VARCHAR,200));
		DatabaseHandler.Instance().createTable(db, FITABLE, cols);
	}
	
	
	/**
	 * Returns null when no row has this report ID. Each interview column is converted with
	 * toString, so the row map must hold a non-null value for every one of them.
	 */
	public DPSFIItem getItem(int ID)
	{
		String qStr = "SELECT * FROM "+FITABLE+" WHERE "+REPORT_ID+"=?";
		Vector<HashMap<String,Object>> rows = DatabaseHandler.Instance().selectData(qStr, new String[] {String.valueOf(ID)});
		DPSFIItem aRet=null;
		if (!rows.isEmpty())
		{
			HashMap<String,Object> row = rows.elementAt(0);
			aRet = new DPSFIItem();
			// The inherited mapper fills the shared report fields first; the attachment lookup
			// below depends on the report ID it sets.
			getItem(row, aRet);
			aRet.setAccount(row.get(FI_ACCOUNT).toString());
			aRet.setAge(row.get(FI_AGE).toString());
			aRet.setAlias(row.get(FI_ALIAS).toString());
			aRet.setClothing(row.get(FI_CLOTHING).toString());
			aRet.setEyes(row.get(FI_EYES).toString());
			aRet.setGang(row.get(FI_GANG).toString());
			aRet.setHair(row.get(FI_HAIR).toString());
			aRet.setHeight(row.get(FI_HEIGHT).toString());
			aRet.setOccupation(row.get(FI_OCCUPATION).toString());
			aRet.setPierCings(row.get(FI_PIERCINGS).toString());
			aRet.setProbation(row.get(FI_PROBATION).toString());
			aRet.setReason(row.get(FI_REASON).toString());
			aRet.setRace(row.get(FI_RACE).toString());
			aRet.setScar(row.get(FI_SCARS).toString());
			aRet.setTatToos(row.get(FI_TATTOOS).toString());
			aRet.setWeight(row.get(FI_WEIGHT).toString());
			// Action and type are fixed values for this table rather than read from the row.
			aRet.setReportAction(ChildActionEnum.ACTIVITY_FI.getValue());
			aRet.setReportType(FI_TYPE);
			// Runs after setReportType because attachments are selected by both report ID and
			// report type.
			AttachFileDBProcess attachDBProcess = new AttachFileDBProcess();
			aRet.setImageForReport(attachDBProcess.select(aRet.getReportID(),aRet.getReportType()));
		}
        return aRet;
     }
	
	/**
	 * The row is inserted before any children so its generated ID exists; for example, if
	 * insertRow returns 42, every attachment and individual gets report ID 42 and the item's
	 * report type. Both child lists must be non-null, since isEmpty is called on them directly.
	 */
	public void add(DPSFIItem item)
	{
		ContentValues cValues = getValues(item);
		long uid = DatabaseHandler.Instance().insertRow(FITABLE, cValues);
		item.setReportID((int)uid);
		
		if (!item.getImageForReport().isEmpty())
		{
			AttachFileDBProcess attachDBProcess = new AttachFileDBProcess();
			for(DPSAttachFileItem attachItem : item.getImageForReport())
			{
				attachItem.setReportID(item.getReportID());
				attachItem.setReportType(item.getReportType());
				attachDBProcess.add(attachItem);
			}
		}
		
		if (!item.getIndividuals().isEmpty())
		{
			IndividualDBProcess iDBProcess = new IndividualDBProcess();
			for(DPSIndividualItem iItem : item.getIndividuals())
			{
				iItem.setReportID(item.getReportID());
				iItem.setReportType(item.getReportType());
				iDBProcess.add(iItem);
			}
		}
	}



	/**
	 * Rewrites the report row keyed by its ID. Attachments with ID 0 have not been stored yet and
	 * are inserted; stored attachments are left untouched. Individuals with ID 0 are inserted and
	 * all others are updated. Children missing from the lists are not removed here.
	 */
	public void update(DPSFIItem item)
    {
    	ContentValues cValues = getValues(item);
		DatabaseHandler.Instance().updateRow(FITABLE, cValues, REPORT_ID+"=?", String.valueOf(item.getReportID()));
		
		if (!item.getImageForReport().isEmpty())
		{
			AttachFileDBProcess attachDBProcess = new AttachFileDBProcess();
			for(DPSAttachFileItem attachItem : item.getImageForReport())
			{
				if (attachItem.getID()==0)
				{
					attachItem.setReportID(item.getReportID());
					attachItem.setReportType(item.getReportType());
					attachDBProcess.add(attachItem);
				}
			}
		}
		
		if (!item.getIndividuals().isEmpty())
		{
			IndividualDBProcess iDBProcess = new IndividualDBProcess();
			for(DPSIndividualItem iItem : item.getIndividuals())
			{
				if (iItem.getID()==0)
				{
					iItem.setReportID(item.getReportID());
					iItem.setReportType(item.getReportType());
					iDBProcess.add(iItem);
				}
				else
					iDBProcess.update(iItem);
			}
		}
    }
	
	
	/**
	 * Children are removed before the report row. The attachment list is deleted in one call and
	 * only when non-null, while the individuals list is dereferenced without a null check.
	 */
	public void delete(DPSReportItem rItem)
    {
		if (rItem.getImageForReport()!=null)
		{
			AttachFileDBProcess attachDBProcess = new AttachFileDBProcess();
			attachDBProcess.delete(rItem.getImageForReport());
		}
		
		if (!rItem.getIndividuals().isEmpty())
		{
			IndividualDBProcess iDBProcess = new IndividualDBProcess();
			for(DPSIndividualItem iItem : rItem.getIndividuals())
			{
				iDBProcess.delete(iItem);
			}
		}
		
		DatabaseHandler.Instance().deleteRow(FITABLE, REPORT_ID+"=?", String.valueOf(rItem.getReportID()));
    }
	
	
	
	/**
	 * isUploadedStr both filters rows and picks the order: "1" sorts by upload date, newest first;
	 * any other value, such as "0", sorts by last-updated date, newest first. Summaries carry the
	 * shared fields plus the account value as the account report ID, with no attachments or
	 * individuals loaded.
	 */
	public ArrayList<DPSReportItem> selectReports(String userID, String isUploadedStr)
	{
		String qStr ="SELECT * FROM "+FITABLE+" WHERE "+REPORT_USER+"=? AND "+ISUPLOADED+"=?";
		qStr += "1".equals(isUploadedStr)?" ORDER BY "+REPORT_UPLOADDATED+" DESC":" ORDER BY "+REPORT_LASTUPDATED+" DESC";
		Vector<HashMap<String,Object>> rows = DatabaseHandler.Instance().selectData(qStr, new String[] {String.valueOf(userID), String.valueOf(isUploadedStr)});
		ArrayList<DPSReportItem> reports = new ArrayList<DPSReportItem>();
		for(HashMap<String,Object> row : rows)
		{
			DPSReportItem aRet = new DPSReportItem();
			getItem(row, aRet);
			aRet.setReportAction(ChildActionEnum.ACTIVITY_FI.getValue());
			aRet.setReportType(FI_TYPE);
			aRet.setAccountReportID(row.get(FI_ACCOUNT).toString());
			reports.add(aRet);
		}
        return reports;
	}
	
	
	public ArrayList<DPSReportItem> selectReportsForDelete(String userID)
	{
		// Both dates are formatted as yyyymmddHHMMSS digit strings, which compare chronologically
		// as text. The getDeleteDate value is inlined as a literal, so it must be in a form
		// strftime accepts; otherwise strftime yields NULL and no row matches.
		String qStr ="SELECT * FROM "+FITABLE+" WHERE "+REPORT_USER+"=? AND "+ISUPLOADED+"='1' AND strftime('%Y%m%d%H%M%S',"+REPORT_UPLOADDATED+") <= strftime('%Y%m%d%H%M%S','"+getDeleteDate()+"')";
		Vector<HashMap<String,Object>> rows = DatabaseHandler.Instance().selectData(qStr, new String[] {String.valueOf(userID)});
		ArrayList<DPSReportItem> reports = new ArrayList<DPSReportItem>();
		for(HashMap<String,Object> row : rows)
		{
			DPSReportItem aRet = new DPSReportItem();
			getItem(row, aRet);
			aRet.setReportAction(ChildActionEnum.ACTIVITY_FI.getValue());
			aRet.setReportType(FI_TYPE);
			aRet.setAccountReportID(row.get(FI_ACCOUNT).toString());
			reports.add(aRet);
		}
        return reports;
	}
	
	/**
	 * Used by both add and update, so inserts and updates write the same column set: shared report
	 * values first, then every interview field.
	 */
	private ContentValues getValues(DPSFIItem item)
    {
		ContentValues cValues = new ContentValues();
		getReportValues(cValues, item);
    	cValues.put(FI_ACCOUNT,item.getAccount());
    	cValues.put(FI_AGE,item.getAge());
    	cValues.put(FI_ALIAS,item.getAlias());
    	cValues.put(FI_CLOTHING,item.getClothing());
    	cValues.put(FI_EYES,item.getEyes());
    	cValues.put(FI_GANG,item.getGang());
    	cValues.put(FI_HAIR,item.getHair());
    	cValues.put(FI_HEIGHT,item.getHeight());
    	cValues.put(FI_OCCUPATION,item.getOccupation());
    	cValues.put(FI_PIERCINGS,item.getPierCings());
    	cValues.put(FI_PROBATION,item.getProbation());
    	cValues.put(FI_RACE,item.getRace());
    	cValues.put(FI_REASON,item.getReason());
    	cValues.put(FI_SCARS,item.getScar());
    	cValues.put(FI_TATTOOS,item.getTatToos());
    	cValues.put(FI_WEIGHT,item.getWeight());
        return cValues;
    }
}
