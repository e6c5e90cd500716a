package com.dalnenex.app.main;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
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
import com.dalnenex.app.dialogs.NFCDialog;
import com.dalnenex.app.utility.CustomToast;
import com.dalnenex.app.utility.PrefManager;
import com.dalnenex.app.utility.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/** The main screen: the web app of the signed-in company, with the native jobs around it. */
public class WebviewActivity extends BaseActivity {
    private static final String TAG = "WebviewActivity";
    private final Functions f = new Functions();
    WebView webView;
    /** The feature menu's entries, by menu index; the loader's mobileFeatures says which are shown. */
    private static final List<MobileFeatureOption> FEATURES = Arrays.asList(
            new MobileFeatureOption("guardtour", 1, R.drawable.ic_menu_guardtour, "Guard Tour"),
            new MobileFeatureOption("nfc", 2, R.drawable.ic_menu_nfc, "NFC Scan"),
            new MobileFeatureOption("flashlight", 3, R.drawable.ic_menu_flashlight, "Flashlight"));
    /** A checkpoint task run's signature step is taken on the web page. */
    private final BroadcastReceiver signatureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendToPage("OPEN_SIGNATURE_JS", intent.getExtras());
        }
    };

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
        registerReceiver(signatureReceiver, new IntentFilter("OPEN_SIGNATURE_JS"));
        f.logE(this, TAG, "Main screen open for " + Globals.username);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(signatureReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MobileFeatureOptionService service = new MobileFeatureOptionService(FEATURES);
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
        String url = "https://" + Globals.domain + "/hybrid/insertQR.php?username=" + Globals.username
                + "&password=" + Globals.password + "&cid=" + Globals.cid + "&scanType=type_NFC";
        try {
            url += "&qr=" + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            f.logE(this, TAG, e.getMessage());
        }
        url += "&lat=" + (Globals.currentLocation == null ? "" : Globals.currentLocation.getLatitude())
                + "&lon=" + (Globals.currentLocation == null ? "" : Globals.currentLocation.getLongitude());
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url, response -> {
            if (isDestroyed()) return;
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString("error").equals("1")) {
                    new AlertDialog.Builder(this).setTitle("Message").setPositiveButton("OK", null)
                            .setMessage("Unable to upload scan to server. Please check your network connection.").show();
                } else if (json.getString("success").equals("1")) {
                    CustomToast.show(this, "Scan successfully uploaded to server", Toast.LENGTH_LONG);
                }
            } catch (JSONException e) {
                CustomToast.show(this, Functions.getLineNumber() + "JSON ERROR: " + e.getMessage(), Toast.LENGTH_LONG);
            }
        }, error -> CustomToast.show(this, "Unable to upload scan to server: " + error, Toast.LENGTH_LONG)), "req_upload_nfc");
    }

    @Override
    public void btnActionBar_Left_Click(View v) {
        logout();
    }

    /** Signs out: later push messages are ignored, and LoginActivity takes over again. */
    void logout() {
        new PrefManager(this).setLoggedIn(false);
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
}
