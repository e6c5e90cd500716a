/*
 * Stores arrest reports in the tblArrest SQLite table, building on the shared report columns and
 * helpers from ReportDBProcess. Writes take their columns from getArrestValues and then save child
 * records keyed by the report ID and the arrest report type: attachments through
 * AttachFileDBProcess, people through IndividualDBProcess and vehicles through VehicleDBProcess.
 * Eight check flags are kept as BOOL columns and are read back by comparing their text with "1".
 * getItem rebuilds one DPSArrestItem with its attachments, and the list queries return summary
 * DPSReportItem rows tagged with the arrest action and type. createTables has to have run before
 * any query here.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenex.app.main.ChildActionEnum;
import com.dalnenex.app.obj.DPSArrestItem;
import com.dalnenex.app.obj.DPSAttachFileItem;
import com.dalnenex.app.obj.DPSIndividualItem;
import com.dalnenex.app.obj.DPSReportItem;
import com.dalnenex.app.obj.DPSVehiclesItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ArrestDBProcess extends ReportDBProcess {
    private static String ARRESTTABLE = "tblArrest";

    private static String ARREST_ACCOUNT = "accountid";
    private static String ARREST_GANG = "gang";
    private static String ARREST_WARRANT = "warrant";
    private static String ARREST_ALIAS = "alias";
    private static String ARREST_AGENCY = "agency";
    private static String ARREST_COURT = "court";
    private static String ARREST_CASENUMBER = "caseNumber";
    private static String ARREST_CHKCITIZEN = "chkcitizen";
    private static String ARREST_CHKOTHER = "chkother";
    private static String ARREST_CHKPROPERTY = "chkproperty";
    private static String ARREST_CHKMISDEMEANOR = "chkmisdemeanor";
    private static String ARREST_CHKLAW = "chklaw";
    private static String ARREST_CHKFELONY = "chkfelony";
    private static String ARREST_CHKCIVIL = "chkcivil";
    private static String ARREST_CHKSECURITY = "chksecurity";

    /**
     * Used as the report type on the item and on its attachment, individual and vehicle rows,
     * which scopes those child rows to arrests.
     */
    public static String ARREST_TYPE = "arrest";

    public static void createTables(SQLiteDatabase db){
        createArrestTable(db);
    }

    /**
     * The shared report columns come first, then six free-text fields of declared length 1024, the
     * eight BOOL flags, and the account ID last.
     */
    private static void createArrestTable(SQLiteDatabase db){
        Vector<SqlLiteColumn> col = new Vector<SqlLiteColumn>();
        createReportColumns(col);
        col.add(new SqlLiteColumn(ARREST_GANG, SqlLiteDataType.VARCHAR, 1024));
        col.add(new SqlLiteColumn(ARREST_WARRANT, SqlLiteDataType.VARCHAR, 1024));
        col.add(new SqlLiteColumn(ARREST_ALIAS, SqlLiteDataType.VARCHAR, 1024));
        col.add(new SqlLiteColumn(ARREST_AGENCY, SqlLiteDataType.VARCHAR, 1024));
        col.add(new SqlLiteColumn(ARREST_COURT, SqlLiteDataType.VARCHAR, 1024));
        col.add(new SqlLiteColumn(ARREST_CASENUMBER, SqlLiteDataType.VARCHAR, 1024));
        col.add(new SqlLiteColumn(ARREST_CHKCITIZEN, SqlLiteDataType.BOOL));
        col.add(new SqlLiteColumn(ARREST_CHKOTHER, SqlLiteDataType.BOOL));
        col.add(new SqlLiteColumn(ARREST_CHKPROPERTY, SqlLiteDataType.BOOL));
        col.add(new SqlLiteColumn(ARREST_CHKMISDEMEANOR, SqlLiteDataType.BOOL));
        col.add(new SqlLiteColumn(ARREST_CHKLAW, SqlLiteDataType.BOOL));
        col.add(new SqlLiteColumn(ARREST_CHKFELONY, SqlLiteDataType.BOOL));
        col.add(new SqlLiteColumn(ARREST_CHKCIVIL, SqlLiteDataType.BOOL));
        col.add(new SqlLiteColumn(ARREST_CHKSECURITY, SqlLiteDataType.BOOL));
        col.add(new SqlLiteColumn(ARREST_ACCOUNT, SqlLiteDataType.VARCHAR, 50));
        DatabaseHandler.Instance().createTable(db, ARRESTTABLE, col);
    }

    public ArrestDBProcess(){

    }

    /**
     * Looks up one row by report ID and returns null when none matches; only the first row is
     * used. Common fields come from the inherited getItem(row, item), then the text fields and
     * flags. Only attachments are loaded; this method does not read individuals or vehicles.
     */
    public DPSArrestItem getItem(int reportID){
        DPSArrestItem dci = null;
        String sql = "SELECT * FROM " + ARRESTTABLE + " WHERE " + REPORT_ID + "=?";
        Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql, new String[]{String.valueOf(reportID)});
        if (!data.isEmpty()){
            HashMap<String,Object> row = null;
            row = data.elementAt(0);
            dci = new DPSArrestItem();
            getItem(row, dci);

            dci.setAccount(row.get(ARREST_ACCOUNT).toString());
            dci.setAgency(row.get(ARREST_AGENCY).toString());
            dci.setAlias(row.get(ARREST_ALIAS).toString());
            dci.setCaseNumber(row.get(ARREST_CASENUMBER).toString());
            dci.setCourt(row.get(ARREST_COURT).toString());
            dci.setGang(row.get(ARREST_GANG).toString());
            dci.setWarrant(row.get(ARREST_WARRANT).toString());

            // A flag is true only when the stored value's text is exactly "1". Any other text,
            // such as "0" or "true", reads as false.
            if (row.get(ARREST_CHKCITIZEN).toString().equals("1")){
                dci.setChkCitizen(true);
            } else {
                dci.setChkCitizen(false);
            }

            if (row.get(ARREST_CHKCIVIL).toString().equals("1")){
                dci.setChkCivil(true);
            } else {
                dci.setChkCivil(false);
            }

            if (row.get(ARREST_CHKFELONY).toString().equals("1")){
                dci.setChkFelony(true);
            } else {
                dci.setChkFelony(false);
            }

            if (row.get(ARREST_CHKLAW).toString().equals("1")){
                dci.setChkLaw(true);
            } else {
                dci.setChkLaw(false);
            }

            if (row.get(ARREST_CHKMISDEMEANOR).toString().equals("1")){
                dci.setChkMisdemeanor(true);
            } else {
                dci.setChkMisdemeanor(false);
            }

            if (row.get(ARREST_CHKOTHER).toString().equals("1")){
                dci.setChkOther(true);
            } else {
                dci.setChkOther(false);
            }

            if (row.get(ARREST_CHKPROPERTY).toString().equals("1")){
                dci.setChkProperty(true);
            } else {
                dci.setChkProperty(false);
            }

            if (row.get(ARREST_CHKSECURITY).toString().equals("1")){
                dci.setChkSecurity(true);
            } else {
                dci.setChkSecurity(false);
            }

            // Action and type are set before the attachment lookup because that call reads
            // getReportType() from the item.
            dci.setReportAction(ChildActionEnum.ACTIVITY_ARREST.getValue());
            dci.setReportType(ARREST_TYPE);

            AttachFileDBProcess afdb = new AttachFileDBProcess();
            dci.setImageForReport(afdb.select(dci.getReportID(), dci.getReportType()));
        }

        return dci;
    }

    /**
     * Inserts the row and writes the ID returned by insertRow back into the item as an int. Each
     * attachment, individual and vehicle is then stamped with that ID and the arrest type before
     * its own add, which is how they are later found by report.
     */
    public void add(DPSArrestItem item){
        ContentValues cv = getArrestValues(item);
        long id = DatabaseHandler.Instance().insertRow(ARRESTTABLE, cv);
        item.setReportID((int)id);

        if (!item.getImageForReport().isEmpty()){
            AttachFileDBProcess afdb = new AttachFileDBProcess();
            for(DPSAttachFileItem af : item.getImageForReport()){
                af.setReportID(item.getReportID());
                af.setReportType(item.getReportType());
                afdb.add(af);
            }
        }

        // Skipped when there are no individuals, so no IndividualDBProcess is created.
        if (!item.getIndividuals().isEmpty()){
            IndividualDBProcess indb = new IndividualDBProcess();
            for(DPSIndividualItem ind : item.getIndividuals()){
                ind.setReportID(item.getReportID());
                ind.setReportType(item.getReportType());
                indb.add(ind);
            }
        }

        // Skipped when there are no vehicles, so no VehicleDBProcess is created.
        if (!item.getVehicles().isEmpty()){
            VehicleDBProcess vdb = new VehicleDBProcess();
            for(DPSVehiclesItem veh : item.getVehicles()){
                veh.setReportID(item.getReportID());
                veh.setReportType(item.getReportType());
                vdb.add(veh);
            }
        }
    }

    /**
     * Rewrites the arrest row matched by report ID. Attachments are insert-only: those with ID 0
     * are added and stored ones are left as they are.
     */
    public void update(DPSArrestItem item){
        ContentValues cv = getArrestValues(item);
        DatabaseHandler.Instance().updateRow(ARRESTTABLE, cv, REPORT_ID + "=?", String.valueOf(item.getReportID()));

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

        // Individuals and vehicles are saved according to their ID. An ID of 0 means not yet
        // stored, so the entry takes this report's ID and type and is added; any other ID is
        // updated in place. Entries stored earlier but missing from the lists are not removed by
        // this method.
        if (!item.getIndividuals().isEmpty()){
            IndividualDBProcess indb = new IndividualDBProcess();
            for(DPSIndividualItem ind : item.getIndividuals()){
                if (ind.getID() == 0){
                    ind.setReportID(item.getReportID());
                    ind.setReportType(item.getReportType());
                    indb.add(ind);
                } else {
                    indb.update(ind);
                }
            }
        }

        // Vehicles follow the same rule: an ID of 0 is added under this report, and any other ID
        // is updated.
        if (!item.getVehicles().isEmpty()){
            VehicleDBProcess vdb = new VehicleDBProcess();
            for(DPSVehiclesItem veh : item.getVehicles()){
                if (veh.getID() == 0){
                    veh.setReportID(item.getReportID());
                    veh.setReportType(item.getReportType());
                    vdb.add(veh);
                } else {
                    vdb.update(veh);
                }
            }
        }
    }

    /**
     * Works only from the lists the item holds. Each individual and vehicle in them is deleted
     * through its own process, then the attachment list if it is non-null, and finally the arrest
     * row by report ID. getIndividuals() and getVehicles() are used without a null check, so the
     * item must return lists, even empty ones.
     */
    public void delete(DPSReportItem item){
        if (!item.getIndividuals().isEmpty()){
            IndividualDBProcess ind = new IndividualDBProcess();
            for(DPSIndividualItem i : item.getIndividuals()){
                ind.delete(i);
            }
        }

        if (!item.getVehicles().isEmpty()){
            VehicleDBProcess veh = new VehicleDBProcess();
            for(DPSVehiclesItem v : item.getVehicles()){
                veh.delete(v);
            }
        }

        if (item.getImageForReport() != null){
            AttachFileDBProcess af = new AttachFileDBProcess();
            af.delete(item.getImageForReport());
        }

        DatabaseHandler.Instance().deleteRow(ARRESTTABLE, REPORT_ID + "=?", String.valueOf(item.getReportID()));
    }

    /**
     * isUploaded is compared as text. "1" returns uploaded reports ordered by upload date, newest
     * first; any other value filters on that value and orders by last update, newest first. Each
     * row becomes a summary DPSReportItem with no children loaded, carrying the account column as
     * its account report ID.
     */
    public ArrayList<DPSReportItem> selectReports(String userid, String isUploaded){
        ArrayList<DPSReportItem> results = new ArrayList<DPSReportItem>();

        String sql = "SELECT * FROM " + ARRESTTABLE + " WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "=?";

        if ("1".equals(isUploaded)){
            sql += " ORDER BY " + REPORT_UPLOADDATED + " DESC";
        } else {
            sql += " ORDER BY " + REPORT_LASTUPDATED + " DESC";
        }

        Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql, new String[]{String.valueOf(userid), String.valueOf(isUploaded)});
        for(HashMap<String,Object> row : data){
            DPSReportItem report = new DPSReportItem();
            getItem(row, report);
            report.setReportAction(ChildActionEnum.ACTIVITY_ARREST.getValue());
            report.setReportType(ARREST_TYPE);
            report.setAccountReportID(row.get(ARREST_ACCOUNT).toString());
            results.add(report);
        }
        return results;
    }

    public ArrayList<DPSReportItem> selectReportsForDelete(String userid){
        ArrayList<DPSReportItem> results = new ArrayList<DPSReportItem>();
        // Selects this user's uploaded rows whose upload time is at or before getDeleteDate().
        // strftime formats both sides as fixed-width YYYYMMDDHHMMSS digits, so text comparison
        // follows time order. An upload date strftime cannot parse gives NULL, and that row is not
        // returned.
        String sql = "SELECT * FROM " + ARRESTTABLE + " WHERE " + REPORT_USER + "=? AND " + ISUPLOADED + "='1' AND strftime('%Y%m%d%H%M%S'," + REPORT_UPLOADDATED + ") <= strftime('%Y%m%d%H%M%S','" + getDeleteDate() + "')";
        Vector<HashMap<String,Object>> data = DatabaseHandler.Instance().selectData(sql, new String[]{String.valueOf(userid)});
        for(HashMap<String,Object> row : data){
            DPSReportItem report = new DPSReportItem();
            getItem(row, report);
            report.setReportAction(ChildActionEnum.ACTIVITY_ARREST.getValue());
            report.setReportType(ARREST_TYPE);
            report.setAccountReportID(row.get(ARREST_ACCOUNT).toString());
            results.add(report);
        }
        return results;
    }

    /**
     * Used by both add and update, so both write the same set: shared report fields from
     * getReportValues, then fifteen arrest columns (the account ID, six text fields and eight
     * flags).
     */
    private ContentValues getArrestValues(DPSArrestItem item){
        ContentValues cv = new ContentValues();
        getReportValues(cv, item);

        cv.put(ARREST_ACCOUNT, item.getAccount());
        cv.put(ARREST_GANG, item.getGang());
        cv.put(ARREST_WARRANT, item.getWarrant());
        cv.put(ARREST_ALIAS, item.getAlias());
        cv.put(ARREST_AGENCY, item.getAgency());
        cv.put(ARREST_COURT, item.getCourt());
        cv.put(ARREST_CASENUMBER, item.getCaseNumber());
        cv.put(ARREST_CHKCITIZEN, item.getChkCitizen());
        cv.put(ARREST_CHKCIVIL, item.getChkCivil());
        cv.put(ARREST_CHKFELONY, item.getChkFelony());
        cv.put(ARREST_CHKLAW, item.getChkLaw());
        cv.put(ARREST_CHKMISDEMEANOR, item.getChkMisdemeanor());
        cv.put(ARREST_CHKOTHER, item.getChkOther());
        cv.put(ARREST_CHKPROPERTY, item.getChkProperty());
        cv.put(ARREST_CHKSECURITY, item.getChkSecurity());
        return cv;
    }
}
