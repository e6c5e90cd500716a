/*
 * Hosts the company's web app in a WebView, signed in through a token cookie, with native jobs
 * wired around it. onCreate loads the page, exposes two JavaScript bridges and runs the loader. It
 * also registers one receiver for all EVENTS, binds SocketService, and starts and binds GPSService
 * once location permission is there. Broadcasts, notification taps and push types all go to
 * onEvent. onEvent shows a DialogFragment on the activity in front, opens a native screen, or
 * hands the event to the page through sendToPage. Globals supplies the domain, credentials and
 * loader values throughout, and logout and onDestroy undo the services and receiver.
 */
package com.dalnenex.app.main;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dalnenex.app.R;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.classes.LoaderBackground;
import com.dalnenex.app.classes.MobileFeatureOption;
import com.dalnenex.app.classes.MobileFeatureOptionService;
import com.dalnenex.app.classes.WebviewPrintClass;
import com.dalnenex.app.dialogs.NFCDialog;
import com.dalnenex.app.dialogs.NewRouteDialog;
import com.dalnenex.app.dialogs.NewSearchDialog;
import com.dalnenex.app.dialogs.PassdownDialog;
import com.dalnenex.app.dialogs.StatusChangeDialog;
import com.dalnenex.app.dialogs.VideoCallDialog;
import com.dalnenex.app.location.GPSTracker;
import com.dalnenex.app.location.LocationHandle;
import com.dalnenex.app.print.PrintActivity;
import com.dalnenex.app.print.PrintNewActivity;
import com.dalnenex.app.services.GPSService;
import com.dalnenex.app.socketio.SocketService;
import com.dalnenex.app.utility.CustomToast;
import com.dalnenex.app.utility.PermissionHelper;
import com.dalnenex.app.utility.PrefManager;
import com.dalnenex.app.utility.StringRequest;
import com.dalnenex.app.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The main screen: the web app of the signed-in company, with the native jobs around it. */
public class WebviewActivity extends BaseActivity implements LocationHandle {
    private static final String TAG = "WebviewActivity";
    private final Functions f = new Functions();
    /**
     * The view is set in onCreate. sendToPage and the OPEN_SEARCH event both drive it.
     */
    WebView webView;
    /** The feature menu's entries, by menu index; the loader's mobileFeatures says which are shown. */
    private static final List<MobileFeatureOption> FEATURES = Arrays.asList(
            new MobileFeatureOption("guardtour", 1, R.drawable.ic_menu_guardtour, "Guard Tour"),
            new MobileFeatureOption("nfc", 2, R.drawable.ic_menu_nfc, "NFC Scan"),
            new MobileFeatureOption("flashlight", 3, R.drawable.ic_menu_flashlight, "Flashlight"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ActionBar ab = getActionBar();
        // The custom bar reuses the shared actionbar layout. Its left button is relabelled Logout,
        // and its handler here is btnActionBar_Left_Click.
        ab.setCustomView(View.inflate(this, R.layout.actionbar, null));
        ((Button) findViewById(R.id.btnActionBar_Left)).setText("Logout");
        findViewById(R.id.btnActionBar_Right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvActionBar_Title)).setText(Globals.companyName);

        String url = "https://" + Globals.domain + "/";
        // The cookie is set before loadUrl, so the first page request already carries the token.
        CookieManager.getInstance().setCookie(url, "defaultToken=" + Globals.token);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // The bridges appear in the page as window.Printer and window.Officer. Their
        // @JavascriptInterface methods run on a WebView background thread, not the UI thread.
        webView.addJavascriptInterface(new PrintBridge(), "Printer");
        webView.addJavascriptInterface(new OfficerBridge(), "Officer");
        webView.loadUrl(url);

        // The loader works from the answer kept in Globals.loaderJsonObject.
        LoaderBackground loader = new LoaderBackground(this);
        loader.setJsonObject(Globals.loaderJsonObject);
        loader.execute();
        f.logE(this, TAG, "Main screen open for " + Globals.username);

        IntentFilter events = new IntentFilter();
        for (String event : EVENTS) {
            events.addAction(event);
        }
        // A single receiver covers every action in EVENTS and passes each one on to onEvent.
        registerReceiver(eventReceiver, events);
        // A notification carried by the launching intent is handled now. Notifications that arrive
        // later come through onNewIntent.
        onNotification(getIntent());
        Intent socket = new Intent(this, SocketService.class);
        // The socket service is both started and bound, so it keeps running after onDestroy
        // unbinds, until it is stopped.
        startService(socket);
        bindService(socket, socketConnection, BIND_AUTO_CREATE);
        // Location starts now if the permission is already granted. Otherwise it starts from
        // onRequestPermissionsResult after the user agrees.
        if (PermissionHelper.hasPermissions(this, LOCATION)) startLocation();
        else PermissionHelper.requestPermissions(this, LOCATION, PERM_LOCATION);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MobileFeatureOptionService service = new MobileFeatureOptionService(FEATURES);
        // The menu order follows Globals.mobileFeatures. Each item's id and order are its
        // menuIndex, for example 2 for "nfc", and unknown keys add nothing.
        for (String key : Globals.mobileFeatures) {
            MobileFeatureOption option = service.findByKey(key);
            if (option != null) {
                menu.add(Menu.NONE, option.getMenuIndex(), option.getMenuIndex(), option.getMenuName())
                        .setIcon(option.getMenuIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String key = "";
        // This maps the item id back to a feature key. With no match the key stays "" and falls to
        // the default case.
        for (MobileFeatureOption option : FEATURES) {
            if (option.getMenuIndex() == item.getItemId()) key = option.getMobileFeatureKey();
        }
        switch (key) {
            case "guardtour":
                new ShowMenu().showActivity(0, this);
                return true;
            case "nfc":
                new NFCDialog().show(getFragmentManager(), "nfc");
                return true;
            case "flashlight":
                FlashLightManagerNew.toggleFlash(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Uploads an NFC tag's text as the guard tour uploads a code (insertQR.php, scan type NFC); shows the outcome. */
    public void uploadNFCScan(String text) {
        // The credentials go in the form body (getParams below), not in the URL
        String url = "https://" + Globals.domain + "/hybrid/insertQR.php?scanType=type_NFC";
        try {
            // The text is URL-encoded, so "A B" is sent as "A+B". If encoding fails, only the qr
            // parameter is left out.
            url += "&qr=" + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            f.logE(this, TAG, e.getMessage());
        }
        // With no fix yet this appends "&lat=&lon=".
        url += "&lat=" + (Globals.currentLocation == null ? "" : Globals.currentLocation.getLatitude())
                + "&lon=" + (Globals.currentLocation == null ? "" : Globals.currentLocation.getLongitude());
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST, url, response -> {
            // An answer that arrives after the screen is gone is dropped, so no dialog is built on
            // a destroyed activity.
            if (isDestroyed()) return;
            try {
                JSONObject json = new JSONObject(response);
                // "error" is read before "success". When neither is "1" nothing is shown. A
                // missing key throws JSONException and ends in the toast below.
                if (json.getString("error").equals("1")) {
                    new AlertDialog.Builder(this).setTitle("Message").setPositiveButton("OK", null)
                            .setMessage("Unable to upload scan to server. Please check your network connection.").show();
                } else if (json.getString("success").equals("1")) {
                    CustomToast.show(this, "Scan successfully uploaded to server", Toast.LENGTH_LONG);
                }
            } catch (JSONException e) {
                CustomToast.show(this, Functions.getLineNumber() + "JSON ERROR: " + e.getMessage(), Toast.LENGTH_LONG);
            }
        }, error -> CustomToast.show(this, "Unable to upload scan to server: " + error, Toast.LENGTH_LONG)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", Globals.username);
                params.put("password", Globals.password);
                params.put("cid", Globals.cid);
                return params;
            }
        }, "req_upload_nfc");
    }

    @Override
    public void btnActionBar_Left_Click(View v) {
        // The Logout button in the action bar signs out through logout.
        logout();
    }

    /** Signs out: later push messages are ignored, and LoginActivity takes over again. */
    void logout() {
        // Each service is stopped only if its binding has connected, since the fields are null
        // until then.
        new PrefManager(this).setLoggedIn(false);
        if (socketService != null) socketService.disconnectSocketIO();
        if (gpsService != null) gpsService.stopLocationService();
        // finish leads to onDestroy, which unregisters the receiver and unbinds the services.
        finish();
    }

    /** Hands an event to the web page: evaluates name(extras as a JSON object) in the WebView. */
    public void sendToPage(String name, Bundle extras) {
        // For example, name "SHOW_DISPATCH" with extras id="7" evaluates
        // SHOW_DISPATCH({"id":"7"}). Null extras give name({}).
        JSONObject json = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    // A value JSON doesn't know, such as a chat message, goes as its text
                    Object value = JSONObject.wrap(extras.get(key));
                    // JSONObject.wrap returns null for a type it cannot convert, and then the
                    // value's toString text is sent instead.
                    json.put(key, value != null ? value : String.valueOf(extras.get(key)));
                } catch (JSONException e) {
                    f.logE(this, TAG, e.getMessage());
                }
            }
        }
        // The name is inserted as is, so it must be a function defined on the page. An undefined
        // name throws only inside the page's script.
        webView.evaluateJavascript(name + "(" + json + ")", null);
    }

    /**
     * The page's printing (window.Printer): a parking citation or a warning, with the arguments of
     * WebviewPrintClass, goes to the printer kind saved by SelectPrinterActivity.
     */
    public class PrintBridge {
        @JavascriptInterface
        public void printParking(String officer, String citationId, String otherId, String violations,
                                 String make, String model, String plate, String color, String state,
                                 String expiration, String property,
                                 String vehicleStatus, String towCompany, String towPhone, String cleared, String agency,
                                 String location, String violationDate) {
            // When printerKind returns null, the printer picker has been opened and nothing prints
            // this time.
            String kind = printerKind();
            if ("ZEBRA".equalsIgnoreCase(kind)) {
                // Zebra printing gets the whole citation packed by WebviewPrintClass into the
                // single ITEMSELECT extra.
                startActivity(new Intent(WebviewActivity.this, PrintActivity.class).putExtra(ShowMenu.ITEMSELECT,
                        new WebviewPrintClass().setParkingPrintParams(officer, citationId, otherId, violations, make, model,
                                plate, color, state, expiration, property, vehicleStatus, towCompany, towPhone, cleared,
                                agency, location, violationDate)));
            } else if (kind != null) {
                // Other printers get one extra per field under PrintNewActivity's names, for
                // example property to printAccount, location to printNotes and cleared to
                // printTowOp.
                startActivity(new Intent(WebviewActivity.this, PrintNewActivity.class).putExtra("printType", "violation")
                        .putExtra("printOfficer", officer).putExtra("printInternalId", citationId)
                        .putExtra("printOtherId", otherId).putExtra("printViolations", violations)
                        .putExtra("printMake", make).putExtra("printModel", model).putExtra("printPlate", plate)
                        .putExtra("printColor", color).putExtra("printState", state).putExtra("printExpire", expiration)
                        .putExtra("printAccount", property).putExtra("printDisposition", vehicleStatus)
                        .putExtra("printTowName", towCompany).putExtra("printTowPhone", towPhone)
                        .putExtra("printTowOp", cleared).putExtra("printTowAgency", agency)
                        .putExtra("printNotes", location).putExtra("printVioDateTime", violationDate));
            }
        }

        @JavascriptInterface
        public void printWarning(String officer, String citationId, String violation, String otherId,
                                 String location, String firstName, String lastName, String middleName, String id, String licenseState,
                                 String dob, String address, String address2, String city, String state, String zip, String property,
                                 String dateTime, String residentOf, String guestOf, String warnedOfArrest, String payFineTo, String fineAmount) {
            String kind = printerKind();
            if ("ZEBRA".equalsIgnoreCase(kind)) {
                // Zebra printing gets the warning packed into ITEMSELECT, as for parking.
                startActivity(new Intent(WebviewActivity.this, PrintActivity.class).putExtra(ShowMenu.ITEMSELECT,
                        new WebviewPrintClass().setWarningPrintParams(officer, citationId, violation, otherId, location,
                                firstName, lastName, middleName, id, licenseState, dob, address, address2, city, state, zip,
                                property, dateTime, residentOf, guestOf, warnedOfArrest, payFineTo, fineAmount)));
            } else if (kind != null) {
                // Each warning field goes out as its own extra, for example warnedOfArrest to
                // printIsNoReturn and id to licenseID.
                startActivity(new Intent(WebviewActivity.this, PrintNewActivity.class).putExtra("printType", "warning")
                        .putExtra("printOfficer", officer).putExtra("printInternalId", citationId)
                        .putExtra("codeViolations", violation).putExtra("printOtherId", otherId)
                        .putExtra("printNotes", location).putExtra("firstName", firstName).putExtra("lastName", lastName)
                        .putExtra("middleName", middleName).putExtra("licenseID", id).putExtra("stateLicenseID", licenseState)
                        .putExtra("printDob", dob).putExtra("printAddress", address).putExtra("printAddress2", address2)
                        .putExtra("printCity", city).putExtra("printState", state).putExtra("printZIP", zip)
                        .putExtra("printAccount", property).putExtra("printReportDate", dateTime)
                        .putExtra("printIsResident", residentOf).putExtra("printGuestOf", guestOf)
                        .putExtra("printIsNoReturn", warnedOfArrest).putExtra("printFinePayee", payFineTo)
                        .putExtra("printFineAmount", fineAmount));
            }
        }

        /** The saved printer kind; with none saved, opens SelectPrinterActivity and returns null. */
        private String printerKind() {
            String kind = new PrefManager(WebviewActivity.this).getSelectedPrinter();
            // The saved kind is compared case-insensitively, so "zebra" is accepted as well as
            // "ZEBRA".
            if (kind.equalsIgnoreCase("ZEBRA") || kind.equalsIgnoreCase("NON_ZEBRA")) return kind;
            startActivity(new Intent(WebviewActivity.this, SelectPrinterActivity.class));
            return null;
        }
    }

    /**
     * The page's calls of the officer's jobs (window.Officer): a video call to another officer, a
     * chat message, and the checkpoint tasks after their signature step.
     */
    public class OfficerBridge {
        /** Gets a token for a new room and opens the call screen; only when the company allows officer calls. */
        @JavascriptInterface
        public void callOfficer(String userName) {
            // The flag comes from the loader as a string, and only the exact text "1" enables
            // calls.
            if (!"1".equals(Globals.isTwilioActiveOfficerToOfficer)) return;
            // The room name is the company id plus a random UUID, which gives each call its own
            // room.
            String room = Globals.cid + "-" + UUID.randomUUID();
            String url = "https://" + Globals.domain + "/serv/mobile/twillioVideoCall.php";
            AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST, url, response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    // On success the answer's message is the call token. On failure the message is
                    // shown as the reason.
                    if (json.getInt("success") == 1) {
                        startActivity(new Intent(WebviewActivity.this, VideoCallNativeActivity.class)
                                .putExtra("calledUserName", userName).putExtra("roomname", room)
                                .putExtra("token", json.getString("message")).putExtra("callerUserId", Globals.username));
                    } else {
                        Utils.showAlert("Video Call", json.getString("message"), WebviewActivity.this);
                    }
                } catch (JSONException e) {
                    CustomToast.show(WebviewActivity.this, Functions.getLineNumber() + "JSON ERROR: " + e.getMessage(), Toast.LENGTH_LONG);
                }
            }, error -> CustomToast.show(WebviewActivity.this, "Unable to start the video call: " + error, Toast.LENGTH_LONG)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("username", Globals.username);
                    params.put("password", Globals.password);
                    params.put("cid", Globals.cid);
                    params.put("videoroomname", room);
                    return params;
                }
            }, "req_video_call");
        }

        @JavascriptInterface
        public void sendChatMessage(String message, boolean isGroupChat, String receiver) {
            // The message is stamped with the current time in milliseconds. Nothing is sent before
            // the socket service has connected.
            if (socketService != null) socketService.sendMessage(message, isGroupChat, System.currentTimeMillis(), receiver);
        }

        /** Reopens the checkpoint tasks (OPEN_SIGNATURE_JS's json and num) after the signature step num. */
        @JavascriptInterface
        public void continueTasks(String json, int num) {
            // setPackage limits this implicit intent to this app's own components, so no other app
            // can take the credentials.
            startActivity(new Intent("com.dalnenex.rodan.RUN-NEW").setPackage(getPackageName()).putExtra("json", json)
                    .putExtra("username", Globals.username).putExtra("password", Globals.password)
                    .putExtra("cid", Globals.cid).putExtra("hostname", Globals.domain).putExtra("num", num));
        }
    }

    /**
     * The broadcasts this screen takes while it lives: the push messages', the prompts' answers, the
     * checkpoint tasks' signature step, the socket's and GPSService's.
     */
    private static final String[] EVENTS = {"SHOW_DISPATCH", "SHOW_ROUTE", "SEARCH_COMPLETED", "SHOW_PASSDOWN",
            "ANNOTATION", "OFFICERVIDEOCALL", "STATUSREQUEST", "FORCE_LOGOUT", "OPEN_ROUTE", "OPEN_SEARCH",
            "OPEN_PASSDOWN", "OPEN_STATUS_REQUEST", "OPEN_VIDEO_CALL", "OPEN_SIGNATURE_JS",
            SocketService.ACTION_ONLINE_USERS, SocketService.ACTION_USER_JOINED, SocketService.ACTION_USER_LEFT,
            SocketService.ACTION_MESSAGE, SocketService.ACTION_NEW_MESSAGE, SocketService.ACTION_RUN_SHEET_JOB,
            "LOCATION_UPDATE"};

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is routed by its action name, together with its extras.
            onEvent(intent.getAction(), intent.getExtras());
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent, not the launching one.
        setIntent(intent);
        onNotification(intent);
    }

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * This request code is checked in onRequestPermissionsResult, so other permission answers do
     * not start location.
     */
    private static final int PERM_LOCATION = 5;
    SocketService socketService;
    GPSService gpsService;

    /** Connects the chat with the loader's node domain, then asks who is online. */
    private final ServiceConnection socketConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((SocketService.Binder) service).getService();
            try {
                // The node domain comes from the loader's answer. A failure here is only logged
                // and leaves the chat unconnected.
                socketService.connectSocketIO(Globals.nodeDomain);
                // Sent once the socket has connected
                socketService.getOnlineUsers();
            } catch (Exception e) {
                f.logE(WebviewActivity.this, TAG, "Chat: " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            socketService = null;
        }
    };

    private final ServiceConnection gpsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service reference is kept so logout can stop position posting.
            gpsService = ((GPSService.Binder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gpsService = null;
        }
    };

    /** Starts the position posting of GPSService and asks GPSTracker for a fix. */
    private void startLocation() {
        Intent gps = new Intent(this, GPSService.class);
        // From API 26 on, a service started from the app must be started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(gps);
        else startService(gps);
        bindService(gps, gpsConnection, BIND_AUTO_CREATE);
        // GPSTracker answers through locationSuccess, because this activity is passed as the
        // LocationHandle.
        GPSTracker.getInstance(this, this).requestLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The location code runs only when its own request code comes back with the permission
        // granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERM_LOCATION && PermissionHelper.hasPermissions(this, LOCATION)) startLocation();
    }

    /** The fix that the guard tour, the action log and new reports read. */
    @Override
    public void locationSuccess(Location location, int code) {
        f.logE(this, TAG, "Location result " + code);
        // Any result other than UPDATE_SUCCESS leaves the previous fix in Globals.
        if (code == GPSTracker.UPDATE_SUCCESS) Globals.currentLocation = location;
    }

    @Override
    protected void onDestroy() {
        // This undoes onCreate's registration and binding. GPSService is unbound only when its
        // connection has arrived.
        unregisterReceiver(eventReceiver);
        unbindService(socketConnection);
        if (gpsService != null) unbindService(gpsConnection);
        super.onDestroy();
    }

    /** A tapped push notification does what the matching broadcast does. */
    private void onNotification(Intent intent) {
        String type = intent.getStringExtra("notificationType");
        if (intent.getBooleanExtra("notification", false) && type != null) {
            // The extras are copied, and the two marker keys are removed so the event gets only
            // its payload.
            Bundle extras = new Bundle(intent.getExtras());
            extras.remove("notification");
            extras.remove("notificationType");
            onEvent(type, extras);
        }
    }

    /**
     * Does what a push message, a prompt's answer or a notification tap asks: prompts are shown on
     * the screen in front, events without a native screen go to the web page.
     */
    void onEvent(String name, Bundle extras) {
        // The front activity is the one last recorded in AppController, or this screen when none
        // is recorded.
        Activity front = mMyApp.getCurrentActivity() != null ? mMyApp.getCurrentActivity() : this;
        // Each dialog is given the front screen's simple class name.
        String activityName = front.getClass().getSimpleName();
        DialogFragment prompt = null;
        switch (name) {
            // Broadcast actions and push "type_" names that mean the same thing share one case.
            case "SHOW_ROUTE":
            case "type_route":
                prompt = NewRouteDialog.newInstance(extras.getString("lat"), extras.getString("lon"), activityName);
                break;
            case "SEARCH_COMPLETED":
            case "type_search":
                prompt = NewSearchDialog.newInstance(extras.getString("link"), activityName);
                break;
            case "SHOW_PASSDOWN":
                prompt = PassdownDialog.newInstance(extras.getString("recordId"), activityName);
                break;
            case "STATUSREQUEST":
            case "type_status_request":
                prompt = StatusChangeDialog.newInstance(extras.getString("lat"), extras.getString("lon"),
                        extras.getString("officerId"), extras.getString("status"), activityName);
                break;
            case "OFFICERVIDEOCALL":
            case "type_video_call":
                prompt = VideoCallDialog.newInstance(extras.getString("roomname"), extras.getString("callerOfficerId"),
                        extras.getString("callerUserId"), extras.getString("roomsid"), activityName);
                break;
            case "FORCE_LOGOUT":
                // The prompt stays null here, so nothing is shown after logging out.
                logout();
                break;
            case "OPEN_VIDEO_CALL":
                startActivity(new Intent(this, VideoCallActivity.class).putExtras(extras));
                break;
            case "OPEN_SEARCH":
                // The search result link opens in this WebView, not in a browser.
                webView.loadUrl(extras.getString("link"));
                break;
            case "OPEN_ROUTE":
            case "OPEN_STATUS_REQUEST":
                // For example, lat "40.1" and lon "-75.2" give "geo:40.1,-75.2", which opens a map
                // app at that point.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + extras.getString("lat") + "," + extras.getString("lon"))));
                break;
            case "ANNOTATION":
            case "type_annotation":
                Utils.showAlert(extras.getString("title"), extras.getString("message"), this);
                break;
            case "type_dispatch":
                // These push types are renamed to the page's event names before they are handed
                // over.
                sendToPage("SHOW_DISPATCH", extras);
                break;
            case "type_passdown":
                sendToPage("OPEN_PASSDOWN", extras);
                break;
            case "type_open_chat_dev":
                // A chat notification's tap: that chat is the one open now, and the page opens it
                new PrefManager(this).setCurrentChatUser(extras.getString("user"));
                sendToPage(name, extras);
                break;
            default:
                // Every other event goes to the page under its own name, including the socket
                // actions and LOCATION_UPDATE.
                sendToPage(name, extras);
        }
        if (prompt != null) {
            // The prompt is shown through the front activity's FragmentManager, with the event
            // name as its tag.
            prompt.show(front.getFragmentManager(), name);
        }
    }
}
