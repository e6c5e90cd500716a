/*
 * Stores and reads attachment rows that link an image path to a report by report id and report
 * type. Every method goes through the shared DatabaseHandler singleton, which opens and closes the
 * database per call. Writes pass an item through getValues, and reads rebuild items through
 * getItem. The id is left to SQLite on insert and copied back into the item.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.obj.DPSAttachFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AttachFileDBProcess {

    private static String ATTACHFILETABLE = "tblAttachFile";
    private static String ATTACHFILE_ID = "id";
    private static String ATTACHFILE_REPORTID = "reportid";
    private static String ATTACHFILE_REPORTTYPE = "reporttype";
    private static String ATTACHFILE_IMGPATH = "imgpath";

    public static void createTable(SQLiteDatabase database) {
        Vector<SqlLiteColumn> ds = new Vector<SqlLiteColumn>();
        ds.add(new SqlLiteColumn(ATTACHFILE_ID, SqlLiteDataType.INTERGER, true, true));
        ds.add(new SqlLiteColumn(ATTACHFILE_REPORTID, SqlLiteDataType.INTERGER, false, false));
        ds.add(new SqlLiteColumn(ATTACHFILE_REPORTTYPE, SqlLiteDataType.VARCHAR, 50));
        ds.add(new SqlLiteColumn(ATTACHFILE_IMGPATH, SqlLiteDataType.TEXT));

        // The handler issues CREATE TABLE IF NOT EXISTS, so running this on an existing database
        // leaves the table as is, and failures are logged rather than thrown.
        DatabaseHandler.Instance().createTable(database, ATTACHFILETABLE, ds);
    }

    // region :: common method
    public DPSAttachFileItem get(int id) {

        String sql = "SELECT * FROM " + ATTACHFILETABLE + " WHERE " + ATTACHFILE_ID + "=?";

        Vector<HashMap<String, Object>> lst = DatabaseHandler.Instance().selectData(sql,
                new String[]{String.valueOf(id)});
        // Only the first row is used; an empty result, including one from a query error that
        // selectData logged, gives null.
        if (!lst.isEmpty()) {
            return getItem(lst.elementAt(0));
        } else {
            return null;
        }

    }

    public void add(DPSAttachFileItem pitem) {
        // getValues omits id, so SQLite assigns it; the returned row id is narrowed to int, and a
        // failed insert leaves -1 or 0 in the item.
        ContentValues cv = getValues(pitem);
        long tempid = DatabaseHandler.Instance().insertRow(ATTACHFILETABLE, cv);
        pitem.setID((int) tempid);
    }

    public void update(DPSAttachFileItem pitem) {
        // All three data columns are overwritten on the row whose id matches; the id itself never
        // changes.
        ContentValues cv = getValues(pitem);
        DatabaseHandler.Instance().updateRow(ATTACHFILETABLE, cv, ATTACHFILE_ID + "=?",
                String.valueOf(pitem.getID()));
    }

    public void delete(ArrayList<DPSAttachFileItem> lst) {
        // Each item is deleted in its own call; an empty list deletes nothing.
        for (DPSAttachFileItem comitem : lst) {
            DatabaseHandler.Instance().deleteRow(ATTACHFILETABLE, ATTACHFILE_ID + "=?",
                    String.valueOf(comitem.getID()));
        }
    }

    public void delete(DPSAttachFileItem pitem) {
        DatabaseHandler.Instance().deleteRow(ATTACHFILETABLE, ATTACHFILE_ID + "=?",
                String.valueOf(pitem.getID()));
    }

    // endregion

    // region :: public method
    public ArrayList<DPSAttachFileItem> select(int reportid, String reporttype) {

        // reportid is an int placed straight into the SQL text, while reporttype is bound as the
        // single ? argument; no match gives an empty list, never null.
        String sql = "SELECT * FROM " + ATTACHFILETABLE + " WHERE " + ATTACHFILE_REPORTID + "=" + reportid + " AND " + ATTACHFILE_REPORTTYPE + "=?";

        Vector<HashMap<String, Object>> lst = DatabaseHandler.Instance().selectData(sql, new String[]{reporttype});

        ArrayList<DPSAttachFileItem> comlst = new ArrayList<DPSAttachFileItem>();
        if (!lst.isEmpty()) {
            for (HashMap<String, Object> map : lst) {
                DPSAttachFileItem comitem = getItem(map);
                comlst.add(comitem);
            }

            return comlst;
        } else {
            return comlst;
        }

    }

    // endregion

    // region :: private method

    private ContentValues getValues(DPSAttachFileItem pitem) {
        ContentValues prodvalues = new ContentValues();
        prodvalues.put(ATTACHFILE_REPORTID, pitem.getReportID());
        prodvalues.put(ATTACHFILE_REPORTTYPE, pitem.getReportType());
        prodvalues.put(ATTACHFILE_IMGPATH, pitem.getImagePath());
        return prodvalues;
    }

    private DPSAttachFileItem getItem(HashMap<String, Object> map) {
        DPSAttachFileItem comitem = new DPSAttachFileItem();
        // INTEGER cells come back as Integer from getCellValue, which is why these casts hold.
        comitem.setID((Integer) map.get(ATTACHFILE_ID));
        comitem.setReportID((Integer) map.get(ATTACHFILE_REPORTID));
        comitem.setReportType(map.get(ATTACHFILE_REPORTTYPE).toString());
        // A NULL imgpath arrives as a null map value, so the setter is skipped and the item keeps
        // its default path.
        if (map.get(ATTACHFILE_IMGPATH) != null)
            comitem.setImagePath(map.get(ATTACHFILE_IMGPATH).toString());
        return comitem;
    }

    // endregion

}
