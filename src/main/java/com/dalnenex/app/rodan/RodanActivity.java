/*
 * Runs a list of data-collection steps passed in the launching intent's "json" extra and uploads
 * the answers as it goes. onCreate parses the steps into rodanData and calls loadNextTask, which
 * shows the step at num and advances num. startRodanTasks does the same setup once storage
 * permissions are granted. The DialogsListener methods take a photo, record a video, start a scan,
 * submit text or close. The uploadToServer methods put each answer into the shared Holder and
 * start an AsyncLoader, and callBackAsyncTask then loads the next step or ends the run. A
 * signature step hands the run off by broadcast and finishes.
 */
package com.dalnenex.app.rodan;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalnenex.app.R;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.main.BarcodeScannerActivity;
import com.dalnenex.app.utility.CustomToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RodanActivity extends FragmentActivity implements DialogsListener {
    public static final String LOG_TAG = "RodanActivity";
    /**
     * Storage permissions requested through permissions() below API 33. From API 33 (TIRAMISU) on,
     * storage_permissions_33 replaces them with the per-media-type read permissions.
     */
    public static String[] storage_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static String[] storage_permissions_33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    private static final String TAG = "RodanActivity";

    FragmentManager fragmentManager;

    Functions functions = new Functions ();
    /**
     * Steps parsed from the "rodanData" array of the "json" extra. Each element must carry
     * "inputType", "qrScanInputId" and "directive" strings for execTasks to show it.
     */
    JSONArray rodanData;
    /**
     * Shared state handed to every AsyncLoader and carried across recreation. It stays null until
     * the intent has been validated, and startRodanTasks runs its setup only while it is still
     * null.
     */
    Holder data;
    /**
     * Unparsed "json" extra, forwarded unchanged to the signature step so that a relaunch can
     * parse the same steps again.
     */
    private String rawJson;
    String mCurrentPhotoPath = "";
    DialogFragment dialog_next_task;
    /**
     * Request codes that onActivityResult uses to tell the video, photo and scanner results apart.
     */
    final int VIDEO_REQUEST_CODE = 1;
    final int PHOTO_REQUEST_CODE = 2;
    final int SCAN_REQUEST_CODE = 3;
    /**
     * Index of the next step to show. loadNextTask runs the step at num and then increments it, so
     * while step i is on screen num is i+1.
     */
    private int num = 0;
    AsyncLoader asyncLoader;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Keeps the activity open when the user touches outside its window.
        setFinishOnTouchOutside (false);
        setContentView (R.layout.progress_bar);

        mContext = this;

        functions.logE (this,TAG,"RodanActivity onCreate() called");

        data = (Holder) getLastCustomNonConfigurationInstance();
        fragmentManager = getSupportFragmentManager ();

        // getLastCustomNonConfigurationInstance returns the Holder from
        // onRetainCustomNonConfigurationInstance after a configuration change. It returns null on
        // a fresh start, or when no Holder was retained, which sends control down the first-start
        // branch.
        if ( (data = (Holder) getLastCustomNonConfigurationInstance()) == null) {
            // the first time
            Intent intent = getIntent ();
            String json = intent.getStringExtra ("json");
            rawJson = intent.getStringExtra("json");
            functions.logE (this,TAG,json);
            // A missing extra and an empty one get different messages, but both end the activity
            // before any permission request or parsing.
            if (json == null || json.length() <= 0) {
                if (json == null) {
                    CustomToast.show(this,Functions.getLineNumber()+"No value for JSON received, please try again.", Toast.LENGTH_LONG);
                } else {
                    CustomToast.show(this,Functions.getLineNumber()+"JSON data empty, please try again.", Toast.LENGTH_LONG);
                }
                finish ();
                return;
            } else {
                /* test android permission */
                if (!hasPermissions(this, permissions())) {
                    // The flow resumes in onRequestPermissionsResult, whose startRodanTasks
                    // repeats the setup below, including the "num" resume.
                    ActivityCompat.requestPermissions(this,
                            permissions(),
                            PERMISSION_ALL);
                } else {
                    functions.logE (mContext,TAG, "json: " + json);
                    // The extra holds a single JSON object. Wrapping it in brackets lets it parse
                    // as a one-element array whose element 0 is the root, e.g.
                    // {"id":"7","rodanData":[...]} becomes [ {"id":"7","rodanData":[...]} ].
                    String wrappedJson = " [ " + json + " ] ";

                    data = new Holder ();

                    data.username = intent.getStringExtra ("username");
                    data.password = intent.getStringExtra ("password");
                    data.cid = intent.getStringExtra("cid");
                    // The hostname is kept in the static VarHolder rather than in the retained
                    // Holder.
                    VarHolder.hostname = intent.getStringExtra ("hostname");

                    functions.logE (mContext,TAG, "Username: " + data.username);
                    functions.logE (mContext,TAG, "CID: " + data.cid);
                    functions.logE (mContext,TAG,"Hostname: " + VarHolder.hostname);

                    // Testing string variables to make sure all are passed
                    if (data.username.length() == 0) {
                        CustomToast.show(this,Functions.getLineNumber()+"Username is blank. Closing", Toast.LENGTH_LONG);
                        finish ();
                        return;
                    }
                    if (data.password.length() == 0) {
                        CustomToast.show(this,Functions.getLineNumber()+"Password is blank. Closing", Toast.LENGTH_LONG);
                        finish ();
                        return;
                    }
                    if (data.cid.length() == 0) {
                        CustomToast.show(this,Functions.getLineNumber()+"CID is blank. Closing", Toast.LENGTH_LONG);
                        finish ();
                        return;
                    }
                    if (VarHolder.hostname.length() == 0) {
                        CustomToast.show(this,Functions.getLineNumber()+"Hostname is blank. Closing", Toast.LENGTH_LONG);
                        finish ();
                        return;
                    }

                    JSONArray arr;
                    JSONObject root;
                    try {
                        arr = new JSONArray(wrappedJson);
                        root = arr.getJSONObject(0);
                        rodanData = root.getJSONArray ("rodanData");
                        // The root "id" becomes cpId. It names uploaded media files and is
                        // forwarded to the signature step.
                        data.cpId = root.getString ("id");

                        // A "num" extra marks a relaunch after the signature step at that index,
                        // so the following step runs next. Example: with three steps and num 1,
                        // num becomes 2, then loadNextTask shows step 2 and leaves num at 3.
                        if(getIntent().hasExtra("num")) {
                            try {
                                num = getIntent().getIntExtra("num", 0);
                                functions.logE(this, TAG, "Continue from task number: " + num);
                                if (num < rodanData.length()) {
                                    num++;
                                    functions.logE(this, TAG, "Incrementing Task Number because signature: " + num);
                                } else {
                                    CustomToast.show(this, "All tasks were completed", Toast.LENGTH_LONG);
                                    sendResponse(true, "");
                                    finish();
                                }
                            } catch (Exception e) {
                                // Any exception while reading the extra restarts from the first
                                // step.
                                e.printStackTrace();
                                num = 0;
                            }
                        }

                        // On a fresh start num is 0, so this shows step 0. An empty rodanData
                        // array counts as already complete and reports success.
                        if (num < rodanData.length ()) {
                            loadNextTask ();
                        } else {
                            CustomToast.show(this,"All tasks were completed", Toast.LENGTH_LONG);
                            sendResponse(true, "");
                            finish ();
                        }
                    } catch (JSONException e) {
                        // A malformed payload, or a root missing "rodanData" or "id", ends the
                        // activity without calling sendResponse.
                        functions.logE (mContext,TAG,"error " );
                        e.printStackTrace();
                        CustomToast.show(this,Functions.getLineNumber()+"JSON Parsing Exception Thrown.  Closing.", Toast.LENGTH_LONG);
                        finish ();
                        return;
                    }
                }
            }

        } else {
            // if the activity had been recreated
            if (!getIntent ().hasExtra ("num")) {
                // A recreated activity keeps the stored progress.
                num =  data.num;
            } else {
                // the starting intent's task number was passed on the first start, so the stored
                // progress is already past it
                num = data.num;
                functions.logE (this, TAG, "" + num);
            }
            // A recreated instance starts with default fields, so the steps and the running loader
            // are copied back from the retained Holder.
            rodanData = data.rodanData;
            asyncLoader = data.asyncLoader;
            // link attaches the upload that was running during recreation to this instance.
            // onRetainCustomNonConfigurationInstance had called unLink on the old one.
            if(asyncLoader != null) {
                asyncLoader.link (this);
            }

            functions.logE (mContext,TAG,"num: " + num);
            functions.logE (mContext,TAG,"rodanData: " + rodanData);
            functions.logE (mContext,TAG,"AsyncLoader at: " + asyncLoader);
        }

        functions.logE (mContext,TAG,"dialog_next_task.xml " + dialog_next_task);

        // The connection is checked on every creation, recreation included. Without a connection
        // the user gets a toast and the activity finishes.
        if (!this.isNetworkAvailable ()) {
            this.createDialogNoNet ();
            finish ();
        }
    }
    /* test android permission */
    final int PERMISSION_ALL = 1;

    /* test android permission */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission not granted. A null context, a null list and an
        // empty list all count as granted.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission (context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults, as when the request is interrupted,
            // leaves the activity waiting.
            case PERMISSION_ALL:
                if (grantResults.length > 0) {
                    boolean denied = false;
                    String message = "";
                    // Collects the denied permission names one per line. A single denial is enough
                    // to mark the whole request as denied.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            message += "\n" + permissions[i];
                            denied = true;
                        }
                    }
                    // Any denial ends the activity, because no step can run without media
                    // access.
                    if (denied) {
                        // User denies to give permission
                        CustomToast.show(this,"Destiny Rodan cannot run without the required permissions.",Toast.LENGTH_LONG);
                        finish();
                    } else {
                        // Only a full grant goes on to the setup that onCreate skipped while
                        // permissions were missing.
                        startRodanTasks();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Repeats onCreate's first-start setup after permissions are granted. A non-null data means
     * setup already happened, and the activity closes instead.
     */
    private void startRodanTasks() {
        if (data == null) {
            Intent intent = getIntent ();
            String json = intent.getStringExtra ("json");
            functions.logE (mContext,TAG, "json: " + json);
            String wrappedJson = " [ " + json + " ] ";

            data = new Holder ();

            data.username = intent.getStringExtra ("username");
            data.password = intent.getStringExtra ("password");
            data.cid = intent.getStringExtra("cid");
            VarHolder.hostname = intent.getStringExtra ("hostname");

            functions.logE (mContext,TAG, "Username: " + data.username);
            functions.logE (mContext,TAG, "CID: " + data.cid);
            functions.logE (mContext,TAG,"Hostname: " + VarHolder.hostname);

            // Testing string variables to make sure all are passed
            if (data.username.length() == 0) {
                CustomToast.show(this,Functions.getLineNumber()+"Username is blank. Closing", Toast.LENGTH_LONG);
                finish ();
                return;
            }
            if (data.password.length() == 0) {
                CustomToast.show(this,Functions.getLineNumber()+"Password is blank. Closing", Toast.LENGTH_LONG);
                finish ();
                return;
            }
            if (data.cid.length() == 0) {
                CustomToast.show(this,Functions.getLineNumber()+"CID is blank. Closing", Toast.LENGTH_LONG);
                finish ();
                return;
            }
            if (VarHolder.hostname.length() == 0) {
                CustomToast.show(this,Functions.getLineNumber()+"Hostname is blank. Closing", Toast.LENGTH_LONG);
                finish ();
                return;
            }

            JSONArray arr;
            JSONObject root;
            try {
                arr = new JSONArray(wrappedJson);
                root = arr.getJSONObject(0);
                rodanData = root.getJSONArray ("rodanData");
                data.cpId = root.getString ("id");

                // A run resumed with "num" goes on after that signature step, as in onCreate.
                if (intent.hasExtra("num")) {
                    // With num 1 this gives 2, the step after the signature. A value at or past
                    // the end falls to the completion branch below.
                    num = intent.getIntExtra("num", 0) + 1;
                }
                if (num < rodanData.length ()) {
                    loadNextTask ();
                } else {
                    CustomToast.show(this,"All tasks were completed", Toast.LENGTH_LONG);
                    sendResponse(true, "");
                    finish ();
                }
            } catch (JSONException e) {
                functions.logE (mContext,TAG,"error " );
                e.printStackTrace();
                CustomToast.show(this,Functions.getLineNumber()+"JSON Parsing Exception Thrown.  Closing.", Toast.LENGTH_LONG);
                finish ();
            }
        } else {
            CustomToast.show(this,Functions.getLineNumber()+"This application cannot be run standalone. Closing", Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * Chooses the permission set by the running API level. onCreate's check and the request both
     * call this method, so they use the same array.
     */
    public static String[] permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return storage_permissions_33;
        }
        return storage_permissions;
    }

    /**
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     * This is a response from the Camera program. Once we get the URL to the image, we are going to upload
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
        super.onActivityResult (requestCode, resultCode, intent);

        functions.logE (mContext,TAG, "intent:  " + intent);
        functions.logE (mContext,TAG, "REQUEST CODE: " + requestCode);
        functions.logE (mContext,TAG,"RESULT CODE: " + resultCode);

        String result = "";
        ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();

        // Any result other than RESULT_OK, such as a cancelled camera or scanner, ends the run
        // without calling sendResponse. The caller then gets whatever result was last set, or the
        // default RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish ();
        } else {
            try {
                if (requestCode == PHOTO_REQUEST_CODE) {
                    // VarHolder.mediaPath was set by createImageFile or createVideoFile just before
                    // the camera was launched. It must still hold that path when the result
                    // arrives.
                    File file = new File (VarHolder.mediaPath);
                    // The camera wrote to the file prepared in createImageFile or createVideoFile,
                    // whose path was left in the static VarHolder.mediaPath.
                    InputStream inputStream = new FileInputStream (file);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream ();
                    // The file is read fully into memory and handed to the upload as a
                    // ByteArrayInputStream, which is what the Holder's media field holds.
                    byte[] b = new byte[(int) file.length ()];
                    int bytesRead;
                    while ((bytesRead = inputStream.read (b)) != -1) {
                        bos.write (b, 0, bytesRead);
                    }
                    byte[] bytes = bos.toByteArray ();
                    ByteArrayInputStream is = new ByteArrayInputStream (bytes);
                    this.uploadToServerPhoto (is);
                    byteArrayOutputStream.close ();

                } else if (requestCode == VIDEO_REQUEST_CODE) {
                    File file = new File (VarHolder.mediaPath);
                    InputStream inputStream = new FileInputStream (file);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream ();
                    byte[] b = new byte[(int) file.length ()];
                    int bytesRead;
                    while ((bytesRead = inputStream.read (b)) != -1) {
                        bos.write (b, 0, bytesRead);
                    }
                    byte[] bytes = bos.toByteArray ();
                    ByteArrayInputStream is = new ByteArrayInputStream (bytes);
                    // The extension is taken from the last dot in the file name, so a file ending
                    // in "123.mp4" yields ".mp4" and the upload is named cpId plus ".mp4".
                    this.uploadToServerVideo (is, file.getName ().substring (file.getName ().lastIndexOf (".")));
                    byteArrayOutputStream.close ();

                } else if (requestCode == SCAN_REQUEST_CODE) {
                    // The scanned text arrives in the "SCAN_RESULT" extra and is uploaded the same
                    // way as a typed text answer.
                    result = intent.getStringExtra ("SCAN_RESULT");
                    this.uploadToServerText (result);
                }
            } catch (IOException ioe) {
                // A read failure, or any other exception, ends the activity without sending a
                // result.
                functions.logE (mContext,TAG,"error " );
                ioe.printStackTrace();
                finish ();
            } catch (Exception e) {
                e.printStackTrace ();
                finish ();
            }
        }
    }

    /**
     * Reads the next task and proceeding to execute it
     *
     * @param i index of a current task
     */
    public void execTasks(int i) {
        try {
            // getString throws JSONException when a key is missing. A step lacking "inputType",
            // "qrScanInputId" or "directive" is therefore only logged and shows nothing, and the
            // same goes for an inputType that matches no branch below.
            JSONObject rodanStep = rodanData.getJSONObject(i);

            String inputType = rodanStep.getString("inputType");
            String qrScanInputId = rodanStep.getString("qrScanInputId");
            String directive = rodanStep.getString("directive");
            functions.logE(mContext,TAG,"inputType: " + inputType );

            // Kept in the shared Holder that every upload passes to AsyncLoader, so it always
            // belongs to the step currently shown.
            data.qrScanInputId = qrScanInputId;

            // Photo, scan and video steps share DialogNextTask, told apart by its first argument.
            // Text and bool steps get dialogs of their own.
            if (inputType.equals("photo")) {
                new DialogNextTask("photo", directive).show(fragmentManager, "next_task_photo");
            }
            else if (inputType.equals("scan")) {
                new DialogNextTask("scan", directive).show(fragmentManager, "next_task_scan");
            }
            else if (inputType.equals("text")) {
                new DialogEditText(directive).show(fragmentManager, "edit_text");
            }
            else if (inputType.equals("video")) {
                new DialogNextTask("video", directive).show(fragmentManager, "next_task_video");
            }
            else if (inputType.equals("bool")) {
                new DialogBoolButtons(directive).show(fragmentManager, "bool_btns");
            }
            else if (inputType.equals("signature")) {
                // open signature capture screen and end activity

                functions.logE (this,"Rodan","Opening JS SignatureView");

                // A signature step is not uploaded from here. The broadcast carries the raw steps,
                // this step's index and both ids, then the activity finishes, and a relaunch with
                // that "num" resumes at the next step.
                Intent signatureIntent = new Intent();
                signatureIntent.putExtra("json", rawJson);
                signatureIntent.putExtra("num", i);
                signatureIntent.putExtra("qrScanInputId", qrScanInputId);
                signatureIntent.putExtra("cpId", data.cpId);
                signatureIntent.setAction("OPEN_SIGNATURE_JS");
                // setPackage limits delivery of the broadcast to receivers in this app.
                signatureIntent.setPackage(getPackageName());
                sendBroadcast(signatureIntent);

                finish();
            }

        } catch (IllegalStateException e) {
            // show() throws IllegalStateException once the FragmentManager has saved its state.
            // Here the exception is only printed.
            e.printStackTrace ();
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }
    /**
     * Start QR scanner
     */
    @Override
    public void startQrScanner() {
        // The scanner's answer comes back in onActivityResult under SCAN_REQUEST_CODE.
        try {
            Intent intent = new Intent (this, BarcodeScannerActivity.class);
            startActivityForResult (intent, SCAN_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            CustomToast.show(getApplicationContext(), Functions.getLineNumber()+"Having error in ZBar Scanner: " + ex.getMessage(), Toast.LENGTH_LONG);
        }
    }
    /**
     * Creates a file name or opens a file name if it exists.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat ("yyyyMMdd_HHmmss").format (new Date ());
        // createTempFile below appends a generated number to this prefix and adds ".jpg", so each
        // call makes a new empty file.
        String imageFileName = "JPEG_" + timeStamp + "_";

        functions.logE (mContext,TAG, "createImageFile imageFileName= " + imageFileName);

        // getExternalFilesDir returns an app-specific directory, which the app can write to
        // without a storage permission.
        File storageDir = getExternalFilesDir (Environment.DIRECTORY_PICTURES);

        functions.logE (mContext,TAG, "createImageFile storageDir= " + storageDir);

        // A missing directory is created here. If creation fails, the error surfaces from
        // createTempFile below.
        if(!storageDir.isDirectory()) {
            functions.logE (mContext,TAG, "createImageFile storageDir is not a directory, creating");
            try {
                storageDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                functions.logE (mContext,TAG, "createImageFile directory creation failed");
            }
        }

        File image = null;
        try {
            functions.logE(mContext, TAG, "createImageFile attempting to create image");
            // createTempFile throws IOException when the directory is unusable.
            image = File.createTempFile (imageFileName, ".jpg", storageDir);
        } catch (Exception e) {
            e.printStackTrace ();
            functions.logE (mContext,TAG, "createImageFile image creation failed");
            // Rethrown so that createPhoto sees the failure and does not launch the camera.
            throw e;
        }
        functions.logE (mContext,TAG, "createImageFile image= " + image.getAbsolutePath ());
        functions.logE (mContext,TAG, "Storing image into VarHolder.mediaPath");
        // The path is stored statically because the result comes back later in onActivityResult,
        // which reads it from VarHolder.mediaPath.
        VarHolder.mediaPath = image.getAbsolutePath ();
        functions.logE (mContext,TAG, "Value of VarHolder.mediaPath is " + VarHolder.mediaPath);

        return image;
    }

    /**
     * Creates a file name or opens a file name if it exists for a video
     */
    private File createVideoFile() throws IOException {
        // Create a video file name
        String timeStamp = new SimpleDateFormat ("yyyyMMdd_HHmmss").format (new Date ());
        // The video prefix is the bare timestamp. The file goes into the same Pictures directory
        // as photos, with an ".mp4" suffix.
        String videoFileName = timeStamp;

        functions.logE (mContext,TAG, "createVideoFile videoFileName= " + videoFileName + ".mp4");

        File storageDir = getExternalFilesDir (Environment.DIRECTORY_PICTURES);

        functions.logE (mContext,TAG, "createVideoFile storageDir= " + storageDir);

        if(!storageDir.isDirectory()) {
            functions.logE (mContext,TAG, "createVideoFile storageDir is not a directory, creating");
            try {
                storageDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                functions.logE (mContext,TAG, "createVideoFile directory creation failed");
            }
        }

        File video = null;
        try {
            functions.logE (mContext,TAG, "createVideoFile attempting to create video");
            video = File.createTempFile (videoFileName, ".mp4", storageDir);
        } catch (Exception e) {
            e.printStackTrace ();
            functions.logE (mContext,TAG, "createVideoFile image creation failed");
            throw e;
        }
        functions.logE (mContext,TAG, "createVideoFile image= " + video.getAbsolutePath ());
        functions.logE (mContext,TAG, "Storing video into VarHolder.mediaPath");
        VarHolder.mediaPath = video.getAbsolutePath ();
        functions.logE (mContext,TAG, "Value of VarHolder.mediaPath is " + VarHolder.mediaPath);

        return video;
    }

    /**
     * Takes a picture
     */
    @Override
    public void createPhoto() {
        Intent photoCapture = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            functions.logE (mContext,TAG, "before createImageFile()");
            photoFile = createImageFile();
            functions.logE (mContext,TAG, "after createImageFile()");
        } catch (IOException ioe) {
            // If the file cannot be created, the failure is only printed and no camera is started.
            ioe.printStackTrace();
        }
        functions.logE (mContext,TAG, "createPhoto photoFile= " + photoFile);
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The camera writes straight into the prepared file through a content URI from the
            // FileProvider registered under the package name plus ".provider". With EXTRA_OUTPUT
            // set, the image is not returned in the result intent.
            photoCapture.putExtra (MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile (this,
                            getApplicationContext().getPackageName()+".provider",
                            photoFile));
            startActivityForResult (photoCapture, PHOTO_REQUEST_CODE);
        }
    }

    /**
     * Records a video
     */
    @Override
    public void createVideo() {
        Intent videoCapture = new Intent (MediaStore.ACTION_VIDEO_CAPTURE);
        try {
            File videoFile = null;
            functions.logE (mContext,TAG, "before createVideoFile()");
            videoFile = createVideoFile();
            functions.logE (mContext,TAG, "after createVideoFile()");
            functions.logE (mContext,TAG, "createVideo videoFile= " + videoFile);
            videoCapture.putExtra (MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile (this,
                            getApplicationContext().getPackageName()+".provider",
                            videoFile));
            startActivityForResult (videoCapture, VIDEO_REQUEST_CODE);
        } catch (Exception e) {
            // Any failure, file creation included, is shown as a toast, and no recorder starts.
            CustomToast.show(this,Functions.getLineNumber()+e.getMessage(), Toast.LENGTH_LONG);
            e.printStackTrace ();
        }
    }

    private void createDialogZxingIsAbsent() {
        CustomToast.show(this,"zxing must be installed, this application cannot run without it.", Toast.LENGTH_LONG);
    }

    private void createDialogNoNet() {
        CustomToast.show(this,"You should turn on access to Internet", Toast.LENGTH_LONG);
    }

    /**
     * Tests if an intent is callable
     *
     * @param intent intent
     */
    private boolean isCallable(Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category, the
        // ones startActivity would resolve. An empty list means no app can handle the intent.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities (intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Loads the next task
     */
    public void loadNextTask() {
        // execTasks only shows a dialog and returns, so num is already advanced before the answer
        // arrives. Example: with num 0, step 0 is shown and num becomes 1, and that value is what
        // callBackAsyncTask compares with the step count.
        execTasks (num);
        num++;
    }

    /**
     * Executed after an AsyncTask has finished its work
     *
     * @param result result
     */
    public void callBackAsyncTask(String result) {
        functions.logE (mContext,TAG,"callBackAsyncTask Result: " + result);
        functions.logE (mContext,TAG,"loadNextTask num=  " + num);

        try {
            // The result must be a JSON object with "success" and "details" keys. Non-JSON text or
            // a missing key ends the activity with a toast.
            JSONObject jObject = new JSONObject (result);
            String resp = jObject.getString ("success");
            String details = jObject.getString ("details");

            // Only "1" counts as success. Any other value reports failure with the details through
            // sendResponse before finishing.
            if (resp.equals ("1")) {
                // num already points past the step just answered. After the last of three steps it
                // is 3, so the run completes.
                if (num < rodanData.length ()) {
                    loadNextTask ();
                } else {
                    CustomToast.show(this,"All tasks were completed", Toast.LENGTH_LONG);
                    sendResponse(true, "");
                    finish ();
                }
            } else {
                //SHOW ERROR MESSAGE
                sendResponse(false, details);
                CustomToast.show(this,Functions.getLineNumber()+"Error: " + details, Toast.LENGTH_LONG);
                finish ();
            }
        } catch (JSONException e) {
            functions.logE (mContext,TAG,"error " );
            e.printStackTrace();
            CustomToast.show(this,Functions.getLineNumber()+"Some error occurred. Please try again." + e.getMessage(), Toast.LENGTH_LONG);
            finish ();
        }
    }

    /**
     * The result code is always RESULT_OK. Success or failure travels in the boolean "RESULT"
     * extra, and "DETAILS" holds the details text or an empty string.
     */
    private void sendResponse(Boolean isSuccess, String details) {
        Intent intent = new Intent();
        intent.putExtra("RESULT", isSuccess);
        intent.putExtra("DETAILS", details);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Uploads async task
     *
     * @param response response
     */
    @Override
    public void uploadToServerText(String response) {
        functions.logE (mContext,TAG,"fm " + fragmentManager);
        data.response = response;
        // Clearing uploadFile and media marks this as a text upload, so the Holder no longer
        // carries an earlier step's photo or video.
        data.uploadFile = null;
        data.media = null;

        // Each upload gets a new AsyncLoader, as an AsyncTask can be executed only once. It is
        // kept in asyncLoader so that a recreated instance can take it over.
        asyncLoader = new AsyncLoader(this, data);
        asyncLoader.execute ();
    }
    /**
     * Uploads async task
     *
     * @param is is
     */
    @Override
    public void uploadToServerPhoto(ByteArrayInputStream is) {
        // Media uploads send an empty response.
        data.response = "";

        // The upload name is cpId plus ".jpeg", e.g. "42.jpeg" for id "42", even though the local
        // file ends in ".jpg".
        data.uploadFile = data.cpId + ".jpeg";
        data.media = is;

        asyncLoader = new AsyncLoader(this, data);
        asyncLoader.execute ();
    }
    /**
     * close the app
     */
    @Override
    public void closeApp() {
        // Ends the run without calling sendResponse.
        finish ();
    }
    /**
     * Uploads async task
     *
     * @param is is
     * @param fileExt file extension
     */
    public void uploadToServerVideo(ByteArrayInputStream is, String fileExt) {
        data.response = "";

        data.uploadFile = data.cpId + fileExt;
        data.media = is;

        asyncLoader = new AsyncLoader(this, data);
        asyncLoader.execute ();
    }

    @Nullable
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // we need to save all the data here before orientation changes; before the permissions are
        // granted there is nothing yet, and the new instance starts afresh
        if (data == null) {
            return null;
        }
        // The progress, the steps and the running loader are copied into the Holder only here,
        // which is why onCreate can restore them after recreation.
        data.rodanData = rodanData;
        data.asyncLoader = asyncLoader;
        data.num = num;

        if(asyncLoader != null) {
            // Detaches the loader from the instance being destroyed. onCreate links it to the new
            // instance.
            asyncLoader.unLink();
        }

        functions.logE (mContext,TAG,"onRetainCustomNonConfigurationInstance holder= " + data);

        return data;
    }

    /**
     * Check internet connection
     *
     * @return if network communication is available
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onPause() {
        super.onPause ();
    }

    @Override
    protected void onResume() {
        super.onResume ();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy ();
    }

    @Override
    public void onBackPressed() {
        // Back ends the run at once, without calling sendResponse.
        finish ();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        return super.onKeyDown(keyCode, keyevent);
    }

    /**
     * Carries progress, credentials and the pending upload across recreation. asyncLoader, rodanData and
     * num are filled only when the instance is retained.
     */
    public class Holder {
        AsyncLoader asyncLoader;
        /**
         * media and uploadFile hold the pending photo or video and its upload name, and both are
         * null for text answers. response holds the text answer, and is empty for media.
         */
        ByteArrayInputStream media;
        String uploadFile;
        String response;
        String cpId;
        String cid;
        String qrScanInputId;
        String username;
        String password;
        JSONArray rodanData;
        /**
         * Index of the next step. It is saved at retention and read back into num by onCreate.
         */
        int num;
    }

}
