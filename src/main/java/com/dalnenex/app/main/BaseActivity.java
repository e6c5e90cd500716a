/*
 * Sets up a base Android activity for report screens. It configures a custom-only action bar,
 * registers itself as the application's current activity while resumed, and runs a bottom button
 * bar for attaching media and opening the report's individuals and vehicles. Subclasses call
 * setEventBottomAction after their layout is in place; it binds the click handlers and then
 * disables buttons according to reportType. Camera and gallery choices start other activities with
 * request codes, and onActivityResult sends each successful result to a helper that resolves a
 * file path and appends it to attachFiles. Child list activities send their edited list back in
 * the ITEMSELECT extra and are recognised by their result code. Captured photos are stamped with
 * the current date and time zone before they are attached.
 */
package com.dalnenex.app.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalnenex.app.R;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.obj.DPSAttachFileItem;
import com.dalnenex.app.obj.DPSIndividualItem;
import com.dalnenex.app.obj.DPSVehiclesItem;
import com.dalnenex.app.sqlite.ActivityDBProcess;
import com.dalnenex.app.sqlite.ArrestDBProcess;
import com.dalnenex.app.sqlite.FIDBProcess;
import com.dalnenex.app.sqlite.IncidentDBProcess;
import com.dalnenex.app.sqlite.IndividualDBProcess;
import com.dalnenex.app.sqlite.MaintenanceDBProcess;
import com.dalnenex.app.sqlite.ParkingDBProcess;
import com.dalnenex.app.sqlite.PatrolDBProcess;
import com.dalnenex.app.sqlite.VehicleDBProcess;
import com.dalnenex.app.sqlite.VehicleInspectionDBProcess;
import com.dalnenex.app.sqlite.WarningDBProcess;
import com.dalnenex.app.utility.CustomToast;
import com.dalnenex.app.utility.LogReportProcess;
import com.dalnenex.app.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BaseActivity extends Activity {

    /**
     * Intent extra keys for the report id and type, public so code starting a subclass can use the
     * same names.
     */
    public static final String EXTRA_REPORTID = "REPORTID";
    public static final String EXTRA_REPORTTYPE = "REPORTTYPE";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * differ from the other three.
     */
    private static final int IMAGE_PICK = 1;
    private static final int IMAGE_CAPTURE = 2;
    private static final int VIDEO_PICK = 3;
    private static final int VIDEO_CAPTURE = 4;
    /**
     * Media kinds understood by getOutputMediaFileUri, which returns null for any other value;
     * MEDIA_TYPE_IMAGE has the same value as VIDEO_CAPTURE, but the two are never compared with
     * each other.
     */
    private static final int MEDIA_TYPE_IMAGE = 4;
    private static final int MEDIA_TYPE_VIDEO = 5;
    /**
     * In bytes this is 1024 * 1024 * 10 = 10,485,760.
     */
    private static final int FILE_SIZE_LIMIT = 1024 * 1024 * 10; //10MB
    private Context mContext;
    private Functions functions = new Functions();

    /**
     * Cast from the application context in onCreate; onResume, onPause and onDestroy use it, so
     * onCreate must run first.
     */
    protected AppController mMyApp;



    /**
     * Bound by setEventBottomAction and null until it runs; any of them stays null if the current
     * layout lacks that id.
     */
    ImageButton btnCamera, btnIndividual, btnVehicle, btnPicture;

    private Uri mMediaUri;
    /**
     * imageUri is the plain file URI of the photo being captured. It is set just before the camera
     * starts and cleared once the photo is attached, and imageFromCamera does nothing while it is
     * null.
     */
    private Uri imageUri;
    /**
     * Content URI for the same capture file; it is handed to the camera app as its output target.
     */
    private Uri fileProviderUri;

    /**
     * Identify the report whose individuals and vehicles are loaded from the database; reportType
     * also decides which bottom buttons get disabled.
     */
    public int reportID;
    public String reportType;

    /**
     * Working lists for this screen. individuals and vehicles load from the database on the first
     * button press while empty, and a child list activity's result replaces them. attachFiles only
     * grows.
     */
    public ArrayList<DPSIndividualItem> individuals = new ArrayList<DPSIndividualItem>();
    public ArrayList<DPSVehiclesItem> vehicles = new ArrayList<DPSVehiclesItem>();
    public ArrayList<DPSAttachFileItem> attachFiles = new ArrayList<DPSAttachFileItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;

        // getActionBar returns null when the theme gives no action bar, so these calls need a
        // theme that has one.
        ActionBar actionBar = this.getActionBar();
        actionBar.removeAllTabs();
        // Turns off title, logo and home display, leaving only a custom view in the bar.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(null);

        // The cast needs the manifest's application class to be AppController.
        mMyApp = (AppController) this.getApplicationContext();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The boolean returned here decides whether the closing "End" entry is written after the
        // orientation line.
        boolean isLog = LogReportProcess.openLogOrientScreen(this);

        // Any orientation other than landscape, including undefined, is logged as portrait.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            LogReportProcess.addLog(" -App is changed to landscape orientation", false);
        }
        else
        {
            LogReportProcess.addLog(" -App is changed to portrait orientation", false);
        }

        if(isLog)
        {
            LogReportProcess.addLog(" -End: ORIENTTATION SCREEN", true);
        }
    }

    /**
     * set bottom event action
     */
    public void setEventBottomAction()
    {
        // Each lookup is null-checked, so layouts without some of the buttons still work; this
        // must run after setContentView, or every lookup returns null.
        btnCamera = findViewById(R.id.btn_camera);
        if(btnCamera != null)
        {
            btnCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    takeCamera();
                }
            });
        }

        btnPicture = findViewById(R.id.btn_person);
        if(btnPicture != null)
        {
            btnPicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectFile();
                }
            });
        }

        btnIndividual = findViewById(R.id.btn_runing);
        if(btnIndividual != null)
        {
            btnIndividual.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogReportProcess.addLog("    -User press individuals button.", false);
                    LogReportProcess.addLog("    -Begin: show UI individuals", false);
                    // Loads from the database only while the list is empty, so a list returned by
                    // a child activity is kept across presses. An empty query result makes the
                    // query run again on the next press.
                    if(individuals.size() == 0)
                    {
                        individuals = new IndividualDBProcess().selectIndividual(reportID, reportType);
                    }
                    Bundle b = new Bundle();
                    b.putSerializable(ShowMenu.ITEMSELECT, individuals);
                }
            });
        }

        btnVehicle = findViewById(R.id.btn_vehicle);
        if(btnVehicle != null)
        {
            btnVehicle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogReportProcess.addLog("    -User press vehicles button.", false);
                    LogReportProcess.addLog("    -Begin: show UI vehicles", false);
                    // Same lazy load as for individuals, keyed by reportID and reportType.
                    if(vehicles.size() == 0)
                    {
                        vehicles = new VehicleDBProcess().select(reportID, reportType);
                    }
                    Bundle b = new Bundle();
                    b.putSerializable(ShowMenu.ITEMSELECT, vehicles);

                    // The list travels as a Serializable extra under ITEMSELECT. onActivityResult
                    // takes it back when the child finishes with the result code
                    // ACTIVITY_VEHICLELIST.
                    Intent intent = new Intent(BaseActivity.this, VehicleMainActivity.class);
                    intent.putExtras(b);
                    startActivityForResult(intent, ChildActionEnum.ACTIVITY_VEHICLELIST.getValue());
                }
            });
        }

        // Runs after all the lookups because, for most report types, it calls methods on
        // btnVehicle and btnIndividual.
        enabledBottomButtonByReport();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Media results are told apart by request code and accepted only with RESULT_OK. Results
        // from the list activities below are told apart by their result code instead.
        if(resultCode == RESULT_OK)
        {
            switch (requestCode) {

                case IMAGE_PICK:
                    imageFromGallery(resultCode, intent);
                    LogReportProcess.addLog("    -End: select file from galerry", false);
                    break;
                case IMAGE_CAPTURE:
                    imageFromCamera(resultCode, intent);
                    LogReportProcess.addLog("    -End: taking from camera", false);
                    break;
                case VIDEO_PICK:
                    videoFromGallery(resultCode, intent);
                    LogReportProcess.addLog("    -End: select file from gallery", false);
                    break;
                case VIDEO_CAPTURE:
                    videoFromCamera(resultCode, intent);
                    LogReportProcess.addLog("    -End: taking from camera", false);
                    break;
            }
        }

        // Here the child's result code itself names which list came back. The intent must carry
        // extras, or getExtras returns null and the cast line throws.
        if(resultCode == ChildActionEnum.ACTIVITY_INDIVIDUALLIST.getValue())
        {
            individuals = (ArrayList<DPSIndividualItem>) intent.getExtras().getSerializable(ShowMenu.ITEMSELECT);
            LogReportProcess.addLog("    -End: show UI individual", false);
        }

        if(resultCode == ChildActionEnum.ACTIVITY_VEHICLELIST.getValue())
        {
            vehicles = (ArrayList<DPSVehiclesItem>) intent.getExtras().getSerializable(ShowMenu.ITEMSELECT);
            LogReportProcess.addLog("    -End: show UI vehicle", false);
        }


    }

    /**
     * The camera app writes into the file behind fileProviderUri and returns no path, so the path
     * comes from imageUri, which was saved before launch.
     */
    private void imageFromCamera(int resultCode, Intent intent){
        try{
            if(imageUri != null)
            {
                // Stamping rewrites the file in place before its path is recorded.
                timeStampImage();// add timestamp

                addAttachFile(imageUri.getPath());

                LogReportProcess.addLog("    -Image file: " + imageUri.getPath() + " is added to report", false);
                // Cleared so a later capture result cannot attach this same file again.
                imageUri = null;
            }

        }catch (Exception e) {
            LogReportProcess.addLog("    -Taking image error: " + e.getMessage(), false);
            CustomToast.show(this, Functions.getLineNumber() + "Image error: " + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    private void imageFromGallery(int resultCode, Intent intent){
        try {

            // Resolves the picked content URI to a file path through the media store DATA column.
            // If no usable cursor comes back, picturePath stays empty and nothing is attached.
            Uri selectedImage = intent.getData();
            String[] filePath = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);
            String picturePath = "";
            if(cursor != null && !cursor.isClosed())
            {
                // Only the first row is read; a single pick yields one row.
                cursor.moveToFirst();
                picturePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                addAttachFile(picturePath);
                cursor.close();

                imageUri = null;
            }

            // Also runs when no cursor was returned, and then logs an empty path.
            LogReportProcess.addLog("    -Image file: " + picturePath + " is added to report", false);
        }catch(Exception e)
        {
            LogReportProcess.addLog("    -Selected image error: " + e.getMessage(), false);
        }
    }

    private void videoFromGallery(int resultCode, Intent intent)
    {
        try
        {
            // Same DATA-column lookup for video. A null cursor throws at moveToFirst, the catch
            // below logs it, and nothing is attached.
            Uri selectedVideo = intent.getData();
            String[] filePath = { MediaStore.Video.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedVideo,filePath, null, null, null);
            cursor.moveToFirst();
            String videoPath = cursor.getString(cursor.getColumnIndex(filePath[0]));
            cursor.close();

            addAttachFile(videoPath);

            LogReportProcess.addLog("    -Video file: " + videoPath + " is added to report", false);
        }
        catch(Exception e)
        {
            LogReportProcess.addLog("    -Selected video error: " + e.getMessage(), false);
        }
    }

    private void videoFromCamera(int resultCode, Intent intent) {
        try
        {
            // The video capture activities return the recorded file's path as a string extra under
            // ITEMSELECT, not as intent data.
            String videoPath = intent.getStringExtra(ShowMenu.ITEMSELECT);
            addAttachFile(videoPath);

            LogReportProcess.addLog("    -Video file: " + videoPath + " is added to report", false);
        }
        catch(Exception e)
        {
            LogReportProcess.addLog("    -Taking video error: " + e.getMessage(), false);
        }
    }

    /**
     * Null or empty paths are dropped without notice. No duplicate check is made, so adding the
     * same path twice gives two items.
     */
    private void addAttachFile(String filePath)
    {
        if(filePath != null && !filePath.isEmpty())
        {
            DPSAttachFileItem attachFileItem = new DPSAttachFileItem();
            attachFileItem.setImagePath(filePath);
            attachFiles.add(attachFileItem);
        }
    }

    private void enabledBottomButtonByReport()
    {
        // A disabled button also gets its focus icon. Report types not matched by any branch, and
        // incident reports, keep both buttons enabled. Branches that touch a button need it to
        // have been found in the layout.
        if(reportType == ArrestDBProcess.ARREST_TYPE)
        {
            btnVehicle.setEnabled(false);
            btnVehicle.setImageResource(R.drawable.icon_bottom_auto_focus);
        }
        else if(reportType == FIDBProcess.FI_TYPE)
        {
            btnVehicle.setEnabled(false);
            btnVehicle.setImageResource(R.drawable.icon_bottom_auto_focus);
        }
        else if(reportType == ActivityDBProcess.ACTIVITY_TYPE)
        {
            btnVehicle.setEnabled(false);
            btnVehicle.setImageResource(R.drawable.icon_bottom_auto_focus);
            btnIndividual.setEnabled(false);
            btnIndividual.setImageResource(R.drawable.icon_bottom_runing_focus);
        }
        else if(reportType == IncidentDBProcess.INCIDENT_TYPE)
        {
            // incident reports keep both buttons enabled
        }
        else if(reportType == MaintenanceDBProcess.MAINTENANCE_TYPE)
        {
            btnVehicle.setEnabled(false);
            btnVehicle.setImageResource(R.drawable.icon_bottom_auto_focus);
            btnIndividual.setEnabled(false);
            btnIndividual.setImageResource(R.drawable.icon_bottom_runing_focus);
        }
        else if(reportType == ParkingDBProcess.PARKING_TYPE)
        {
            btnIndividual.setEnabled(false);
            btnIndividual.setImageResource(R.drawable.icon_bottom_runing_focus);
        }
        else if(reportType == PatrolDBProcess.PATROL_TYPE)
        {
            btnVehicle.setEnabled(false);
            btnVehicle.setImageResource(R.drawable.icon_bottom_auto_focus);
            btnIndividual.setEnabled(false);
            btnIndividual.setImageResource(R.drawable.icon_bottom_runing_focus);
        }
        else if(reportType == WarningDBProcess.WARNING_TYPE)
        {
            btnVehicle.setEnabled(false);
            btnVehicle.setImageResource(R.drawable.icon_bottom_auto_focus);
        }
        else if(reportType == VehicleInspectionDBProcess.VEHICLE_INSPECTION)
        {
            btnVehicle.setEnabled(false);
            btnVehicle.setImageResource(R.drawable.icon_bottom_auto_focus);

            btnIndividual.setEnabled(false);
            btnIndividual.setImageResource(R.drawable.icon_bottom_runing_focus);
        }
    }

    // true for large and extra large screens
    public boolean isTablet(Context context) {
        // The mask keeps only the screen-size bits. LARGE and XLARGE both compare greater than or
        // equal to LARGE, while SMALL and NORMAL fall below it.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void selectFile()
    {
        LogReportProcess.addLog("    -Begin: select file from galerry", false);
        // The click handler matches on this label text, so renaming an item here means changing
        // the same string in the comparisons below.
        final CharSequence[] items = {"Select Photo", "Select Video", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select File");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                if(items[item].equals("Select Photo"))
                {
                    LogReportProcess.addLog("    -Select image from galerry", false);
                    // Photos are picked through a chooser; videos go straight to the pick intent.
                    Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    imageIntent.setType("image/*");
                    startActivityForResult(Intent.createChooser(imageIntent, "Select File"), IMAGE_PICK);
                }
                else if(items[item].equals("Select Video"))
                {
                    LogReportProcess.addLog("    -Select video from galerry", false);
                    Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    videoIntent.setType("video/*");
                    startActivityForResult(videoIntent, VIDEO_PICK);
                }
                else if(items[item].equals("Cancel"))
                {
                    LogReportProcess.addLog("    -End: Selected file is canceled", false);
                    // Cancel starts no request, so onActivityResult never hears of it.
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    private void takeCamera()
    {
        LogReportProcess.addLog("    -Begin: taking camera", false);
        final CharSequence[] items = {"Take Photo", "Take Video", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Take Camera");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                if(items[item].equals("Take Photo"))
                {
                    LogReportProcess.addLog("     -Taking image with camera", false);
                    Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The FileProvider authority is the package name plus ".provider". It must
                    // match a provider declared for the app, or getUriForFile throws.
                    File tempFile = getFileImage();
                    fileProviderUri = FileProvider.getUriForFile(
                            BaseActivity.this,
                            getApplicationContext().getPackageName() +".provider",
                            tempFile);
                    getApplicationContext().grantUriPermission(getApplicationContext().getPackageName(), fileProviderUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    functions.logE(mContext, "BaseActivity", "Image should be saved to: " + fileProviderUri.toString());
                    // With EXTRA_OUTPUT the camera writes the full image into this file rather
                    // than returning a thumbnail in the result intent.
                    imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);
                    // The plain file URI is kept because imageFromCamera reads getPath as a
                    // filesystem path; the path of the content URI is not one.
                    imageUri = Uri.fromFile(tempFile);
                    startActivityForResult(imageIntent, IMAGE_CAPTURE);
                }
                else if(items[item].equals("Take Video"))
                {
                    LogReportProcess.addLog("     -Taking video with camera", false);
                    
                    Intent videoIntent;

                    // Lollipop and later use one recording activity and older versions another;
                    // both report back under VIDEO_CAPTURE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        videoIntent = new Intent(BaseActivity.this, CameraVideoNewActivity.class);
                    } else {
                        videoIntent = new Intent(BaseActivity.this, CameraVideoActivity.class);
                    }


                    startActivityForResult(videoIntent, VIDEO_CAPTURE);

                }
                else if(items[item].equals("Cancel"))
                {
                    LogReportProcess.addLog("    -End: taking camera is canceled", false);
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Returns null when external storage is not mounted, when the folder cannot be created, or for
     * an unknown media type. Otherwise it returns a file URI named from a timestamp to the second,
     * so two calls within one second give the same name.
     */
    private Uri getOutputMediaFileUri(int mediaType){
        if(isExternalStorageAvailable())
        {
            File mediaStorageDir = new File(getFilesDir() + "/" + Environment.DIRECTORY_DCIM + "/", "DestinyVideos");
            if(!mediaStorageDir.exists())
            {
                if(!mediaStorageDir.mkdirs())
                {
                    return null;
                }
            }

            Date now = new Date();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now);

            String path = mediaStorageDir.getPath() + File.separator;
            File mediaFile;
            if(mediaType == MEDIA_TYPE_IMAGE)
            {
                mediaFile = new File(path + "IMG_" + timeStamp + ".jpeg");
            }
            else if(mediaType == MEDIA_TYPE_VIDEO)
            {
                mediaFile = new File(path + timeStamp + ".mp4");
            }
            else
            {
                return null;
            }

            Utils.appendLog("File Video: " + mediaFile.getPath());
            return Uri.fromFile(mediaFile);
        }
        else
        {
            return null;
        }
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount or any other state counts as unavailable.
     */
    private boolean isExternalStorageAvailable(){
        boolean isAvailible = false;
        String state = Environment.getExternalStorageState();

        if(state.equals(Environment.MEDIA_MOUNTED))
        {
            isAvailible = true;
        }
        else
        {
            isAvailible = false;
        }

        return isAvailible;
    }

    /**
     * The name is a timestamp to the second in the default locale, so two captures in the same
     * second share a file and the second overwrites the first.
     */
    private File getFileImage(){
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String filePathDirectory = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        File mediaStorageDir = new File(filePathDirectory);
        mediaStorageDir.mkdirs();

        Log.e("IMAGE FOLDER", filePathDirectory);

        return new File(mediaStorageDir, timeStamp + ".jpeg");
    }
    //Function time stamp in an image
    private void timeStampImage(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // A failed decode returns null, and getWidth then throws; imageFromCamera's catch logs it
        // and shows a toast, and the photo is not attached.
        Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());

        // A blank bitmap of the same size; the original is drawn into it further down so the text
        // can be painted on top.
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);


        // Raw offset plus DST savings when daylight time is in effect now gives the offset
        // currently in force.
        TimeZone timeZone = TimeZone.getDefault();
        int timeZoneOffset = timeZone.getRawOffset();

        if (timeZone.inDaylightTime(new Date()))
        {
            timeZoneOffset += timeZone.getDSTSavings();
        }

        // Milliseconds become whole hours, keeping the sign. For a zone 7 hours ahead of UTC,
        // 25,200,000 ms gives 7, and the label reads "GMT+7". A 5.5 hour offset (19,800,000 ms)
        // truncates to 5.
        int offSet = (timeZoneOffset / 1000 / 60 / 60);

        String gmtOffSet = "";

        // Negative offsets are written with an explicit minus: for 5 hours behind UTC, offSet is
        // -5 and the label reads "GMT-5".
        if(offSet >= 0)
        {
            gmtOffSet = "GMT+" + offSet;
        }
        else
        {
            gmtOffSet = "GMT-" + (-offSet);
        }


        Date dt = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Combines the local time, the GMT label and the zone id in parentheses.
        String stringDate = simpleDateFormat.format(dt) + " " + gmtOffSet + " (" + timeZone.getID() + ")";

        // scaledDensity follows the user's font size setting; at a scale of 2.0 the text size is
        // 19 * 2.0 = 38 pixels, whatever the photo's resolution.
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        float textSize = 19 * scale;

        Canvas canvas = new Canvas(mutableBitmap);
        Paint myBlackPaint = new Paint();
        myBlackPaint.setTextSize(textSize);
        myBlackPaint.setColor(Color.BLACK);
        myBlackPaint.setStyle(Paint.Style.FILL);

        Paint myWhitePaint = new Paint();
        myWhitePaint.setTextSize(textSize);
        myWhitePaint.setColor(Color.WHITE);
        myWhitePaint.setStyle(Paint.Style.FILL);

        canvas.drawBitmap(bitmap, 0, 0, null);

        // The width of "yY" stands in for line height. The black label's baseline sits that far
        // plus 15 pixels below the top, and the white label's baseline is 35 pixels above the
        // bottom edge.
        float height = myBlackPaint.measureText("yY");
        canvas.drawText(stringDate, 20f, height+15f, myBlackPaint);
        canvas.drawText(stringDate, 20f, bitmap.getHeight()-20f-15f, myWhitePaint);

        try {
            boolean append = false;
            // append is false, so the original file is truncated and replaced by the stamped JPEG
            // at quality 100; write errors are only printed.
            FileOutputStream fos = new FileOutputStream(new File(imageUri.getPath()),append);
            mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

        } catch(IOException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered on every resume. onPause and onDestroy clear it only while it still points at
        // this instance.
        mMyApp.setCurrentActivity(this);
    }

    @Override
    protected void onPause()
    {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        clearReferences();
        super.onDestroy();
    }

    private void clearReferences()
    {
        // The equality check keeps this activity from clearing another activity that registered
        // itself in the meantime.
        Activity currActivity = mMyApp.getCurrentActivity();
        if (this.equals(currActivity))
            mMyApp.setCurrentActivity(null);
    }

    /**
     * Empty here; a subclass overrides it to handle the left action bar button.
     */
    public void btnActionBar_Left_Click(View v)
    {

    }

    /**
     * Empty here as well; a subclass overrides it to handle the right action bar button.
     */
    public void btnActionBar_Right_Click(View v)
    {

    }
}
