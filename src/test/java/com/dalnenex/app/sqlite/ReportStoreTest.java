/*
 * Robolectric tests of the SQLite report store. The main test takes each of the nine report kinds
 * in KINDS and saves it twice. Each copy gets an attachment, individuals, vehicles and category
 * picks. The test then checks the child rows and finds the report in the list. It reloads the
 * report as its own subclass and checks its JSON. Last, it marks both copies uploaded at different
 * ages and purges those past 14 days. Smaller tests cover activity JSON, a reloaded position, QR
 * list saving and the failed-attachment queue after a schema upgrade. openStore runs before every
 * test: it drains the AsyncTask serial executor, reopens DatabaseHandler and sets the global user
 * and company id.
 */
package com.dalnenex.app.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.classes.Loader;
import com.dalnenex.app.obj.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReportStoreTest {

    /** One report type: how its caller fills and saves it, the children it has, and keys its JSON must hold. */
    record Kind(String type, Supplier<DPSReportItem> make, Consumer<DPSReportItem> add, int individuals, int vehicles, int picks, String... keys) {}

    /**
     * Reads idNames as alternating ID and name pairs, so picks(T, "31", "Broken light") gives one
     * item with ID 31, name "Broken light" and type T; an odd count would index past the end of
     * the array.
     */
    static ArrayList<DPSCategoryItem> picks(String type, String... idNames) {
        ArrayList<DPSCategoryItem> list = new ArrayList<>();
        for (int i = 0; i < idNames.length; i += 2) {
            DPSCategoryItem c = new DPSCategoryItem();
            c.setID(idNames[i]);
            c.setName(idNames[i + 1]);
            c.setType(type);
            list.add(c);
        }
        return list;
    }

    /**
     * individuals and vehicles are how many children save() adds, while picks is the expected
     * count of tblCategoryReport rows. Activity expects 2 (one contact and one observation) and
     * Patrol expects 3 (an arrival, a contact and an observation). Every key in keys must be
     * present in the report's getJson output.
     */
    static final List<Kind> KINDS = Arrays.asList(
            new Kind(ActivityDBProcess.ACTIVITY_TYPE, () -> {
                DPSActivityItem i = new DPSActivityItem();
                i.setDutiesPerform("[\"Patrolled lot\"]");
                i.setStartShift("08:00");
                i.setContacts(picks(Loader.CAT_CONTACT, "c1", "Manager"));
                i.setObservations(picks(Loader.CAT_OBSERVATION, "o1", "Open gate"));
                return i;
            }, i -> new ActivityDBProcess().add((DPSActivityItem) i), 0, 0, 2, "activityDuties", "shiftStart", "contacts", "observations", "version"),
            new Kind(ArrestDBProcess.ARREST_TYPE, () -> {
                DPSArrestItem i = new DPSArrestItem();
                i.setCaseNumber("C-9");
                i.setChkCitizen(true);
                return i;
            }, i -> new ArrestDBProcess().add((DPSArrestItem) i), 1, 0, 0, "casenumber", "chkCitizen", "individuals", "vehicles"),
            new Kind(FIDBProcess.FI_TYPE, () -> {
                DPSFIItem i = new DPSFIItem();
                i.setProbation("Officer Lee");
                return i;
            }, i -> new FIDBProcess().add((DPSFIItem) i), 1, 0, 0, "probationOfficer", "race", "individuals"),
            new Kind(IncidentDBProcess.INCIDENT_TYPE, () -> {
                DPSIncidentItem i = new DPSIncidentItem();
                i.setClassSificationID("7");
                // The keys for this kind include "41", the ID of this additional pick, so the JSON
                // must carry the picked additional under its own ID.
                i.setAdditionals(picks(Loader.CAT_ADDITIONAL, "41", "Police called"));
                return i;
            }, i -> new IncidentDBProcess().add((DPSIncidentItem) i), 1, 1, 1, "classification", "41", "individuals", "vehicles"),
            new Kind(MaintenanceDBProcess.MAINTENANCE_TYPE, () -> {
                DPSMaintenanceItem i = new DPSMaintenanceItem();
                // Its issue pick is expected to leave no tblCategoryReport row (picks is 0), yet
                // maintenanceIssues must still appear in the JSON.
                i.setIssues(picks(Loader.CAT_MAINTENANCE, "31", "Broken light"));
                i.setUrgencies("high");
                i.setChkGasCompany(true);
                return i;
            }, i -> new MaintenanceDBProcess().add((DPSMaintenanceItem) i), 0, 0, 0, "maintenanceIssues", "urgency", "chkGas"),
            new Kind(ParkingDBProcess.PARKING_TYPE, () -> {
                DPSParkingItem i = new DPSParkingItem();
                i.setAgency("City Tow");
                i.setViolations(picks(Loader.CAT_VIOLATION, "11", "Parking in fire lane"));
                return i;
            }, i -> new ParkingDBProcess().add((DPSParkingItem) i), 0, 1, 1, "towAgency", "disposition", "violations", "vehicles"),
            new Kind(PatrolDBProcess.PATROL_TYPE, () -> {
                DPSPatrolItem i = new DPSPatrolItem();
                // Patrol's keys include "51", this arrival's ID, just as Incident's keys include
                // its additional's ID.
                i.setArrivals(picks(Loader.CAT_ARRIVES, "51", "On site"));
                i.setContacts(picks(Loader.CAT_CONTACT, "c1", "Manager"));
                i.setObservations(picks(Loader.CAT_PROBSERVATION, "p1", "Lights off"));
                return i;
            }, i -> new PatrolDBProcess().add((DPSPatrolItem) i), 0, 0, 3, "51", "shiftStart", "contacts", "observations"),
            new Kind(VehicleInspectionDBProcess.VEHICLE_INSPECTION, () -> {
                DPSVehicleInspection i = new DPSVehicleInspection();
                i.setVehicleNumber("V-12");
                i.setInspections(picks(Loader.CAT_VEHICLE, "61", "Tyres"));
                return i;
            }, i -> new VehicleInspectionDBProcess().add((DPSVehicleInspection) i), 0, 0, 1, "vehicleNumber", "vehInspectionItems", "driveability"),
            new Kind(WarningDBProcess.WARNING_TYPE, () -> {
                DPSWarningItem i = new DPSWarningItem();
                i.setFineAmount("50");
                i.setCodeViolations(picks(Loader.CAT_CODEVIOLATION, "21", "Blocking driveway"));
                return i;
            }, i -> new WarningDBProcess().add((DPSWarningItem) i), 1, 0, 1, "guestOf", "fineAmount", "violations", "individuals"));

    @Before
    public void openStore() throws InterruptedException {
        // An earlier test's loader task, still saving lists, would close the database under these
        CountDownLatch loaded = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so this countdown fires only
        // after every task queued before it has finished; waiting more than 20 seconds fails the
        // test.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        DatabaseHandler.initDataBase(RuntimeEnvironment.getApplication());
        // The saved reports are then listed under this user name by getReports("OFFICER1", ...).
        Globals.username = "OFFICER1";
        Globals.cid = "acme";
    }

    /** Saves one report the way its screen does: type set first, then children as the bottom bar allows. */
    static DPSReportItem save(Kind kind, String tag) {
        DPSReportItem item = kind.make().get();
        item.setReportType(kind.type());
        // The notes tag ("old" or "recent") is how the listing and the purge checks tell the two
        // copies of a kind apart.
        item.setNotes(tag);
        DPSAttachFileItem photo = new DPSAttachFileItem();
        // The path is unique per type and tag, for example "/photos/" + type + "old.jpeg", and
        // later lines match it back exactly.
        photo.setImagePath("/photos/" + kind.type() + tag + ".jpeg");
        item.getImageForReport().add(photo);
        for (int n = 0; n < kind.individuals(); n++) {
            DPSIndividualItem person = new DPSIndividualItem();
            person.setFirstName("Ann");
            item.getIndividuals().add(person);
        }
        for (int n = 0; n < kind.vehicles(); n++) {
            DPSVehiclesItem car = new DPSVehiclesItem();
            car.setPlate("ABC123");
            item.getVehicles().add(car);
        }
        // The checks after this use the report ID on this same object, so they rely on add having
        // stored it there.
        kind.add().accept(item);
        return item;
    }

    /** Child rows of a report in the four child tables: attachments, individuals, vehicles, category picks. */
    static List<Integer> children(DPSReportItem item) {
        List<Integer> counts = new ArrayList<>();
        // The table order matches the expected list built in the main test: attachments,
        // individuals, vehicles, picks.
        for (String table : new String[] {"tblAttachFile", "tblIndividual", "tblVehicle", "tblCategoryReport"}) {
            // Rows match on both reportid and reporttype, because an ID alone does not pick out
            // one report.
            counts.add(DatabaseHandler.Instance().selectData("SELECT * FROM " + table + " WHERE reportid=? AND reporttype=?",
                    new String[] {String.valueOf(item.getReportID()), item.getReportType()}).size());
        }
        return counts;
    }

    @Test
    public void everyReportTypeIsSavedListedReloadedAsJsonAndPurgedAfter14Days() throws Exception {
        ReportDBProcess reports = new ReportDBProcess();
        List<DPSReportItem> olds = new ArrayList<>();
        for (Kind kind : KINDS) {
            // The "old" copy is later backdated past the purge age, while "recent" is stamped
            // today and must survive.
            DPSReportItem old = save(kind, "old");
            olds.add(old);
            DPSReportItem recent = save(kind, "recent");
            String what = kind.type();
            // There is always exactly one attachment, so Incident expects [1, 1, 1, 1] and
            // Maintenance expects [1, 0, 0, 0].
            List<Integer> expected = Arrays.asList(1, kind.individuals(), kind.vehicles(), kind.picks());
            assertEquals(what, expected, children(old));

            DPSReportItem listed = null;
            // A second argument of "0" lists reports not yet uploaded; after marking, the same
            // call must come back empty.
            for (DPSReportItem r : ReportDBProcess.getReports("OFFICER1", "0")) {
                if (r.getReportType().equals(kind.type()) && r.getReportID() == old.getReportID()) listed = r;
            }
            assertNotNull(what, listed);
            assertEquals(what, "old", listed.getNotes());

            // The list row is a summary, and getReportDetail must return the full subclass object
            // with its attachments.
            DPSReportItem detail = reports.getReportDetail(listed);
            assertEquals(what, old.getClass(), detail.getClass());
            assertEquals(what, "/photos/" + what + "old.jpeg", detail.getImageForReport().get(0).getImagePath());
            JSONObject json = new JSONObject(reports.getJson(detail));
            for (String key : kind.keys()) assertTrue(what + " json lacks " + key + ": " + json, json.has(key));
            // The attachments value must mention the saved file name, for example parking type +
            // "old.jpeg".
            assertTrue(what, json.get("attachments").toString().contains(what + "old.jpeg"));
            if (kind.individuals() > 0) assertEquals(what, 1, json.getJSONArray("individuals").length());
            if (kind.vehicles() > 0) assertEquals(what, 1, json.getJSONArray("vehicles").length());

            // Marked uploaded: 15 days ago for one, today for the other
            detail.setUploaded("1");
            // 15 days is 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms before now, which is past the
            // 14-day limit.
            detail.setUploadedDate(new Date(System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000));
            reports.updateReports(detail);
            // The recent copy is reloaded first, so updateReports gets a complete object and not
            // the bare one save built.
            DPSReportItem today = reports.getReportDetail(recent);
            today.setUploaded("1");
            today.setUploadedDate(new Date());
            reports.updateReports(today);
            // Updating a report must neither drop nor duplicate its child rows.
            assertEquals(what, expected, children(old));
        }
        assertTrue(ReportDBProcess.getReports("OFFICER1", "0").isEmpty());
        // Two copies of each of the nine kinds gives 18 uploaded reports.
        assertEquals(2 * KINDS.size(), ReportDBProcess.getReports("OFFICER1", "1").size());

        // Only the 15-day-old uploads are older than 14 days, so exactly one report per kind
        // should go.
        ReportDBProcess.deleteReportFor14Date("OFFICER1");

        List<DPSReportItem> left = ReportDBProcess.getReports("OFFICER1", "1");
        assertEquals(KINDS.size(), left.size());
        for (DPSReportItem r : left) assertEquals(r.getReportType(), "recent", r.getNotes());
        for (DPSReportItem gone : olds) {
            // A purged report reloads as null, and its rows in all four child tables are gone as
            // well.
            assertNull(gone.getReportType(), reports.getReportDetail(gone));
            assertEquals(gone.getReportType(), Arrays.asList(0, 0, 0, 0), children(gone));
        }
    }

    @Test
    public void activityJsonSendsItsActivityAndEveryKeyWhenNoDutiesWereSet() throws Exception {
        DPSActivityItem item = new DPSActivityItem();
        item.setActivity("12");
        item.setActivityDate("01/15/2025");
        item.setActivityTime("10:30");
        item.setStartShift("08:00");
        // No duties and no attachments are set, so the attachments value is an empty string, which
        // gives the joined result its trailing bar.
        JSONObject json = item.toJson();
        assertEquals("12|01/15/2025|10:30|08:00|", String.join("|", json.getString("activity"), json.getString("activityDate"),
                json.getString("activityTime"), json.getString("shiftStart"), json.getString("attachments")));
    }

    @Test
    public void aReloadedReportKeepsItsPositionAndIssueNames() {
        // This checks that latitude and longitude strings come back with every digit, and that an
        // issue name with a slash survives the round trip.
        DPSMaintenanceItem item = new DPSMaintenanceItem();
        item.setReportType(MaintenanceDBProcess.MAINTENANCE_TYPE);
        item.setLat("37.774929");
        item.setLon("-122.419416");
        item.setIssues(picks(Loader.CAT_MAINTENANCE, "31", "A/C broken"));
        new MaintenanceDBProcess().add(item);
        // getItem looks the report up by the ID that add stored on the item.
        DPSMaintenanceItem back = new MaintenanceDBProcess().getItem(item.getReportID());
        assertEquals("37.774929|-122.419416|A/C broken", String.join("|", back.getLat(), back.getLon(), back.getIssues().get(0).getName()));
    }

    @Test
    public void qrListsKeepTheirRowsWhenNoObjectCame() throws Exception {
        // The object maps an account to an array of entries; the "qr" field becomes the key and
        // "label" the value.
        Loader.saveQRS(new JSONObject("{\"acct1\":[{\"qr\":\"Q1\",\"label\":\"Gate\"}]}"), Loader.CAT_QRS, "qr", "label");
        // A null object must leave the rows from the earlier call in place, so the lookup of Q1
        // still gives "Gate".
        Loader.saveQRS(null, Loader.CAT_QRS, "qr", "label");
        assertEquals("Gate", Loader.getValue(Loader.CAT_QRS, "Q1"));
    }

    @Test
    public void failedAttachmentsAreQueuedPerReportUntilDeleted() {
        // An install at version 5 has no failed-attachment table yet; opening it upgrades to 7
        SQLiteDatabase db = DatabaseHandler.Instance().getDB();
        // Dropping the table and setting the version to 5 before closing forces initDataBase to
        // reopen the file and run the upgrade, which has to recreate the table.
        db.execSQL("DROP TABLE tblFailedAttach");
        db.setVersion(5);
        db.close();
        DatabaseHandler.initDataBase(RuntimeEnvironment.getApplication());
        FailedAttachmentsDBProcess failed = new FailedAttachmentsDBProcess();
        for (String path : new String[] {"/a.jpeg", "/b.mp4"}) {
            DPSAttachFileItem file = new DPSAttachFileItem();
            file.setReportID(5);
            file.setReportType(ParkingDBProcess.PARKING_TYPE);
            file.setImagePath(path);
            file.setUploadId("u-" + path);
            failed.add(file);
        }
        // The selection is per report ID and type, and rows come back in insertion order, so index
        // 1 is "/b.mp4".
        ArrayList<DPSAttachFileItem> queued = failed.select(5, ParkingDBProcess.PARKING_TYPE);
        assertEquals(2, queued.size());
        assertEquals("u-/b.mp4", failed.get(queued.get(1).getID()).getUploadId());
        failed.delete(queued.get(0));
        assertEquals(1, failed.selectAll().size());
        // Report 6 has nothing queued, so select must not fall back to every row.
        assertTrue(failed.select(6, ParkingDBProcess.PARKING_TYPE).isEmpty());
    }
}
