/*
 * Runs the login screen. On creation it handles the one-off log cleanup, reads the device
 * identifier once phone-state permission is granted, and fills the form from saved configuration.
 * Pressing the left action-bar button runs three network requests in a fixed chain: a gateway
 * lookup whose hosts go to Auth.setGateway, a login POST whose token goes to Auth.setAuthGlobals,
 * and a loader POST whose JSON fills many Globals fields. Each step starts the next one only from
 * its success callback, so the loader request, which reads Globals.domain and Globals.token, is
 * sent only after setGateway and setAuthGlobals have run. One pDialog field is replaced by each
 * step and dismissed in the callbacks after an isDestroyed or isFinishing check, and a successful
 * loader leads to executePostLogin and WebviewActivity.
 */
package com.dalnenex.app.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnenex.app.R;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Auth;
import com.dalnenex.app.classes.ConnectionDetector;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.location.GPSTracker;
import com.dalnenex.app.rodan.RodanInstalledDialog;
import com.dalnenex.app.sqlite.DatabaseHandler;
import com.dalnenex.app.utility.CustomToast;
import com.dalnenex.app.utility.LogReportProcess;
import com.dalnenex.app.utility.PermissionHelper;
import com.dalnenex.app.utility.PrefManager;
import com.dalnenex.app.utility.SharedPreferenceLogin;
import com.dalnenex.app.utility.StringRequest;
import com.dalnenex.app.utility.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by onCreate, the click handlers and the asynchronous request
 * callbacks. Those callbacks run after their starting method has returned, so they read the
 * pDialog field as it is at that moment, not as it was when the request was sent.
 */
public class LoginActivity extends BaseActivity {
    /**
     * TAG is the tag passed to f.logE throughout this screen, sometimes with a suffix such as "
     * AFTER URL" appended.
     */
    private static final String TAG = "LoginActivity",
            TAG_FB = "Firebase: ";
    /**
     * This is static, so it outlives a single activity instance. onCreate sets it to false on its
     * first pass and onDestroy sets it back to true, so the installed-package dialog appears at
     * most once between a creation and the next destruction.
     */
    private static boolean isFirstTime = true;
    private EditText _username, _password, _cid;
    private Button btnLogin;
    ProgressDialog pDialog;
    private Context mContext;
    private TextView _mVersion, _mdeviceId;
    /**
     * This is set only once the phone-state permission is held, either in onCreate or in
     * onRequestPermissionsResult. Until then it is null, and string concatenation in
     * executeAuthentication writes it into the URL as the text "null".
     */
    private String _deviceId;
    SharedPreferences prefs;
    /**
     * This is built in onCreate and shared by the username and company-id fields, so both strip
     * spaces the same way.
     */
    private InputFilter disallowSpaces;
    private CheckBox _mchkSavePass;
    private Functions f = new Functions();
    /**
     * The same instance checks the typed credentials, then takes the gateway hosts and finally the
     * login token, across all three request steps.
     */
    final Auth _auth = new Auth();
    AtomicInteger msgId = new AtomicInteger();
    /**
     * This array is used below API 33. permissions() picks between it and the next array.
     */
    static String[] PERMISSIONS =
            {
                    Manifest.permission.READ_PHONE_STATE
            };
    /**
     * From API 33, posting notifications also needs a runtime grant, so both permissions are
     * requested together under one request code.
     */
    static String[] NOTIFICATION_AND_READ_PHONE_PERMISSIONS =
            {
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.READ_PHONE_STATE
            };
    /**
     * This is the request code for whichever array permissions() returns.
     * onRequestPermissionsResult acts only on this code.
     */
    final int PERM_READ_PHONE_STATE = 1;

    /**
     * This holds the stored FIRST_RUN flag. It is false on the very first launch, when the key is
     * absent, and true on every later launch.
     */
    boolean freshInstall = false;
    private int deleteLogsBuildNumber = 208; // <-- Logs will be deleted only ONCE for this build number.
    /**
     * This is the build number stored in DELETED_LOGS_FOR_BUILD the last time logs were cleared,
     * or 0 if none was stored.
     */
    private int lastLogsDeleteBuildNumber = 0;
    private TextView tvPrivacyPolicy;

    /**
     * The order of steps matters here. Log cleanup is decided from preferences first. Device-id
     * lookup waits on permissions. The database, version label and saved credentials are set up
     * only when external media is usable.
     */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Crash collection is switched on at runtime on every creation of this screen, not only on
        // install.
        crashlytics.setCrashlyticsCollectionEnabled(true);

        setContentView(R.layout.activity_login);
        mContext = this;

        boolean appInstalledOrNot = false;
        SharedPreferences prefs2 = getSharedPreferences("destinyPrefs", Context.MODE_PRIVATE);
        // The default of false means a missing key counts as a fresh install.
        freshInstall = prefs2.getBoolean("FIRST_RUN", false);
        // On the first launch, old log files are cleared. The install is then marked as run and
        // the current build is recorded, so the build-specific cleanup below does not repeat the
        // deletion. Globals.build must parse as an integer, or parseInt throws.
        if (freshInstall == false) {
            f.logE(mContext, TAG, "Fresh Install");

            clearLogFiles();

            SharedPreferences prefs = getSharedPreferences("destinyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("FIRST_RUN", true);
            editor.putInt("DELETED_LOGS_FOR_BUILD", Integer.parseInt(Globals.build));
            editor.commit();
        }

        prefs2 = getSharedPreferences("destinyPrefs", Context.MODE_PRIVATE);
        lastLogsDeleteBuildNumber = prefs2.getInt("DELETED_LOGS_FOR_BUILD", 0);
        // This clears logs once when a device moves into build deleteLogsBuildNumber. Example:
        // stored 207, running 208, not a first launch, so all three tests pass, logs are cleared
        // and 208 is stored. The next launch sees 208 equal to 208 and skips. A first launch never
        // enters here, because freshInstall is still false.
        if ((lastLogsDeleteBuildNumber != Integer.parseInt(Globals.build)) && (deleteLogsBuildNumber == Integer.parseInt(Globals.build)) && (freshInstall == true)) {
            f.logE(mContext, TAG, "Deleting logs for this build");

            clearLogFiles();

            SharedPreferences prefs = getSharedPreferences("destinyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("DELETED_LOGS_FOR_BUILD", Integer.parseInt(Globals.build));
            editor.commit();
        }

        f.logE(mContext, TAG, "Starting application");

        // The package check runs on every creation, but its result only matters on the pass where
        // isFirstTime is still true.
        appInstalledOrNot = appInstalledOrNot("com.dalnenex.rodan");
        if(isFirstTime) {
            isFirstTime = false;
            if(appInstalledOrNot) {
                DialogFragment dialogFragment = new RodanInstalledDialog();
                dialogFragment.show(getFragmentManager(), "RID");
            }
        }

        // This inflates the custom action-bar layout. The left button is relabelled Login and its
        // reference is kept so the login handler can disable it for a while.
        final ActionBar ab = getActionBar();
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar, null);
        ab.setCustomView(v);
        btnLogin = findViewById(R.id.btnActionBar_Left);
        btnLogin.setText("Login");


        // Privacy Policy service
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        // This opens the privacy policy address in whichever app handles ACTION_VIEW for that URI.
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://vendor.example/privacy-policy.php");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });



        Button rightBtn = findViewById(R.id.btnActionBar_Right);
        rightBtn.setText("Cancel");

        TextView title = findViewById(R.id.tvActionBar_Title);
        title.setText("Destiny Mobile");

        // The filter removes every character that Character.isSpaceChar reports from typed or
        // pasted text. Returning null tells the framework to accept the input unchanged; any other
        // return value replaces the inserted range. Example: pasting "AB C" inserts "ABC".
        disallowSpaces = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder(end - start);
                boolean foundSpace = false;

                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isCharAllowed(c)) {
                        sb.append(c);
                    } else {
                        foundSpace = true;
                    }
                }

                if (!foundSpace) {
                    // All characters are allowed
                    return null;
                } else {
                    // Not all characters are allowed, return only the allowed ones
                    if (source instanceof Spanned) {
                        // When the source carries styling, the result is wrapped in a
                        // SpannableString so the spans are carried over as InputFilter expects.
                        SpannableString sp = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                        return sp;
                    } else {
                        return sb;
                    }
                }
            }

            // isSpaceChar covers Unicode space, line and paragraph separators, such as the
            // no-break space, but not tab or newline, so those pass through.
            private boolean isCharAllowed(char c) {
                if (Character.isSpaceChar(c)) {
                    return false;
                }
                return true;
            }
        };
        _username = this.findViewById(R.id.edt_user_name);
        // AllCaps runs first and then spaces are stripped. The login handler still upper-cases and
        // trims again when it reads the field.
        _username.setFilters(new InputFilter[]{new InputFilter.AllCaps(), disallowSpaces});


        // The password field gets no filters, so spaces are kept and sent exactly as typed.
        _password = this.findViewById(R.id.edt_passwork);


        _cid = this.findViewById(R.id.edt_company_id);
        // The company id keeps its typed case here; it is lower-cased with Locale.US only at
        // login.
        _cid.setFilters(new InputFilter[]{disallowSpaces});

        _mVersion = this.findViewById(R.id.tv_version_value);

        _mdeviceId = this.findViewById(R.id.tv_device_id);
        _mchkSavePass = findViewById(R.id.chk_savepass);

        // If any permission is missing, the request is sent and the device id is read later in
        // onRequestPermissionsResult. onCreate does not wait and goes on setting up the rest of
        // the screen.
        if (!PermissionHelper.hasPermissions(this, permissions())) {
            PermissionHelper.requestPermissions(this, permissions(), PERM_READ_PHONE_STATE);

        } else {
            f.logE(mContext, TAG, "Setting deviceId");
            // Retrieve device id
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // API 29 and up use ANDROID_ID. API 26 to 28 use getImei(0) for slot 0, and any
            // exception leaves _deviceId null. Older versions use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                _deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    _deviceId = tManager.getImei(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                _deviceId = tManager.getDeviceId();
            }
            // The id is stored through PrefManager and shown on screen. The login URL later reads
            // the _deviceId field directly.
            PrefManager pref = new PrefManager(this);
            pref.setDeviceID(_deviceId);

            _mdeviceId.setText(_deviceId);
        }

        // Without usable external media the method stops here, so the database, version label and
        // saved credentials are not set up for this creation.
        if (!f.isMediaAvailableAndAccessible()) {
            CustomToast.show(getApplicationContext(), "SD card not available", Toast.LENGTH_LONG);
            return;
        }

        DatabaseHandler.initDataBase(this);

        Globals.phoneModel = android.os.Build.MODEL;
        Globals.phoneDevice = android.os.Build.DEVICE;
        f.logE(mContext, TAG, "Setting phone model: " + Globals.phoneModel);
        f.logE(mContext, TAG, "Setting phone device: " + Globals.phoneDevice);

        // The version label joins versionName and versionCode. Example: "2.3" and 208 give
        // "2.3.208". executeAuthentication later sends this label, trimmed, as appVersion.
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            String build = String.valueOf(info.versionCode);
            String sdkBuildnr = Integer.toString(Globals.sdkVersion);
            f.logE(mContext, TAG, "Version: " + version + " / SDK: " + sdkBuildnr);
            Globals.appVersion = version;
            _mVersion.setText(
                    Globals.appVersion + "." + build
            );
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This runs before the form is filled from Globals.username, Globals.cid,
        // Globals.isRememberPass and Globals.password.
        SharedPreferenceLogin.loadConfig(LoginActivity.this);

        // While isDeletedLogError is false, all report logs are deleted. The flag is then set to
        // true and updateConfig is called after the change.
        if (LogReportProcess.isDeletedLogError == false) {
            LogReportProcess.deleteAllLog();
            LogReportProcess.isDeletedLogError = true;
            SharedPreferenceLogin.updateConfig(LoginActivity.this);
        }

        _username.setText(Globals.username);
        _cid.setText(Globals.cid);

        // The password is prefilled only when remember-password is on; otherwise the field is
        // cleared.
        _mchkSavePass.setChecked(Globals.isRememberPass);
        if (Globals.isRememberPass) {
            _password.setText(Globals.password);
        } else {
            _password.setText("");
        }

        // Focus goes to the first field the user still has to fill: the username if none is saved,
        // otherwise the password.
        if (Globals.username.isEmpty()) {
            _username.requestFocus();
        } else {
            _password.requestFocus();
        }
    }

    /**
     * This deletes the files directly inside DestinyLogs under the app's external files directory.
     * It does not descend into subdirectories and ignores each delete result. Any exception is
     * caught and logged, so startup carries on.
     */
    private void clearLogFiles() {
        f.logE(mContext, TAG, "clearLogFiles() Called");
        try {
            File file = new File(mContext.getExternalFilesDir(null) + File.separator + "DestinyLogs/");
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }
            }
        } catch (Exception mExep) {
            mExep.getMessage();
            f.logE(mContext, "EXCEPTION THROWN", mExep.getMessage());
        }
    }

    /**
     * Local checks run in order: a conflicting package, the network, media, then credential
     * format. The first failure stops the handler with a message. Only when all pass is the
     * gateway request queued, and the rest of the chain continues from its callback.
     */
    @Override
    public void btnActionBar_Left_Click(View v) {
        // If that package is installed, login is refused and the button is disabled for 4000 ms so
        // repeated taps do nothing. The Handler posts to the looper of the thread running this
        // click.
        if (appInstalledOrNot("com.gps.position")) {
            CustomToast.show(LoginActivity.this, "Please uninstall the Destiny Stellar application.", Toast.LENGTH_LONG);
            btnLogin.setEnabled(false);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnLogin.setEnabled(true);
                }
            }, 4000);
            return;
        }

        ConnectionDetector _cd = new ConnectionDetector(this);
        if (!_cd.isNetworkAvailable()) {
            String message = "Network was disconnected";
            Utils.showAlert("Message", message, this);
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before any dialog or toast appears.
        imm.hideSoftInputFromWindow(_username.getWindowToken(), 0);

        //Retrieve the data from the textboxes
        final String username = _username.getText().toString().toUpperCase(Locale.getDefault()).trim();
        final String password = _password.getText().toString();
        // The company id is lower-cased with Locale.US so the result does not depend on the device
        // language. The username uses the default locale, which can differ for letters such as the
        // dotted I.
        final String cid = _cid.getText().toString().toLowerCase(Locale.US);
        final boolean isRememberPass = _mchkSavePass.isChecked();

        //Check to see if media is available and accessible. The app cannot continue if we don't have R/W access to the SD card
        if (!f.isMediaAvailableAndAccessible()) {
            CustomToast.show(getApplicationContext(), "Media is unavailable", Toast.LENGTH_LONG);
            return;
        }

        //Use the auth class to validate the username, password and cid
        if (!_auth.checkAuthValidity(username, password, cid)) {
            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Invalid auth format", Toast.LENGTH_LONG);
            return;
        }

        //First step is to check the gateway
        f.logE(mContext, TAG, "Checking gateway");
        // A new dialog replaces the field for each request step. The callbacks dismiss whichever
        // dialog the field holds when they run.
        pDialog = new ProgressDialog(LoginActivity.this);
        pDialog.setMessage("Loading Gateway");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        // The dialog is not shown once the activity is finishing.
        if (!pDialog.isShowing() && !isFinishing())
            pDialog.show();

        // The username and company id are URL-encoded; Globals.os is appended as is. Example:
        // username "AB&C" becomes "AB%26C", so the ampersand cannot start a new parameter.
        String checkGateway = Globals.gatewayDomain + "?username=" + encoded(username);
        checkGateway += "&platform=" + Globals.os;
        checkGateway += "&cid=" + encoded(cid);

        StringRequest strReq = new StringRequest(Request.Method.GET, checkGateway, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                f.logE(mContext, "Gateway Response: ", response.toString());

                // isDestroyed() exists only from API 17, so older versions check isFinishing()
                // instead. Either way the callback stops if the screen is gone, and no dialog or
                // next step is touched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed()) return;
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                } else {
                    if (isFinishing()) return;
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                }

                try {
                    // serverHost, serverPort and httpHost are all required. A missing key throws
                    // JSONException and lands in the catch below, which shows the parse message.
                    JSONObject jObj = new JSONObject(response);
                    String serverHost = jObj.getString("serverHost");
                    String serverPort = jObj.getString("serverPort");
                    String httpHost = jObj.getString("httpHost");

                    // A false result clears Globals.domain, shows a toast and ends the chain
                    // before authentication.
                    if (!_auth.setGateway(serverHost, serverPort, httpHost)) {
                        CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Gateway interrogation failed.", Toast.LENGTH_LONG);
                        Globals.domain = "";
                        return;
                    }
                    // The login request is sent only after the gateway has been parsed and
                    // accepted.
                    executeAuthentication(username, password, cid, isRememberPass);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast.show(LoginActivity.this, Functions.getLineNumber() + "Error occurred: " + e.getMessage(), Toast.LENGTH_LONG);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) return;

                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + e.getMessage(), Toast.LENGTH_LONG);
                        }
                    } else {
                        if (isFinishing()) return;

                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + e.getMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The Volley message is shown once before the lifecycle check, and again with a
                // "Gateway Error" prefix if the dialog was still showing.
                try {
                    f.logE(mContext, "Gateway Error: ", volleyError.getMessage());
                    CustomToast.show(LoginActivity.this, Functions.getLineNumber() + volleyError.getMessage(), Toast.LENGTH_LONG);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();

                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Gateway Error: " + volleyError.getMessage(), Toast.LENGTH_LONG);
                        }
                    } else {
                        if (isFinishing()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Gateway Error: " + volleyError.getMessage(), Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();

                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Gateway Error: " + e.getMessage(), Toast.LENGTH_LONG);
                        }
                    } else {
                        if (isFinishing()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();

                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Gateway Error: " + e.getMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_check_gateway");
    }

    /**
     * Authenticate user against web service
     *
     * @param username The username of the user
     * @param password The password of the user
     * @param cid      The company id of the user
     */
    public void executeAuthentication(final String username, final String password, final String cid, final boolean isRememberPass) {
        // This sends the login POST, with device details in the URL and credentials in the body.
        // On success "1" with a non-empty token, it stores the credentials and token through
        // _auth, saves the config and starts executeLoader. On any other answer it shows the
        // server's details text or a toast.
        f.logE(mContext, TAG, "Checking authentication");
        PrefManager pref = new PrefManager(getApplicationContext());
        f.logE(mContext, "FCM ID", pref.getFCMId());

        // Example: manufacturer "Acme" and model "X1" give "Acme X1", which is encoded below to
        // "Acme+X1".
        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // dataType is "wifi" when the Wi-Fi network reports connected and "non-wifi" otherwise. It
        // is "notConnected" only when no ConnectivityManager is returned.
        String dataType = "";
        if (connectivityManager != null) {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI);
            dataType = (wifiInfo.isConnected()) ? "wifi" : "non-wifi";
        } else {
            dataType = "notConnected";
        }
        pDialog = new ProgressDialog(LoginActivity.this);
        pDialog.setMessage("Executing Authentication");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing() && !isFinishing())
            pDialog.show();

        // username, password and cid travel in the form body (getParams below), not in the URL
        String authenticate = Globals.servPrefix + "login.php?";
        // The URL begins "login.php?&os=". After that, each value is appended unencoded except
        // deviceModel.
        authenticate += "&os=" + Globals.os;
        authenticate += "&deviceId=" + _deviceId;
        authenticate += "&gcmId=" + pref.getFCMId();
        authenticate += "&appVersion=" + _mVersion.getText().toString().trim();
        authenticate += "&sdkVersion=" + Globals.sdkVersion;
        authenticate += "&build=" + Globals.build;
        authenticate += "&deviceModel=" + encoded(deviceModel);
        authenticate += "&dataType=" + dataType;

        // The URL holds no password, so it goes to the log as it is
        f.logE(mContext, TAG+"Login URL", authenticate);

        // URLEncoder has already turned deviceModel's spaces into '+', so this replacement only
        // affects spaces in the other, unencoded values.
        authenticate = authenticate.replace(" ", "%20");

        f.logE(mContext, TAG+" AFTER URL", authenticate);

        StringRequest strReq = new StringRequest(Request.Method.POST, authenticate, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                f.logE(mContext, "Authentication Response: ", response.toString());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed()) return;
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                } else {
                    if (isFinishing()) return;
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                }

                try {
                    // An empty body counts as a failed login and only shows a toast. Otherwise
                    // both success and details are required keys, and a missing one goes to the
                    // JSONException handler.
                    if (!response.isEmpty()) {
                        JSONObject jObj = new JSONObject(response);
                        f.logE(mContext, TAG, jObj.toString());
                        String success = jObj.getString("success");
                        String details = jObj.getString("details");

                        // success is compared as the string "1". Any other value, including
                        // "true", counts as a rejection.
                        if (success.equals("1")) {
                            // A success without a token key, or with an empty token, stops before
                            // anything is stored or the loader is called.
                            if (!jObj.has("token")) {
                                CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Authentication token missing.", Toast.LENGTH_LONG);
                                return;
                            }
                            String token = jObj.getString("token");
                            if (token.isEmpty()) {
                                CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Authentication token blank.", Toast.LENGTH_LONG);
                                return;
                            }
                            //Get the rest of information. If we get here, it is assumed the other data exists.
                             _auth.setAuthGlobals(username, password,
                                    cid, token, isRememberPass);

                            // Save these credentials in shared preference
                            SharedPreferenceLogin.updateConfig(LoginActivity.this);

                            executeLoader(username, password, cid);
                        } else {
                            // On rejection Globals.domain is cleared and the server's details text
                            // is shown in a non-cancelable dialog, but only while the activity is
                            // not finishing.
                            Globals.domain = "";
                            if (!isFinishing()) {
                                try {
                                    AlertDialog alert = new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("Error").setMessage(details).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }).create();
                                    alert.show();
                                } catch (Exception error) {
                                    error.printStackTrace();
                                }
                            }
                        }
                    } else {
                        CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Login is failed. Please try again.", Toast.LENGTH_LONG);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Authentication Error: " + e.getMessage(), Toast.LENGTH_LONG);
                        }
                    } else {
                        if (isFinishing()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Authentication Error: " + e.getMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    f.logE(mContext, "Authentication Error: ", volleyError.getMessage());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();

                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Authentication Error: " + volleyError.getMessage(), Toast.LENGTH_LONG);
                        }
                    } else {
                        if (isFinishing()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();

                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Authentication Error: " + volleyError.getMessage(), Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();

                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Authentication Error: " + e.getMessage(), Toast.LENGTH_LONG);
                        }
                    } else {
                        if (isFinishing()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();

                            CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Authentication Error: " + e.getMessage(), Toast.LENGTH_LONG);
                        }
                    }
                    e.printStackTrace();
                }
            }
        }) {
            // Volley form-encodes these values as the POST body. They are the values captured when
            // executeAuthentication was called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("cid", cid);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_authentication");
    }


    /**
     * This fetches the session configuration, sending the login token as a cookie. It copies
     * required and optional values from the reply into Globals, keeps the whole reply and then
     * calls executePostLogin. Its username, password and cid arguments are not read; the body is
     * built from Globals instead.
     */
    public void executeLoader(String username, String password, String cid) {
        f.logE(mContext, TAG, "Executing loader");
        pDialog = new ProgressDialog(LoginActivity.this);
        pDialog.setMessage("Executing Loader");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing() && !isFinishing())
            pDialog.show();

        // username, password and cid travel in the form body (getParams below), not in the URL
        String loader = "https://" + Globals.domain;
        loader += "/serv/mobile/loader.php";

        StringRequest strReq = new StringRequest(Request.Method.POST, loader, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed()) return;
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                } else {
                    if (isFinishing()) return;
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                }
                try {
                    // The database password is masked here as it is below
                    f.logE(mContext, TAG+" LOADER RESPONSE", (response+"").replaceAll("(\"firebaseDbPassForMobile\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)+", "$1***"));
                    JSONObject jObj = new JSONObject(response);
                    // Each optional key sits in its own try. A missing key is logged and leaves
                    // the previous Globals value in place, while the remaining keys still load.
                    try {
                        f.logE(mContext, TAG+"firebaseDatabaseUrl", jObj.getString("firebaseDatabaseUrl") + "");
                        Globals.firebaseDatabaseUrl = jObj.getString("firebaseDatabaseUrl");
                    }
                    catch (Exception e) {
                        f.logE(mContext, TAG, "firebaseDatabaseUrl Value not found");
                        e.printStackTrace();
                    }

                    try {
                        f.logE(mContext, TAG+"firebaseDatabase", jObj.getString("firebaseDatabase") + "");
                        Globals.firebaseDatabase = jObj.getString("firebaseDatabase");
                    }
                    catch (Exception e) {
                        f.logE(mContext, TAG, "firebaseDatabase Value not found");
                        e.printStackTrace();
                    }

                    try {
                        f.logE(mContext, TAG+"firebaseDbUserForMobile", jObj.getString("firebaseDbUserForMobile") + "");
                        Globals.firebaseEmail = jObj.getString("firebaseDbUserForMobile");
                    }
                    catch (Exception e) {
                        f.logE(mContext, TAG, "firebaseDbUserForMobile Value not found");
                        e.printStackTrace();
                    }

                    try {
                        // The password itself is not written to the log
                        f.logE(mContext, TAG+"firebaseDbPassForMobile", jObj.getString("firebaseDbPassForMobile").isEmpty() ? "" : "***");
                        Globals.firebasePassword = jObj.getString("firebaseDbPassForMobile");
                    }
                    catch (Exception e) {
                        f.logE(mContext, TAG, "firebaseDbPassForMobile Value not found");
                        e.printStackTrace();
                    }

                    // companyinfo with its name and phone, and mobileFeatures below, are required.
                    // A missing one throws, skips executePostLogin and ends in the LOADER ERROR
                    // handler.
                    JSONObject companyInfo = jObj.getJSONObject("companyinfo");
                    f.logE(mContext, TAG, companyInfo+"");
                    String companyName = companyInfo.getString("name"),
                            companyPhone = companyInfo.getString("phone");

                    // The company-info flags are stored as the strings the server sends, not
                    // converted to booleans.
                    try {
                        Globals.isTwilioActiveOfficerToOfficer = companyInfo.getString("isTwilioActiveOfficerToOfficer");
                        f.logE(mContext, TAG, companyInfo.getString("isTwilioActiveOfficerToOfficer")+"");
                    }catch (Exception e) {
                        f.logE(mContext, TAG, "isTwilioActiveOfficerToOfficer Value not found");
                        e.printStackTrace();
                    }

                    try {
                        Globals.allowUploadAttachmentsFromGallery = companyInfo.getString("allowUploadAttachmentsFromGallery");
                        f.logE(mContext, TAG, "allowUploadAttachmentsFromGallery: "+companyInfo.getString("allowUploadAttachmentsFromGallery")+"");
                    }catch (Exception e) {
                        f.logE(mContext, TAG, "allowUploadAttachmentsFromGallery Value not found");
                        e.printStackTrace();
                    }

                    // FOR NODE CHAT DOMAIN
                    try {
                        Globals.nodeDomain = jObj.getString("nodeDomain");
                    }catch (Exception e) {
                        f.logE(mContext, TAG, "nodeDomain Value not found");
                        e.printStackTrace();
                    }

                    try {
                        Globals.timeZone = companyInfo.getString("timeZone");
                    }catch (Exception e) {
                        f.logE(mContext, TAG, "timeZone Value not found");
                        e.printStackTrace();
                    }

                    Globals.companyName = companyName;
                    Globals.companyPhone = companyPhone;
                    f.logE(mContext, TAG, "COMPANY NAME/PHONE: " + companyName + " - " + companyPhone);
                    JSONArray mobileFeatures = jObj.getJSONArray("mobileFeatures");
                    List<String> listMobileFeatures = new ArrayList<String>();
                    // Every entry is copied as a string, so an empty array gives an empty list
                    // rather than null.
                    for (int i = 0; i < mobileFeatures.length(); i++) {
                        listMobileFeatures.add(mobileFeatures.getString(i));
                    }
                    Globals.mobileFeatures = listMobileFeatures;
                    // The reply is kept in full, including the keys not copied into separate
                    // fields.
                    Globals.loaderJsonObject = jObj;
                    f.logE(mContext, TAG, "Successfully logged in as " + Globals.username + "/" + Globals.cid);

                    // executePostLogin is reached only when every required key has parsed.
                    executePostLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        CustomToast.show(LoginActivity.this, Functions.getLineNumber() + "LOADER ERROR: " + e.getMessage(), Toast.LENGTH_LONG);
                        f.logE(mContext, TAG, "LOADER ERROR: " + e.getMessage());
                    } else {
                        if (isFinishing()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            CustomToast.show(LoginActivity.this, Functions.getLineNumber() + "LOADER ERROR: " + e.getMessage(), Toast.LENGTH_LONG);
                            f.logE(mContext, TAG, "LOADER ERROR: " + e.getMessage());
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            /**
             * Callback method that an error has been occurred with the
             * provided error code and optional user-readable message.
             */
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure is logged and shown as a toast, and the dialog is dismissed
                // if the screen still exists. The chain ends here without login flags being set.
                try {
                    f.logE(mContext, "Authentication Error: ", volleyError.getMessage());
                    CustomToast.show(LoginActivity.this, Functions.getLineNumber() + volleyError.getMessage(), Toast.LENGTH_LONG);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    } else {
                        if (isFinishing()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    } else {
                        if (isFinishing()) return;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                }
            }
        }
        ) {
            // Volley reads these values when it builds the body, so they reflect Globals at send
            // time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", Globals.username);
                params.put("password", Globals.password);
                params.put("cid", Globals.cid);
                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                f.logE(mContext, TAG, "getHeaders()");
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "defaultToken=" + Globals.token);

                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_loader");
    }

    /**
     * Cancel stops location updates if a tracker instance exists, clears the gateway domain and
     * closes the screen.
     */
    @Override
    public void btnActionBar_Right_Click(View v) {
        if (GPSTracker.instance != null) {
            GPSTracker.instance.destroyLocation();
        }
        Globals.domain = "";
        finish();
    }

    /**
     * The chat identifiers use the part of Globals.domain before its first dot, so the domain must
     * contain a dot or substring throws. Example: username "JDOE", domain "acme.example.com" and
     * cid "42" give pubnubUUID "JDOE-acme-42" and a channel name of chatEnginePrefix followed by
     * "acme-42".
     */
    public void executePostLogin() {

        Globals.pubnubUUID = Globals.username + "-" + Globals.domain.substring(0, Globals.domain.indexOf('.')) + "-" + Globals.cid;
        Globals.groupChannelName = Globals.chatEnginePrefix + Globals.domain.substring(0, Globals.domain.indexOf('.')) + "-" + Globals.cid;

        // The user is marked logged in and the group notification count and visibility are reset
        // before the next screen opens.
        PrefManager pref = new PrefManager(getApplicationContext());
        pref.setLoggedIn(true);
        pref.setGroupNotificationCount(0);

        pref.setShowGroupNotifications(true);

        // If the screen is already gone, the web view is not started, although the login flags
        // above have already been saved.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) return;
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        } else {
            if (isFinishing()) return;
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        }

        // Request code 2 is the code onActivityResult checks for.
        Intent webViewIntent = new Intent(LoginActivity.this, WebviewActivity.class);
        startActivityForResult(webViewIntent,2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the web view, whatever the resultCode, refills or clears the password
        // according to Globals.isRememberPass.
        if(requestCode == 2) {
            if (Globals.isRememberPass) {
                _password.setText(Globals.password);
            } else {
                _password.setText("");
            }
        }
    }

    /**
     * This shows details in a non-cancelable dialog whose only button opens the app's store
     * listing. If starting that activity throws, the exception is caught and a toast is shown
     * instead.
     */
    public void ShowDialogErrorLogin(String details){

        AlertDialog alert = new AlertDialog.Builder(LoginActivity.this)
                .setTitle("Error").setMessage(details)
                .setCancelable(false)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalnenex.app&hl=en"));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Invalid link to Google Play", Toast.LENGTH_LONG);
                                }
                            }
                        }).create();
        alert.show();

    }

    /**
     * The static isFirstTime is reset so the next creation can show the installed-package dialog
     * again, and any dialog still showing is dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        isFirstTime = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // isDestroyed() is already true here, so it is not asked
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        } else {
            if (isFinishing()) return;
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        }
    }


    /**
     * This returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException. Any other exception propagates to the caller.
     */
    @SuppressLint("CheckResult")
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed=false;
        }
        return app_installed ;
    }


    /**
     * Only request code 1 is handled. If any requested permission is denied, the screen closes
     * with a message. If all are granted, the device id is read as in onCreate. An empty result
     * array, as for a cancelled request, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        String permissionsDenied = "";
        switch (requestCode) {
            case PERM_READ_PHONE_STATE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // Permission Denied
                            permissionsDenied += "\n" + permissions[i];
                        }
                    }
                    // Example: on API 33 with notifications allowed but phone state denied, the
                    // list holds one permission name and the activity finishes.
                    if (permissionsDenied.length() > 0) {
                        CustomToast.show(this, "Destiny Mobile cannot run without the required permissions.", Toast.LENGTH_LONG);
                        finish();
                    }
                    else {
                        try {
                            f.logE(mContext, TAG, "Setting deviceId");
                            // Phone state is checked again even though every result was granted,
                            // and the device id is read only while it is held. Any exception is
                            // caught, leaving _deviceId as it was.
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    _deviceId = Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    try {
                                        _deviceId = tManager.getImei(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    _deviceId = tManager.getDeviceId();
                                }
                                PrefManager pref = new PrefManager(this);
                                pref.setDeviceID(_deviceId);

                                _mdeviceId.setText(_deviceId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    break;
                }
            }
        }
    }

    /** A value for a URL's query, encoded as URLEncoder does in UTF-8. */
    private static String encoded(String value) {
        try {
            // Example: "a b&c" becomes "a+b%26c"; spaces become '+', not %20.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8
            throw new IllegalStateException(e);
        }
    }

    /**
     * On API 33 (TIRAMISU) and up, POST_NOTIFICATIONS is added. onCreate uses the same array for
     * both the check and the request.
     */
    public static  String[] permissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return NOTIFICATION_AND_READ_PHONE_PERMISSIONS;
        } else return PERMISSIONS;
    }
}
