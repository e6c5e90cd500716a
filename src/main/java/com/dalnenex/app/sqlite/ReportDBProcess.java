/*
 * Base class for the per-type report table helpers. It defines the report columns they share and
 * maps between those columns and DPSReportItem. Its static and instance routines act across all
 * report types. They either visit each type helper in a fixed order, or choose one helper by
 * comparing the item's report type string with each helper's type constant. getReports gathers
 * list summaries. updateReports, getJson, getReportDetail and deleteReport act on one item.
 * deleteReportFor14Date purges uploaded reports older than fourteen days by chaining each helper's
 * selectReportsForDelete into deleteReport.
 */
package com.dalnenex.app.sqlite;

import android.content.ContentValues;

import com.dalnenex.app.obj.DPSActivityItem;
import com.dalnenex.app.obj.DPSArrestItem;
import com.dalnenex.app.obj.DPSFIItem;
import com.dalnenex.app.obj.DPSIncidentItem;
import com.dalnenex.app.obj.DPSMaintenanceItem;
import com.dalnenex.app.obj.DPSParkingItem;
import com.dalnenex.app.obj.DPSPatrolItem;
import com.dalnenex.app.obj.DPSReportItem;
import com.dalnenex.app.obj.DPSVehicleInspection;
import com.dalnenex.app.obj.DPSWarningItem;
import com.dalnenex.app.utility.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class ReportDBProcess {
	/**
	 * Column names shared by every report table. Subclasses prepend them through
	 * createReportColumns and read them back through getItem.
	 */
	protected static String REPORT_ID = "reportid";
	protected static String REPORT_TYPE = "reporttype";
	protected static String UPLOAD_ID = "uploadid";
	protected static String REPORT_LASTUPDATED = "lastupdate";
	protected static String REPORT_ATTACHFILE = "attachfiles";
	protected static String REPORT_LON = "lon";
	protected static String REPORT_LAT = "lat";
	protected static String REPORT_CID = "cid";
	protected static String REPORT_NOTES = "notes";
	protected static String REPORT_USER = "username";
	protected static String ISUPLOADED = "uploaded";
	protected static String REPORT_UPLOADDATED = "uploadeddate";

	/**
	 * Appends the shared columns in a fixed order; subclasses call it before adding their own
	 * columns.
	 */
	protected static void createReportColumns(Vector<SqlLiteColumn> columns) {
		columns.add(new SqlLiteColumn(REPORT_ID, SqlLiteDataType.INTERGER, true,
				true));
		columns.add(new SqlLiteColumn(UPLOAD_ID, SqlLiteDataType.TEXT));
		columns.add(new SqlLiteColumn(REPORT_TYPE, SqlLiteDataType.VARCHAR, 50));
		columns.add(new SqlLiteColumn(REPORT_LASTUPDATED, SqlLiteDataType.DATETIME));
		SqlLiteColumn column = new SqlLiteColumn(REPORT_ATTACHFILE, SqlLiteDataType.TEXT);
		columns.add(column);
		columns.add(new SqlLiteColumn(REPORT_LON, SqlLiteDataType.FLOAT));
		columns.add(new SqlLiteColumn(REPORT_LAT, SqlLiteDataType.FLOAT));
		columns.add(new SqlLiteColumn(REPORT_CID, SqlLiteDataType.VARCHAR, 1024));
		columns.add(new SqlLiteColumn(REPORT_USER, SqlLiteDataType.VARCHAR, 1024));
		columns.add(new SqlLiteColumn(REPORT_NOTES, SqlLiteDataType.TEXT));
		// The uploaded flag is a one-character text column that defaults to "0". The select
		// methods compare it with strings such as "1".
		column = new SqlLiteColumn(ISUPLOADED, SqlLiteDataType.VARCHAR, 1);
		column.setDefaultValue("0");
		columns.add(column);

		columns.add(new SqlLiteColumn(REPORT_UPLOADDATED,
				SqlLiteDataType.DATETIME));
	}

	/**
	 * Fills the shared columns from an item for both insert and update. The report type is stored
	 * in lower case, and the item's report date becomes the last-update column.
	 */
	protected static void getReportValues(ContentValues values,
			DPSReportItem item) {
		values.put(UPLOAD_ID, item.getUploadID());
		values.put(REPORT_TYPE, item.getReportType().toLowerCase());
		values.put(REPORT_LASTUPDATED,
				Utils.formatDateYYYYMMDD(item.getReportDate()));
		values.put(REPORT_LON, item.getLon());
		values.put(REPORT_LAT, item.getLat());
		values.put(REPORT_CID, item.getCid());
		values.put(REPORT_USER, item.getUserName());
		values.put(REPORT_NOTES, item.getNotes());
		values.put(REPORT_ATTACHFILE, item.getAttachFiles());
		values.put(ISUPLOADED, item.getIsUploaded());
		// The upload date is written only when it is set. On an update a null date therefore
		// leaves the stored value unchanged instead of clearing it.
		if (item.getUploadedDate() != null)
			values.put(REPORT_UPLOADDATED,
					Utils.formatDateYYYYMMDD(item.getUploadedDate()));
	}

	/**
	 * Copies the shared columns from a row into the item. The id must come back as an Integer, and
	 * the type, upload id, lat, lon, notes, user and attachment columns must be non-null, since
	 * toString is called on them directly.
	 */
	protected void getItem(HashMap<String, Object> hashMap,
			DPSReportItem item) {
		item.setReportID((Integer) hashMap.get(REPORT_ID));
		item.setReportType(hashMap.get(REPORT_TYPE).toString());
		item.setUploadID(hashMap.get(UPLOAD_ID).toString());
		item.setLat(hashMap.get(REPORT_LAT).toString());
		item.setLon(hashMap.get(REPORT_LON).toString());
		item.setNotes(hashMap.get(REPORT_NOTES).toString());
		item.setUserName(hashMap.get(REPORT_USER).toString());
		item.setAttachFiles(hashMap.get(REPORT_ATTACHFILE).toString());
		if (hashMap.get(REPORT_LASTUPDATED) != null)
			item.setReportDate(Utils.convertDate(hashMap.get(REPORT_LASTUPDATED).toString()));
		// Only the dates and the uploaded flag are checked for presence and null, so rows with
		// these columns missing or null still load.
		if (hashMap.containsKey(ISUPLOADED) && hashMap.get(ISUPLOADED) != null)
			item.setUploaded(hashMap.get(ISUPLOADED).toString());
		if (hashMap.containsKey(REPORT_UPLOADDATED) && hashMap.get(REPORT_UPLOADDATED) != null)
			item.setUploadedDate(Utils.convertDate(hashMap.get(
					REPORT_UPLOADDATED).toString()));
	}
	

	/**
	 * Uses the arrest list as the accumulator and appends every other type's list to it. Each
	 * type's part keeps its own newest-first order, but the combined list is not re-sorted, so
	 * arrest reports always come first and vehicle inspections last.
	 */
	public static ArrayList<DPSReportItem> getReports(String user, String uploaded) {
		ArrestDBProcess arrestDBProcess = new ArrestDBProcess();
		ArrayList<DPSReportItem> listItems = arrestDBProcess.selectReports(user, uploaded);

		ActivityDBProcess activityDBProcess = new ActivityDBProcess();
		for (DPSReportItem item : activityDBProcess.selectReports(user, uploaded)) {
			listItems.add(item);
		}

		FIDBProcess fiDBProcess = new FIDBProcess();
		for (DPSReportItem item : fiDBProcess.selectReports(user, uploaded)) {
			listItems.add(item);
		}

		IncidentDBProcess incidentDBprocess = new IncidentDBProcess();
		for (DPSReportItem item : incidentDBprocess.selectReports(user, uploaded)) {
			listItems.add(item);
		}

		MaintenanceDBProcess maintainDBProcess = new MaintenanceDBProcess();
		for (DPSReportItem item : maintainDBProcess.selectReports(user, uploaded)) {
			listItems.add(item);
		}

		PatrolDBProcess patrolDBProcess = new PatrolDBProcess();
		for (DPSReportItem item : patrolDBProcess.selectReports(user, uploaded)) {
			listItems.add(item);
		}

		ParkingDBProcess parkingDBProcess = new ParkingDBProcess();
		for (DPSReportItem item : parkingDBProcess.selectReports(user, uploaded)) {
			listItems.add(item);
		}

		WarningDBProcess warningDBProcess = new WarningDBProcess();
		for (DPSReportItem item : warningDBProcess.selectReports(user, uploaded)) {
			listItems.add(item);
		}
		
		VehicleInspectionDBProcess vehicleInspectionDBProcess = new VehicleInspectionDBProcess();
		for (DPSReportItem item : vehicleInspectionDBProcess.selectReports(user, uploaded)) {
			listItems.add(item);
		}

		return listItems;
	}
	
	/**
	 * Sends the item to the update method of the helper whose type constant equals its report
	 * type. The comparison is exact and case-sensitive, an unmatched type does nothing, and the
	 * item must be an instance of the matching subclass or the cast throws ClassCastException.
	 */
	public void updateReports(DPSReportItem baseItem)
	{
		if (baseItem.getReportType().equals(ArrestDBProcess.ARREST_TYPE)) {
			ArrestDBProcess arrestDBProcess = new ArrestDBProcess();
			arrestDBProcess.update((DPSArrestItem) baseItem);
		}
		else if (baseItem.getReportType().equals(ActivityDBProcess.ACTIVITY_TYPE)) {
			ActivityDBProcess activityDBProcess = new ActivityDBProcess();
			activityDBProcess.update((DPSActivityItem) baseItem);
		} 
		else if (baseItem.getReportType().equals(PatrolDBProcess.PATROL_TYPE)) {
			PatrolDBProcess mPatrolDBProcess = new PatrolDBProcess();
			mPatrolDBProcess.update((DPSPatrolItem) baseItem);
		}
		else if (baseItem.getReportType().equals(IncidentDBProcess.INCIDENT_TYPE)) {
			IncidentDBProcess mIncidentDBProcess =new IncidentDBProcess();
			mIncidentDBProcess.update((DPSIncidentItem) baseItem);
		}
		else if (baseItem.getReportType().equals(ParkingDBProcess.PARKING_TYPE)) {
			ParkingDBProcess mParkingDBProcess =new ParkingDBProcess();
			mParkingDBProcess.update((DPSParkingItem) baseItem);
		}
		else if (baseItem.getReportType().equals(MaintenanceDBProcess.MAINTENANCE_TYPE)) {
			MaintenanceDBProcess mMaintenanceDBProcess =new MaintenanceDBProcess();
			mMaintenanceDBProcess.update((DPSMaintenanceItem) baseItem);
		}
		else if (baseItem.getReportType().equals(FIDBProcess.FI_TYPE)) {
			FIDBProcess mFIDBProcess =new FIDBProcess();
			mFIDBProcess.update((DPSFIItem) baseItem);
		}
		else if (baseItem.getReportType().equals(WarningDBProcess.WARNING_TYPE)) {
			WarningDBProcess mWarningDBProcess =new WarningDBProcess();
			mWarningDBProcess.update((DPSWarningItem)baseItem);
		} else if (baseItem.getReportType().equals(VehicleInspectionDBProcess.VEHICLE_INSPECTION)) {
			VehicleInspectionDBProcess mVehicleInspectionDBProcess =new VehicleInspectionDBProcess();
			mVehicleInspectionDBProcess.update((DPSVehicleInspection)baseItem);
		}
	}

	/**
	 * Serializes the item to JSON. For arrest, FI, incident and warning reports it first loads the
	 * linked individuals, and for incident, parking and warning reports the linked vehicles,
	 * writing them onto the item it was given. An unmatched type returns an empty string.
	 */
	public String getJson(DPSReportItem baseItem) {
		if (baseItem.getReportType().equals(ArrestDBProcess.ARREST_TYPE)) {
			DPSArrestItem item = (DPSArrestItem) baseItem;
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			item.setIndividuals(individualDBProcess.selectIndividual(
					baseItem.getReportID(), baseItem.getReportType()));
			return item.toJson().toString();
		} else if (baseItem.getReportType().equals(ActivityDBProcess.ACTIVITY_TYPE)) {
			DPSActivityItem item = (DPSActivityItem) baseItem;
			return item.toJson().toString();
		}
		else if (baseItem.getReportType().equals(PatrolDBProcess.PATROL_TYPE)) {
			DPSPatrolItem item = (DPSPatrolItem) baseItem;
			return item.toJson().toString();
		}
		else if (baseItem.getReportType().equals(IncidentDBProcess.INCIDENT_TYPE)) {
			DPSIncidentItem item = (DPSIncidentItem) baseItem;
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			item.setIndividuals(individualDBProcess.selectIndividual(
					baseItem.getReportID(), baseItem.getReportType()));
			VehicleDBProcess vehicleDBProcess = new VehicleDBProcess();
			item.setVehicles(vehicleDBProcess.select(baseItem.getReportID(),
					baseItem.getReportType()));
			return item.toJson().toString();
		}
		else if (baseItem.getReportType().equals(ParkingDBProcess.PARKING_TYPE)) {
			DPSParkingItem item = (DPSParkingItem) baseItem;
			VehicleDBProcess vehicleDBProcess = new VehicleDBProcess();
			item.setVehicles(vehicleDBProcess.select(baseItem.getReportID(),
					baseItem.getReportType()));
			return item.toJson().toString();
		}
		else if (baseItem.getReportType().equals(MaintenanceDBProcess.MAINTENANCE_TYPE)) {
			DPSMaintenanceItem item = (DPSMaintenanceItem) baseItem;
			return item.toJson().toString();
		}
		else if (baseItem.getReportType().equals(FIDBProcess.FI_TYPE)) {
			DPSFIItem item = (DPSFIItem) baseItem;
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			item.setIndividuals(individualDBProcess.selectIndividual(
					baseItem.getReportID(), baseItem.getReportType()));
			return item.toJson().toString();
		}
		else if (baseItem.getReportType().equals(WarningDBProcess.WARNING_TYPE)) {
			DPSWarningItem item = (DPSWarningItem) baseItem;
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			item.setIndividuals(individualDBProcess.selectIndividual(
					baseItem.getReportID(), baseItem.getReportType()));
			VehicleDBProcess vehicleDBProcess = new VehicleDBProcess();
			item.setVehicles(vehicleDBProcess.select(baseItem.getReportID(),
					baseItem.getReportType()));
			return item.toJson().toString();
		}
		else if (baseItem.getReportType().equals(VehicleInspectionDBProcess.VEHICLE_INSPECTION)) {
			DPSVehicleInspection item = (DPSVehicleInspection) baseItem;
			return item.toJson().toString();
		}
		else
			return "";
	}
	
	/**
	 * Loads a full item of the right subclass by the summary's report id. It returns null for an
	 * unmatched type, and also when that helper's getItem finds no row, as PatrolDBProcess.getItem
	 * does.
	 */
	public DPSReportItem getReportDetail(DPSReportItem baseItem)
	{
		if (baseItem.getReportType().equals(ArrestDBProcess.ARREST_TYPE)) {
			ArrestDBProcess arrestDBProcess = new ArrestDBProcess();
			return arrestDBProcess.getItem(baseItem.getReportID());
		} else if (baseItem.getReportType().equals(ActivityDBProcess.ACTIVITY_TYPE)) {
			ActivityDBProcess activityDBProcess = new ActivityDBProcess();
			return activityDBProcess.getItem(baseItem.getReportID());
		} 
		else if (baseItem.getReportType().equals(PatrolDBProcess.PATROL_TYPE)) {
			PatrolDBProcess mPatrolDBProcess = new PatrolDBProcess();
			return mPatrolDBProcess.getItem(baseItem.getReportID());
		}
		else if (baseItem.getReportType().equals(IncidentDBProcess.INCIDENT_TYPE)) {
			IncidentDBProcess mIncidentDBProcess = new IncidentDBProcess();
			return mIncidentDBProcess.getItem(baseItem.getReportID());
		}
		else if (baseItem.getReportType().equals(ParkingDBProcess.PARKING_TYPE)) {
			ParkingDBProcess mParkingDBProcess = new ParkingDBProcess();
			return mParkingDBProcess.getItem(baseItem.getReportID());
		}
		else if (baseItem.getReportType().equals(MaintenanceDBProcess.MAINTENANCE_TYPE)) {
			MaintenanceDBProcess mMaintenanceDBProcess = new MaintenanceDBProcess();
			return mMaintenanceDBProcess.getItem(baseItem.getReportID());
		}
		else if (baseItem.getReportType().equals(FIDBProcess.FI_TYPE)) {
			FIDBProcess mFIDBProcess = new FIDBProcess();
			return mFIDBProcess.getItem(baseItem.getReportID());
		}
		else if (baseItem.getReportType().equals(WarningDBProcess.WARNING_TYPE)) {
			WarningDBProcess mWarningDBProcess = new WarningDBProcess();
			return mWarningDBProcess.getItem(baseItem.getReportID());
		}
		else if (baseItem.getReportType().equals(VehicleInspectionDBProcess.VEHICLE_INSPECTION)) {
			VehicleInspectionDBProcess mVehicleInspectionDBProcess = new VehicleInspectionDBProcess();
			return mVehicleInspectionDBProcess.getItem(baseItem.getReportID());
		}
		else 
			return null;
	}
	
	/**
	 * Before each type's delete runs, this loads the child lists the delete works from
	 * (attachments, and for some types individuals or vehicles) onto the item.
	 * PatrolDBProcess.delete, for example, removes attachments only through the list held on the
	 * item. An unmatched type deletes nothing.
	 */
	public static void deleteReport(DPSReportItem item) {
		if (item.getReportType().equals(ArrestDBProcess.ARREST_TYPE)) {
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			item.setIndividuals(individualDBProcess.selectIndividual(
					item.getReportID(), item.getReportType()));
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			item.setImageForReport(attachFileProcess.select(item.getReportID(),
					item.getReportType()));

			ArrestDBProcess mArrestDBProcess = new ArrestDBProcess();
			mArrestDBProcess.delete(item);
		}
		else if (item.getReportType().equals(ActivityDBProcess.ACTIVITY_TYPE)) {
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			item.setImageForReport(attachFileProcess.select(item.getReportID(),
					item.getReportType()));
			ActivityDBProcess mActivityDBProcess = new ActivityDBProcess();
			mActivityDBProcess.delete(item);
		}
		else if (item.getReportType().equals(PatrolDBProcess.PATROL_TYPE)) {
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			item.setImageForReport(attachFileProcess.select(item.getReportID(),
					item.getReportType()));
			PatrolDBProcess mPatrolDBProcess = new PatrolDBProcess();
			mPatrolDBProcess.delete(item);
		}
		else if (item.getReportType().equals(IncidentDBProcess.INCIDENT_TYPE)) {
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			item.setIndividuals(individualDBProcess.selectIndividual(
					item.getReportID(), item.getReportType()));
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			item.setImageForReport(attachFileProcess.select(item.getReportID(),
					item.getReportType()));
			VehicleDBProcess vehicleDBProcess = new VehicleDBProcess();
			item.setVehicles(vehicleDBProcess.select(item.getReportID(),
					item.getReportType()));

			IncidentDBProcess mIncidentDBProcess = new IncidentDBProcess();
			mIncidentDBProcess.delete(item);
		}
		else if (item.getReportType().equals(ParkingDBProcess.PARKING_TYPE)) {
			VehicleDBProcess vehicleDBProcess = new VehicleDBProcess();
			item.setVehicles(vehicleDBProcess.select(item.getReportID(),
					item.getReportType()));
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			item.setImageForReport(attachFileProcess.select(item.getReportID(),
					item.getReportType()));
			
			ParkingDBProcess mParkingDBProcess = new ParkingDBProcess();
			mParkingDBProcess.delete(item);
		}
		else if (item.getReportType().equals(MaintenanceDBProcess.MAINTENANCE_TYPE)) {
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			item.setImageForReport(attachFileProcess.select(item.getReportID(),
					item.getReportType()));
			
			MaintenanceDBProcess mMaintenanceDBProcess = new MaintenanceDBProcess();
			mMaintenanceDBProcess.delete(item);
		}
		else if (item.getReportType().equals(FIDBProcess.FI_TYPE)) {
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			item.setImageForReport(attachFileProcess.select(item.getReportID(),
					item.getReportType()));
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			item.setIndividuals(individualDBProcess.selectIndividual(
					item.getReportID(), item.getReportType()));
			
			FIDBProcess mFIDBProcess = new FIDBProcess();
			mFIDBProcess.delete(item);
		}
		else if (item.getReportType().equals(WarningDBProcess.WARNING_TYPE)) {
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			item.setImageForReport(attachFileProcess.select(item.getReportID(),
					item.getReportType()));
			IndividualDBProcess individualDBProcess = new IndividualDBProcess();
			item.setIndividuals(individualDBProcess.selectIndividual(
					item.getReportID(), item.getReportType()));
			
			WarningDBProcess mWarningDBProcess = new WarningDBProcess();
			mWarningDBProcess.delete(item);
		}
		else if (item.getReportType().equals(VehicleInspectionDBProcess.VEHICLE_INSPECTION)) {
			AttachFileDBProcess attachFileProcess = new AttachFileDBProcess();
			item.setImageForReport(attachFileProcess.select(item.getReportID(),
					item.getReportType()));
			
			VehicleInspectionDBProcess mVehicleInspectionDBProcess = new VehicleInspectionDBProcess();
			mVehicleInspectionDBProcess.delete(item);
		}
	}
	
	/**
	 * Goes through the types in a fixed order. For each one it deletes that user's uploaded
	 * reports whose upload date is at or before the getDeleteDate cutoff, removing their child
	 * rows through deleteReport as well.
	 */
	public static void deleteReportFor14Date(String user) {
		
		ArrestDBProcess arrestDBProcess = new ArrestDBProcess();
		for (DPSReportItem item : arrestDBProcess.selectReportsForDelete(user)) {
			deleteReport(item);
		}

		ActivityDBProcess activityDBProcess = new ActivityDBProcess();
		for (DPSReportItem item : activityDBProcess.selectReportsForDelete(user)) {
			deleteReport(item);
		}
		
		PatrolDBProcess patrolDBProcess = new PatrolDBProcess();
		for (DPSReportItem item : patrolDBProcess.selectReportsForDelete(user)) {
			deleteReport(item);
		}

		IncidentDBProcess incidentDBProcess = new IncidentDBProcess();
		for (DPSReportItem item : incidentDBProcess.selectReportsForDelete(user)) {
			deleteReport(item);
		}

		ParkingDBProcess parkingDBProcess = new ParkingDBProcess();
		for (DPSReportItem item : parkingDBProcess.selectReportsForDelete(user)) {
			deleteReport(item);
		}
		
		MaintenanceDBProcess maintenanceDBProcess = new MaintenanceDBProcess();
		for (DPSReportItem item : maintenanceDBProcess.selectReportsForDelete(user)) {
			deleteReport(item);
		}
		
		FIDBProcess fiDBProcess = new FIDBProcess();
		for (DPSReportItem item : fiDBProcess.selectReportsForDelete(user)) {
			deleteReport(item);
		}
		
		WarningDBProcess warningDBProcess = new WarningDBProcess();
		for (DPSReportItem item : warningDBProcess.selectReportsForDelete(user)) {
			deleteReport(item);
		}
		
		VehicleInspectionDBProcess vehicleInspectionDBProcess = new VehicleInspectionDBProcess();
		for (DPSReportItem item : vehicleInspectionDBProcess.selectReportsForDelete(user)) {
			deleteReport(item);
		}
	}

	/**
	 * Returns now minus fourteen days, formatted with Utils.formatDateYYYYMMDD, for the purge
	 * cutoff.
	 */
	public String getDeleteDate()
	{
		Date mDate = new Date();
		long times = mDate.getTime();
		// One day is 24*60*60*1000 = 86,400,000 ms, and 14 days is 1,209,600,000 ms. That fits in
		// an int before it is subtracted from the long timestamp.
		times -= (24*60*60*1000) * 14;
		mDate = new Date(times);
		return Utils.formatDateYYYYMMDD(mDate);
	}
}
