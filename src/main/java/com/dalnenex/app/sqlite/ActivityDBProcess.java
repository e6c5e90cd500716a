/*
 * Stores activity reports in the tblActivity SQLite table, building on the shared report columns
 * and helpers inherited from ReportDBProcess. Inserts and updates both take their columns from
 * getValues, so they write the same column set. Each write then saves child records keyed by
 * report ID and report type: attachments through AttachFileDBProcess, and contact and observation
 * selections through SelectionCategoryDBProcess. getItem rebuilds one full DPSActivityItem with
 * those children, while the list queries return summary DPSReportItem rows tagged with the
 * activity action and type. createTables creates the table and has to have run before any query
 * here.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.classes.Loader;
import com.dalnenex.app.main.ChildActionEnum;
import com.dalnenex.app.obj.DPSActivityItem;
import com.dalnenex.app.obj.DPSAttachFileItem;
import com.dalnenex.app.obj.DPSReportItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ActivityDBProcess extends ReportDBProcess {
    private static String ACTIVITYTABLE = "tblActivity";

    private static String ACTIVITY_ACCOUNT = "accountid";
    private static String ACTIVITY_ACTIVITYTIME = "activitytime";
    private static String ACTIVITY_ACTIVITYID = "activityid";
    private static String ACTIVITY_STARTSHIFT = "startshift";
    private static String ACTIVITY_ENDSHIFT = "endshift";
    private static String ACTIVITY_DUTIEDPERFORM = "dutiperform";
    /**
     * Stored as the report type on the item and on every attachment and selection row, so child
     * rows belonging to this table can be found by report ID and type together.
     */
    public static String ACTIVITY_TYPE = "activity";

    public static void createTables(SQLiteDatabase db){
        createActivityTable(db);
    }

    /**
     * The shared report columns go in first through createReportColumns, then the activity
     * columns; each VARCHAR number is the declared length handed to SqlLiteColumn.
     */
    private static void createActivityTable(SQLiteDatabase db){
        Vector<SqlLiteColumn> col = new Vector<SqlLiteColumn>();
        createReportColumns(col);

        col.add(new SqlLiteColumn(ACTIVITY_STARTSHIFT, SqlLiteDataType.VARCHAR, 10));
        col.add(new SqlLiteColumn(ACTIVITY_ENDSHIFT, SqlLiteDataType.VARCHAR, 10));
        col.add(new SqlLiteColumn(ACTIVITY_ACTIVITYTIME, SqlLiteDataType.VARCHAR, 10));
        col.add(new SqlLiteColumn(ACTIVITY_ACTIVITYID, SqlLiteDataType.VARCHAR, 50));
        col.add(new SqlLiteColumn(ACTIVITY_ACCOUNT, SqlLiteDataType.VARCHAR, 50));
        col.add(new SqlLiteColumn(ACTIVITY_DUTIEDPERFORM, SqlLiteDataType.TEXT));
        DatabaseHandler.Instance().createTable(db, ACTIVITYTABLE, col);
    }

    public ActivityDBProcess(){

    }

    /**
     * Looks up one row by report ID and returns null when none matches; only the first row is
     * used. Common fields come from the inherited getItem(row, item) and the activity fields from
     * their own columns. Attachments, contacts and observations are then loaded under the same ID
     * and type, so the result holds everything add or update writes.
     */
    public DPSActivityItem getItem(int reportID){
        DPSActivityItem dci = null;
        String sql = "SELECT * FROM " + ACTIVITYTABLE + " WHERE " + REPORT_ID + "=?";
        Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql, new String[]{String.valueOf(reportID)});
        if (!data.isEmpty()){
            HashMap<String,Object> row = null;
            row = data.elementAt(0);
            dci = new DPSActivityItem();
            getItem(row, dci);

            dci.setAccount(row.get(ACTIVITY_ACCOUNT).toString());
            dci.setActivity(row.get(ACTIVITY_ACTIVITYID).toString());
            dci.setActivityTime(row.get(ACTIVITY_ACTIVITYTIME).toString());
            dci.setStartShift(row.get(ACTIVITY_STARTSHIFT).toString());
            dci.setEndShift(row.get(ACTIVITY_ENDSHIFT).toString());
            dci.setDutiesPerform(row.get(ACTIVITY_DUTIEDPERFORM).toString());

            // Action and type are set before the child lookups because those calls read
            // getReportType() from the item.
            dci.setReportAction(ChildActionEnum.ACTIVITY_REPORT.getValue());
            dci.setReportType(ACTIVITY_TYPE);

            AttachFileDBProcess afdb = new AttachFileDBProcess();
            dci.setImageForReport(afdb.select(dci.getReportID(), dci.getReportType()));

            SelectionCategoryDBProcess contDb = new SelectionCategoryDBProcess();
            dci.setContacts(contDb.getItems(Loader.CAT_CONTACT, dci.getReportID(), dci.getReportType()));
            dci.setObservations(contDb.getItems(Loader.CAT_OBSERVATION, dci.getReportID(), dci.getReportType()));
        }
        return dci;
    }

    /**
     * Inserts the row, then writes the ID returned by insertRow back into the item as an int, so
     * each child saved below is keyed to it.
     */
    public void add(DPSActivityItem item){
        ContentValues cv = getValues(item);
        long id = DatabaseHandler.Instance().insertRow(ACTIVITYTABLE, cv);
        item.setReportID((int)id);

        // Each attachment is stamped with the new report ID and this item's report type before its
        // own insert.
        if (!item.getImageForReport().isEmpty()){
            AttachFileDBProcess afdb = new AttachFileDBProcess();
            for(DPSAttachFileItem af : item.getImageForReport()){
                af.setReportID(item.getReportID());
                af.setReportType(item.getReportType());
                afdb.add(af);
            }
        }

        // Contacts and observations are saved only when their lists are non-empty, under the new
        // ID and the item's report type.
        SelectionCategoryDBProcess scdb = new SelectionCategoryDBProcess();
        if (!item.getContacts().isEmpty()){
            scdb.add(item.getContacts(), id, item.getReportType());
        }

        if (!item.getObservations().isEmpty()){
            scdb.add(item.getObservations(), id, item.getReportType());
        }
    }

    /**
     * Rewrites the activity row matched by report ID. Attachments are insert-only here: an ID of 0
     * means not yet stored, so those are added, and stored ones are left as they are.
     */
    public void update(DPSActivityItem item){
        ContentValues cv = getValues(item);
        DatabaseHandler.Instance().updateRow(ACTIVITYTABLE, cv, REPORT_ID + "=?", String.valueOf(item.getReportID()));

        if (!item.getImageForReport().isEmpty()){
            AttachFileDBProcess afdb = new AttachFileDBProcess();
            for(DPSAttachFileItem af : item.getImageForReport()){
                if (af.getID() == 0){
                    af.setReportID(item.getReportID());
                    af.setReportType(item.getReportType());
                    afdb.add(af);
                }
            }
        }

        // Contacts and observations are replaced rather than merged: each category is deleted for
        // this report first and re-added from the item, so an emptied list leaves no rows for that
        // category.
        SelectionCategoryDBProcess scdb = new SelectionCategoryDBProcess();
        scdb.delete(Loader.CAT_CONTACT, item.getReportID(), item.getReportType());
        if (!item.getContacts().isEmpty()){
            scdb.add(item.getContacts(), item.getReportID(), item.getReportType());
        }

        scdb.delete(Loader.CAT_OBSERVATION, item.getReportID(), item.getReportType());
        if (!item.getObservations().isEmpty()){
            scdb.add(item.getObservations(), item.getReportID(), item.getReportType());
        }
    }

    /**
     * Takes a plain DPSReportItem, since only its ID, type and attachment list are read.
     * Attachments in the item's list go first, then contacts and observations by report ID and
     * type, and the activity row last.
     */
    public void delete(DPSReportItem item){
        if (item.getImageForReport() != null && !item.getImageForReport().isEmpty()){
            AttachFileDBProcess afdb = new AttachFileDBProcess();
            afdb.delete(item.getImageForReport());
        }

        SelectionCategoryDBProcess scdp = new SelectionCategoryDBProcess();
        scdp.delete(Loader.CAT_CONTACT, item.getReportID(), item.getReportType());
        scdp.delete(Loader.CAT_OBSERVATION, item.getReportID(), item.getReportType());

        DatabaseHandler.Instance().deleteRow(ACTIVITYTABLE, REPORT_ID + "=?", String.valueOf(item.getReportID()));
    }

    /**
     * isUploaded is compared as text. "1" returns uploaded reports ordered by upload date, newest
     * first; any other value filters on that value and orders by last update, newest first. Each
     * row becomes a summary DPSReportItem without attachments or selections, with the account
     * column as its account report ID.
     */
    public ArrayList<DPSReportItem> selectReports(String userid, String isUploaded){
        ArrayList<DPSReportItem> results = new ArrayList<DPSReportItem>();

        String sql = "SELECT * FROM " + ACTIVITYTABLE + " WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "=?";

        if ("1".equals(isUploaded)){
            sql += " ORDER BY " + REPORT_UPLOADDATED + " DESC";
        } else {
            sql += " ORDER BY " + REPORT_LASTUPDATED + " DESC";
        }

        Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql, new String[]{String.valueOf(userid), String.valueOf(isUploaded)});
        for(HashMap<String,Object> row : data){
            DPSReportItem report = new DPSReportItem();
            getItem(row, report);
            report.setReportAction(ChildActionEnum.ACTIVITY_REPORT.getValue());
            report.setReportType(ACTIVITY_TYPE);
            report.setAccountReportID(row.get(ACTIVITY_ACCOUNT).toString());
            results.add(report);
        }
        return results;
    }

    public ArrayList<DPSReportItem> selectReportsForDelete(String userid){
        ArrayList<DPSReportItem> results = new ArrayList<DPSReportItem>();
        // Selects this user's uploaded rows whose upload time is at or before getDeleteDate().
        // strftime turns both sides into fixed-width YYYYMMDDHHMMSS digit strings, so comparing
        // them as text orders them by time. A value strftime cannot parse yields NULL, and that
        // row is left out.
        String sql = "SELECT * FROM " + ACTIVITYTABLE + " WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "='1' AND strftime('%Y%m%d%H%M%S'," + REPORT_UPLOADDATED + ") <= strftime('%Y%m%d%H%M%S','" + getDeleteDate() + "')";
        Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql, new String[]{String.valueOf(userid)});
        for(HashMap<String,Object> row : data){
            DPSReportItem report = new DPSReportItem();
            getItem(row, report);
            report.setReportAction(ChildActionEnum.ACTIVITY_REPORT.getValue());
            report.setReportType(ACTIVITY_TYPE);
            report.setAccountReportID(row.get(ACTIVITY_ACCOUNT).toString());
            results.add(report);
        }
        return results;
    }

    /**
     * Shared report fields come from getReportValues, then the six activity columns are added.
     */
    private ContentValues getValues(DPSActivityItem item){
        ContentValues cv = new ContentValues();
        getReportValues(cv, item);
        cv.put(ACTIVITY_ACCOUNT, item.getAccount());
        cv.put(ACTIVITY_ACTIVITYID, item.getActivity());
        cv.put(ACTIVITY_ACTIVITYTIME, item.getActivityTime());
        cv.put(ACTIVITY_STARTSHIFT, item.getStartShift());
        cv.put(ACTIVITY_ENDSHIFT, item.getEndShift());
        cv.put(ACTIVITY_DUTIEDPERFORM, item.getDutiesPerform());
        return cv;
    }
}
