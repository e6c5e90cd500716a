/*
 * Tests the report screens' bottom bar on a minimal BaseActivity that holds only its four buttons.
 * Each test calls setEventBottomAction, presses a button and, where a chooser dialog opens, picks
 * an item. It then builds the started screen and hands that screen's result back by hand. Photos
 * are checked for the text stamps drawn on them: their pixels are read in native graphics, and
 * under a legacy Canvas shadow the drawn texts are recorded. The vehicle test keeps a report with
 * one car in the database and follows the list through add, edit, cancel and back.
 */
package com.dalnenex.app.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnenex.app.R;
import com.dalnenex.app.obj.DPSParkingItem;
import com.dalnenex.app.obj.DPSVehiclesItem;
import com.dalnenex.app.sqlite.DatabaseHandler;
import com.dalnenex.app.sqlite.ParkingDBProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * In NATIVE mode Bitmap and Canvas draw real pixels, which the stamp check reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BottomBarTest {

    /** A report screen holding only the bottom bar's four buttons. */
    public static class BarScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout bar = new LinearLayout(this);
            // The four ids are the ones the bar's setup looks up. No other views are laid out.
            for (int id : new int[] {R.id.btn_camera, R.id.btn_person, R.id.btn_runing, R.id.btn_vehicle}) {
                ImageButton button = new ImageButton(this);
                button.setId(id);
                bar.addView(button);
            }
            setContentView(bar);
        }
    }

    BarScreen screen;

    @Before
    public void openParkingReport() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is reported mounted so the photo file can live under getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both permissions are granted ahead of time so the capture screens start without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The database is set up before any report is stored or read.
        DatabaseHandler.initDataBase(app);
        screen = Robolectric.buildActivity(BarScreen.class).setup().get();
        // The report type is set after setup, before each test calls setEventBottomAction.
        screen.reportType = ParkingDBProcess.PARKING_TYPE;
    }

    /** Presses an item of the dialog a bar button opens and returns the screen it starts. */
    static ShadowActivity.IntentForResult choose(Activity screen, int button, int item) {
        screen.findViewById(button).performClick();
        // A negative item means the button starts its screen directly, with no chooser dialog.
        if (item >= 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void parkingBarTakesAStampedPhotoAndAVideo() throws Exception {
        screen.setEventBottomAction();
        // On a parking report the running button is disabled and the vehicle button is enabled.
        assertFalse(screen.findViewById(R.id.btn_runing).isEnabled());
        assertTrue(screen.findViewById(R.id.btn_vehicle).isEnabled());

        // Take Photo: the camera writes a plain grey picture where the FileProvider Uri points
        ShadowActivity.IntentForResult photo = choose(screen, R.id.btn_camera, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        Uri out = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalnenex.app.provider", out.getAuthority());
        // The Uri's last segment is the file name under the external Pictures folder, where the
        // capture is to be written.
        File shot = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        Bitmap grey = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        try (FileOutputStream file = new FileOutputStream(shot)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 100, file);
        }
        // A null data intent is enough, because the screen already knows the path it chose.
        shadowOf(screen).receiveResult(photo.intent, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), screen.attachFiles.get(0).getImagePath());
        Bitmap stamped = BitmapFactory.decodeFile(shot.getPath());
        // Grey has a red value of about 136. Red under 60 in the top 80 rows counts dark stamp
        // pixels, and red over 200 in the bottom 80 rows counts light ones. More than 100 of each
        // shows that both stamps were drawn.
        int dark = 0, light = 0;
        for (int x = 0; x < stamped.getWidth(); x++) {
            for (int y = 0; y < 80; y++) if (Color.red(stamped.getPixel(x, y)) < 60) dark++;
            for (int y = stamped.getHeight() - 80; y < stamped.getHeight(); y++) if (Color.red(stamped.getPixel(x, y)) > 200) light++;
        }
        assertTrue("black stamp at the top: " + dark, dark > 100);
        assertTrue("white stamp at the bottom: " + light, light > 100);

        // Take Video: the recorder screen records and hands back its file
        ShadowActivity.IntentForResult video = choose(screen, R.id.btn_camera, 1);
        // The video item opens the app's own recorder.
        assertEquals(CameraVideoNewActivity.class.getName(), video.intent.getComponent().getClassName());
        CameraVideoNewActivity recorder = Robolectric.buildActivity(CameraVideoNewActivity.class, video.intent).setup().get();
        // The record control has no id to find it by. It is taken as the second child of the
        // content root's first view.
        View record = ((ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The first click starts recording and the second stops it. The recorder then finishes
        // with its file.
        record.performClick();
        record.performClick();
        assertTrue(recorder.isFinishing());
        shadowOf(screen).receiveResult(video.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        String path = screen.attachFiles.get(1).getImagePath();
        // The video is kept under internal files, in DCIM/DestinyVideos, as an .mp4.
        assertTrue(path, path.startsWith(new File(screen.getFilesDir(), "DCIM/DestinyVideos").getPath()) && path.endsWith(".mp4"));
    }

    /** Robolectric's legacy Canvas, keeping the texts drawn. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * The list is static and every Canvas shares it, so it is cleared just before the call
         * under test.
         */
        static final List<String> drawn = new ArrayList<>();

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            // Only the text is recorded: without a call to super, nothing is drawn.
            drawn.add(text);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = TextCanvas.class)
    public void photoStampOfAZoneEastOfUtcReadsGmtPlus() throws Exception {
        TimeZone before = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is set back in finally even if the steps throw.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
        try {
            screen.setEventBottomAction();
            ShadowActivity.IntentForResult photo = choose(screen, R.id.btn_camera, 0);
            Uri out = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream file = new FileOutputStream(new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()))) {
                // The pixels do not matter here, only the texts drawn on them.
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, file);
            }
            TextCanvas.drawn.clear();
            shadowOf(screen).receiveResult(photo.intent, Activity.RESULT_OK, null);
        } finally {
            TimeZone.setDefault(before);
        }
        // Asia/Bangkok is seven hours east of UTC with no summer time, so on any date the first
        // text ends with GMT+7 and the zone id.
        assertTrue(TextCanvas.drawn.toString(), TextCanvas.drawn.get(0).endsWith(" GMT+7 (Asia/Bangkok)"));
    }

    static String row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row view and return its text.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Fills the vehicle form's fields that are given, presses Save and hands its result to the list. */
    static void save(Activity list, ShadowActivity.IntentForResult open, String make, String model, String color, String plate) {
        VehicleUpdateActivity form = Robolectric.buildActivity(VehicleUpdateActivity.class, open.intent).setup().get();
        int[] ids = {R.id.edt_vehiclemake_value, R.id.edt_vehiclemodel_value, R.id.edt_vehiclecolor_value, R.id.edt_plate_value};
        String[] values = {make, model, color, plate};
        // A null value leaves that field as the form opened it, which lets an edit change a single
        // field.
        for (int i = 0; i < ids.length; i++) if (values[i] != null) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        // The right action-bar button is Save, and a valid save finishes the form.
        form.findViewById(R.id.btnActionBar_Right).performClick();
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(open.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void vehiclesOfTheReportAreAddedEditedAndHandedBack() {
        DPSParkingItem report = new DPSParkingItem();
        report.setReportType(ParkingDBProcess.PARKING_TYPE);
        DPSVehiclesItem car = new DPSVehiclesItem();
        car.setMake("Ford");
        car.setModel("Focus");
        car.setColor("Blue");
        car.setPlate("ABC123");
        report.getVehicles().add(car);
        // The report and its car are stored so the vehicle list can load them through reportID.
        new ParkingDBProcess().add(report);
        screen.reportID = report.getReportID();
        screen.setEventBottomAction();

        ShadowActivity.IntentForResult open = choose(screen, R.id.btn_vehicle, -1);
        VehicleMainActivity main = Robolectric.buildActivity(VehicleMainActivity.class, open.intent).setup().get();
        ListView list = main.findViewById(R.id.ltv_vehicle_data);
        // Rows read make, model, then color and plate after commas.
        assertEquals("Ford Focus, Blue, ABC123", row(list, 0));

        // Add: saving without a make is refused, then a full vehicle joins the list
        ShadowActivity.IntentForResult add = choose(main, R.id.btnActionBar_Right, -1);
        assertEquals(VehicleUpdateActivity.class.getName(), add.intent.getComponent().getClassName());
        VehicleUpdateActivity empty = Robolectric.buildActivity(VehicleUpdateActivity.class, add.intent).setup().get();
        empty.findViewById(R.id.btnActionBar_Right).performClick();
        // The form refuses a save without a make, shows an alert and stays open.
        assertEquals("Please input the make", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(empty.isFinishing());
        save(main, add, "Toyota", "Camry", "Red", "XYZ789");
        assertEquals("Toyota Camry, Red, XYZ789", row(list, 1));

        // Edit the first row
        shadowOf(list).performItemClick(0);
        save(main, shadowOf(main).getNextStartedActivityForResult(), null, null, "Green", null);
        assertEquals("Ford Focus, Green, ABC123", row(list, 0));
        // An edit replaces the row in place, so the count stays 2.
        assertEquals(2, list.getAdapter().getCount());

        // A cancelled edit of the first row, then an edit of the second, changes the second row only
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult cancelled = shadowOf(main).getNextStartedActivityForResult();
        VehicleUpdateActivity form = Robolectric.buildActivity(VehicleUpdateActivity.class, cancelled.intent).setup().get();
        form.findViewById(R.id.btnActionBar_Left).performClick();
        shadowOf(main).receiveResult(cancelled.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(list).performItemClick(1);
        save(main, shadowOf(main).getNextStartedActivityForResult(), null, null, null, "NEW456");
        assertEquals("Ford Focus, Green, ABC123", row(list, 0));
        assertEquals("Toyota Camry, Red, NEW456", row(list, 1));

        // Back hands the list to the report screen
        main.findViewById(R.id.btnActionBar_Left).performClick();
        // Back returns ACTIVITY_VEHICLELIST as its result code, and the report screen takes the
        // list from it.
        assertEquals(ChildActionEnum.ACTIVITY_VEHICLELIST.getValue(), shadowOf(main).getResultCode());
        shadowOf(screen).receiveResult(open.intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        // The report screen now holds both vehicles with their edits.
        assertEquals(2, screen.vehicles.size());
        assertEquals("Green", screen.vehicles.get(0).getColor());
        assertEquals("NEW456", screen.vehicles.get(1).getPlate());
    }
}
