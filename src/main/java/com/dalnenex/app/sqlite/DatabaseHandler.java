/*
 * Owns the app's single SQLite database through a lazily created SQLiteOpenHelper singleton:
 * onCreate builds the schema by calling each table module, and onUpgrade migrates older installs.
 * The generic helpers below are what those modules call to create tables, add columns, read rows
 * as column-name maps, and insert, update or delete rows. initDataBase must run with a Context
 * before Instance() is used, since the lazy path reads the static dbContext. Each data helper
 * opens the writable database, runs one statement, closes it, and logs failures instead of
 * throwing, returning an empty list, 0 or false. getColumn renders a SqlLiteColumn as definition
 * text for both CREATE TABLE and ALTER TABLE.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.classes.Loader;
import com.dalnenex.app.obj.DPSCategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DatabaseHandler extends SQLiteOpenHelper {

    // region :: private static property
    private static final String DATABASE_NAME = Globals.dbname;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs with the stored and
     * new versions; the last step of onUpgrade keys on the value 7.
     */
    private static final int DATABASE_VERSION = 7;
    private static DatabaseHandler _Instance = null;
    private static Context dbContext;

    // endregion

    // region :: public static method
    public static DatabaseHandler Instance() {
        // If initDataBase has not run yet, dbContext is still null and the helper is built with a
        // null context.
        if (_Instance == null) {
            _Instance = new DatabaseHandler(dbContext);
        }

        return _Instance;
    }

    public static void initDataBase(Context context) {
        dbContext = context;
        // Replaces any existing instance, so a reference taken earlier points to a separate
        // helper.
        _Instance = new DatabaseHandler(dbContext);
    }

    // endregion

    // region :: public method
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database has no schema yet; each module creates its own tables through
     * the createTable helpers below.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // create an arrest table
        ArrestDBProcess.createTables(db);
        // create a person(individual) table
        IndividualDBProcess.createTable(db);
        // create an attach file table
        AttachFileDBProcess.createTable(db);
        // create a failed attach file table
        FailedAttachmentsDBProcess.createTable(db);
        // create a vehicle table
        VehicleDBProcess.createTable(db);
        // create a category table
        Loader.createCategoryTable(db);
        // create a selection category table
        SelectionCategoryDBProcess.createCategoryReportTable(db);

        // create activity tables
        ActivityDBProcess.createTables(db);

        // create patrol table
        PatrolDBProcess.createTables(db);

        // create incident table
        IncidentDBProcess.createTables(db);

        // create parking table
        ParkingDBProcess.createTables(db);

        // create maintenance table
        MaintenanceDBProcess.createTables(db);

        // create field interview table
        FIDBProcess.createTables(db);

        // create warning table
        WarningDBProcess.createTables(db);

        // create Vehicle Inspection Table
        VehicleInspectionDBProcess.createTables(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step runs when the old version predates it, so an install several versions behind
        // goes through every step up to the new version.
        if (oldVersion < 4) {
            // The same two column objects are reused for every table; uploaded is a one-character
            // VARCHAR defaulting to '0', so existing rows read '0' after the ALTER.
            SqlLiteColumn uploaded = new SqlLiteColumn("uploaded", SqlLiteDataType.VARCHAR, 1);
            uploaded.setDefaultValue("0");
            SqlLiteColumn uploaddate = new SqlLiteColumn("uploadeddate", SqlLiteDataType.DATETIME);

            String tablename = "tblArrest";
            // This overload swallows errors, so a table that already has the column, or does not
            // exist, is skipped silently and the remaining tables still get their columns.
            addColumn(db, tablename, uploaded);
            addColumn(db, tablename, uploaddate);

            tablename = "tblActivity";
            addColumn(db, tablename, uploaded);
            addColumn(db, tablename, uploaddate);

            tablename = "tblFieldInterview";
            addColumn(db, tablename, uploaded);
            addColumn(db, tablename, uploaddate);

            tablename = "tblIncident";
            addColumn(db, tablename, uploaded);
            addColumn(db, tablename, uploaddate);

            tablename = "tblMaintenance";
            addColumn(db, tablename, uploaded);
            addColumn(db, tablename, uploaddate);

            tablename = "tblPatrol";
            addColumn(db, tablename, uploaded);
            addColumn(db, tablename, uploaddate);

            tablename = "tblparking";
            addColumn(db, tablename, uploaded);
            addColumn(db, tablename, uploaddate);

            tablename = "tblWarning";
            addColumn(db, tablename, uploaded);
            addColumn(db, tablename, uploaddate);

        }

        if (oldVersion < 5) {
            // create Vehicle Inspection Table
            VehicleInspectionDBProcess.createTables(db);
        }
        if (oldVersion < 6) {
            // create failed_attachments table
            FailedAttachmentsDBProcess.createTable(db);
        }
        // The helper passes DATABASE_VERSION, which is 7, as newVersion, so every upgrade to 7
        // adds maintenanceIssues; a duplicate-column error is swallowed by addColumn.
        if (newVersion == 7) {
            String tablename = "tblMaintenance";
            SqlLiteColumn maintenanceIssues = new SqlLiteColumn("maintenanceIssues", SqlLiteDataType.VARCHAR, 1024);
            addColumn(db, tablename, maintenanceIssues);
        } else {
            // Reached only when the target version is not 7: every user table is dropped and
            // onCreate rebuilds an empty schema, so all stored rows are lost.
            try {
                Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);

                while (c.moveToNext()) {
                    String tablename = c.getString(0);
                    // These are SQLite and Android bookkeeping tables, so they are skipped rather
                    // than dropped.
                    if (tablename.equals("android_metadata") || tablename.equals("sqlite_sequence"))
                        continue;
                    db.execSQL("DROP TABLE IF EXISTS " + tablename);
                }
                c.close();
                // recreate all tables
                this.onCreate(db);
            } catch (Exception ex) {
                Log.i("onUpgrade", ex.getMessage());
            }
        }
    }

    /**
     * Drops every user table rather than emptying it, and nothing here rebuilds them;
     * SQLiteOpenHelper runs onCreate only for a database that has no version yet.
     */
    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);

            while (c.moveToNext()) {
                String tablename = c.getString(0);
                if (tablename.equals("android_metadata") || tablename.equals("sqlite_sequence"))
                    continue;
                db.execSQL("DROP TABLE IF EXISTS " + tablename);
            }
            c.close();
            db.close();
        } catch (Exception ex) {
            Log.i("deleteAll", ex.getMessage());
        }
    }

    /**
     * Existing tables are left untouched and still give true; a null column yields a statement
     * with no column list, which SQLite rejects, so the method logs and returns false.
     */
    public boolean createTable(SQLiteDatabase db, String tablename, SqlLiteColumn mycolumn) {
        boolean doCreate = false;
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + tablename;

            if (mycolumn != null) {
                sql += "(" + getColumn(mycolumn) + ")";
            }
            db.execSQL(sql);

            doCreate = true;
        } catch (Exception ex) {
            Log.i("createTable", ex.getMessage());
            doCreate = false;
        }

        return doCreate;
    }

    public boolean createTable(SQLiteDatabase db, String tablename, Vector<SqlLiteColumn> mycolumns) {
        boolean doCreate = false;
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + tablename;

            if (!mycolumns.isEmpty()) {
                // col starts as the empty literal, so the first definition gets no leading comma
                // and each later one is joined with ", "; definitions A and B give " ( A, B)".
                String col = "";
                for (SqlLiteColumn sqlcol : mycolumns) {
                    if (col == "") {
                        col = getColumn(sqlcol);
                    } else {
                        col += ", " + getColumn(sqlcol);
                    }
                }
                sql += " ( " + col + ")";
            }
            db.execSQL(sql);

            doCreate = true;
        } catch (Exception ex) {
            Log.i("createTable", ex.getMessage());
            doCreate = false;
        }

        return doCreate;
    }

    public void deleteTable(String tablename) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            // Removes every row but keeps the table and its schema, unlike deleteAll.
            db.delete(tablename, null, null);

            db.close();
        } catch (Exception ex) {
            Log.i("deleteTable", ex.getMessage());
        }
    }

    /**
     * Opens its own writable connection; any failure, such as a column that already exists, is
     * ignored.
     */
    public void addColumn(String tablename, SqlLiteColumn column) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("ALTER TABLE " + tablename + " ADD COLUMN " + getColumn(column));
            db.close();
        } catch (Exception ex) {
            db.close();
        } finally {
            db.close();
        }
    }

    /**
     * Uses the caller's open database, as onUpgrade needs, and never closes it; errors are dropped
     * without logging.
     */
    public void addColumn(SQLiteDatabase db, String tablename, SqlLiteColumn column) {
        try {
            db.execSQL("ALTER TABLE " + tablename + " ADD COLUMN " + getColumn(column));
        } catch (Exception ex) {

        }
    }

    /**
     * Returns one map per row, keyed by column name with values from getCellValue; no rows give an
     * empty vector, and an exception returns whatever rows were already added, never null.
     */
    public Vector<HashMap<String, Object>> selectData(String sql, String[] values) {
        Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
        Cursor cursor = null;
        try {
            // Entries in values fill the ? placeholders in order.
            SQLiteDatabase db = this.getWritableDatabase();

            cursor = db.rawQuery(sql, values);

            // looping through all rows and adding to list
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        int cnt = cursor.getColumnCount();
                        for (int i = 0; i < cnt; i++) {
                            // retrieve columns property
                            Object cvalue = getCellValue(cursor, i);

                            // assign property to map
                            map.put(cursor.getColumnName(i), cvalue);
                        }
                        // add to list vector item
                        list.add(map);

                    } while (cursor.moveToNext());
                }
            }
            // The database is closed after every query, so the next call reopens it through the
            // helper.
            cursor.close();
            db.close(); // Closing database connection

        } catch (Exception ex) {
            if (cursor != null) cursor.close();
            Log.i("selectData", ex.getMessage());
        }
        return list;
    }

    /**
     * Walks rows like selectData, but copies only columns whose names match Loader's id, value and
     * type names, ignoring case, each through toString; other columns are ignored.
     */
    public ArrayList<DPSCategoryItem> selectCategory(String sql, String[] values) {
        ArrayList<DPSCategoryItem> list = new ArrayList<DPSCategoryItem>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            cursor = db.rawQuery(sql, values);

            // looping through all rows and adding to list
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        DPSCategoryItem catitem = new DPSCategoryItem();

                        int cnt = cursor.getColumnCount();
                        for (int i = 0; i < cnt; i++) {
                            Object cvalue = getCellValue(cursor, i);

                            if (cursor.getColumnName(i).equalsIgnoreCase(Loader.CATEGORY_ID)) {
                                catitem.setID(cvalue.toString());
                            }
                            if (cursor.getColumnName(i).equalsIgnoreCase(Loader.CATEGORY_VALUE)) {
                                catitem.setName(cvalue.toString());
                            }
                            if (cursor.getColumnName(i).equalsIgnoreCase(Loader.CATEGORY_TYPE)) {
                                catitem.setType(cvalue.toString());
                            }
                        }
                        // add to list vector item
                        list.add(catitem);

                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            db.close(); // Closing database connection

        } catch (Exception ex) {
            if (cursor != null) cursor.close();
            Log.i("selectData", ex.getMessage());
        }
        return list;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when SQLite rejects the row; 0
     * means the table name was empty or an exception was caught.
     */
    public long insertRow(String tableName, ContentValues values) {
        SQLiteDatabase db = null;
        long id = 0;
        try {
            if (!tableName.isEmpty()) {
                db = this.getWritableDatabase();

                id = db.insert(tableName, null, values);
                // This empties the caller's ContentValues, so the same object must be refilled
                // before another write.
                values.clear();
                db.close();
            }
        } catch (Exception ex) {
            Log.i("InsertRow", ex.getMessage());
        }
        return id;
    }

    /**
     * whereClause must hold exactly one ? that columnValue fills, for example "id=?" with "5"
     * updates row 5; the result is the count of changed rows, 0 on an empty table name or error.
     */
    public int updateRow(String tableName, ContentValues values, String whereClause,
                         String columnValue) {
        SQLiteDatabase db = null;
        int rowCount = 0;
        try {
            if (!tableName.isEmpty()) {
                db = this.getWritableDatabase();

                rowCount = db.update(tableName, values, whereClause, new String[]{
                        columnValue});
                values.clear();
                db.close();
            }
        } catch (Exception ex) {
            Log.i("UpdateRow", ex.getMessage());
        }
        return rowCount;
    }

    public int deleteRow(String tableName, String whereClause,
                         String columnValue) {
        SQLiteDatabase db = null;
        int rowCount = 0;
        try {
            if (!tableName.isEmpty()) {
                db = this.getWritableDatabase();

                // Both null deletes every row; a clause with no value runs without arguments;
                // otherwise columnValue is bound as the clause's single argument.
                if (columnValue == null && whereClause == null) {
                    rowCount = db.delete(tableName, null, null);
                } else if (columnValue == null) {
                    rowCount = db.delete(tableName, whereClause, null);
                } else {
                    rowCount = db.delete(tableName, whereClause, new String[]{
                            columnValue});
                }
                db.close();
            }
        } catch (Exception ex) {
            Log.i("DeleteRow", ex.getMessage());
        }
        return rowCount;
    }

    /**
     * Hands out the helper's writable database; nothing here closes it, so the caller does.
     */
    public SQLiteDatabase getDB() {
        return this.getWritableDatabase();
    }

    // endregion

    // region :: private method

    private Object getCellValue(Cursor cursor, int index) {
        // Maps each SQLite storage class to a Java type: BLOB to byte[], FLOAT to Double, INTEGER
        // to Integer through getInt (values wider than 32 bits do not fit), TEXT to String; a NULL
        // cell matches none and stays null.
        Object value = null;
        if (cursor.getType(index) == Cursor.FIELD_TYPE_BLOB) {
            value = cursor.getBlob(index);
        } else if (cursor.getType(index) == Cursor.FIELD_TYPE_FLOAT) {
            value = cursor.getDouble(index);
        } else if (cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
            value = cursor.getInt(index);
        } else if (cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
            value = cursor.getString(index);
        }

        return value;
    }

    private String getColumn(SqlLiteColumn mycol) {
        // Example: a column uploaded of type VARCHAR, length 1, default "0", not a primary key and
        // allowing null, becomes "uploaded VARCHAR(1) DEFAULT '0'" when the type prints as
        // VARCHAR.
        String prop = mycol.getColumnName() + " " + mycol.getDataType().toString();

        if (mycol.getLengthData() > 0) {
            prop += "(" + mycol.getLengthData() + ")";
        }
        // A primary key column never gets NOT NULL appended, and AUTOINCREMENT follows whichever
        // of the two applies.
        if (mycol.isPrimaryKey()) {
            prop += " PRIMARY KEY";
        } else if (!mycol.isAllowNull()) {
            prop += " NOT NULL";
        }

        if (mycol.isAutoIncrement()) {
            prop += " AUTOINCREMENT";
        }
        // Text types get their default quoted and other types get it raw; length() is called here,
        // so the column's default must be a non-null string.
        if (mycol.getDefaultValue().length() > 0) {

            if (mycol.getDataType() == SqlLiteDataType.CHAR || mycol.getDataType() == SqlLiteDataType.VARCHAR || mycol.getDataType() == SqlLiteDataType.TEXT)
                prop += " DEFAULT '" + mycol.getDefaultValue() + "'";
            else
                prop += " DEFAULT " + mycol.getDefaultValue();
        }
        return prop;

    }

    // endregion

}
