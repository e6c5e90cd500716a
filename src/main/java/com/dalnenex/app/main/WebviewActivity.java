package com.dalnenex.app.main;

import android.Manifest;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dalnenex.app.R;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.classes.LoaderBackground;
import com.dalnenex.app.location.GPSTracker;
import com.dalnenex.app.location.LocationHandle;
import com.dalnenex.app.services.GPSService;
import com.dalnenex.app.socketio.SocketService;
import com.dalnenex.app.utility.PermissionHelper;
import com.dalnenex.app.utility.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/** The main screen: the web app of the signed-in company, with the native jobs around it. */
public class WebviewActivity extends BaseActivity implements LocationHandle {
    private static final String TAG = "WebviewActivity";
    private final Functions f = new Functions();
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ActionBar ab = getActionBar();
        ab.setCustomView(View.inflate(this, R.layout.actionbar, null));
        ((Button) findViewById(R.id.btnActionBar_Left)).setText("Logout");
        findViewById(R.id.btnActionBar_Right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvActionBar_Title)).setText(Globals.companyName);

        String url = "https://" + Globals.domain + "/";
        CookieManager.getInstance().setCookie(url, "defaultToken=" + Globals.token);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        LoaderBackground loader = new LoaderBackground(this);
        loader.setJsonObject(Globals.loaderJsonObject);
        loader.execute();
        f.logE(this, TAG, "Main screen open for " + Globals.username);

        IntentFilter filter = new IntentFilter();
        for (String action : PAGE_EVENTS) filter.addAction(action);
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(pageEvents, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(pageEvents, filter);
        Intent socket = new Intent(this, SocketService.class);
        startService(socket);
        bindService(socket, socketConnection, BIND_AUTO_CREATE);
        if (PermissionHelper.hasPermissions(this, LOCATION)) startLocation();
        else PermissionHelper.requestPermissions(this, LOCATION, PERM_LOCATION);
        openChatOfNotification(getIntent());
    }

    @Override
    public void btnActionBar_Left_Click(View v) {
        logout();
    }

    /** Signs out: later push messages are ignored, and LoginActivity takes over again. */
    void logout() {
        new PrefManager(this).setLoggedIn(false);
        if (socketService != null) socketService.disconnectSocketIO();
        if (gpsService != null) gpsService.stopLocationService();
        finish();
    }

    /** Hands an event to the web page: evaluates name(extras as a JSON object) in the WebView. */
    public void sendToPage(String name, Bundle extras) {
        JSONObject json = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    f.logE(this, TAG, e.getMessage());
                }
            }
        }
        webView.evaluateJavascript(name + "(" + json + ")", null);
    }

    /** The socket's and GPSService's broadcasts, which go to the web page. */
    private static final String[] PAGE_EVENTS = {SocketService.ACTION_ONLINE_USERS, SocketService.ACTION_USER_JOINED,
            SocketService.ACTION_USER_LEFT, SocketService.ACTION_MESSAGE, SocketService.ACTION_NEW_MESSAGE,
            SocketService.ACTION_RUN_SHEET_JOB, "LOCATION_UPDATE"};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int PERM_LOCATION = 5;
    SocketService socketService;
    GPSService gpsService;

    private final BroadcastReceiver pageEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Object chat = extras == null ? null : extras.get(SocketService.CHAT_MESSAGE_DATA);
            // The page gets a chat message as its JSON text
            if (chat != null) extras.putString(SocketService.CHAT_MESSAGE_DATA, chat.toString());
            sendToPage(intent.getAction(), extras);
        }
    };

    /** Connects the chat with the loader's node domain, then asks who is online. */
    private final ServiceConnection socketConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((SocketService.Binder) service).getService();
            try {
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
        if (Build.VERSION.SDK_INT >= 26) startForegroundService(gps);
        else startService(gps);
        bindService(gps, gpsConnection, BIND_AUTO_CREATE);
        GPSTracker.getInstance(this, this).requestLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERM_LOCATION && PermissionHelper.hasPermissions(this, LOCATION)) startLocation();
    }

    /** The fix that the guard tour, the action log and new reports read. */
    @Override
    public void locationSuccess(Location location, int code) {
        f.logE(this, TAG, "Location result " + code);
        if (code == GPSTracker.UPDATE_SUCCESS) Globals.currentLocation = location;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openChatOfNotification(intent);
    }

    /** A chat notification's tap: that chat is the one open now, and the page opens it. */
    private void openChatOfNotification(Intent intent) {
        if (!"type_open_chat_dev".equals(intent.getStringExtra("notificationType"))) return;
        new PrefManager(this).setCurrentChatUser(intent.getStringExtra("user"));
        sendToPage("type_open_chat_dev", intent.getExtras());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pageEvents);
        unbindService(socketConnection);
        if (gpsService != null) unbindService(gpsConnection);
        super.onDestroy();
    }
}
