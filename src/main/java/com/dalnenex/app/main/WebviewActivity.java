package com.dalnenex.app.main;

import android.app.ActionBar;
import android.os.Bundle;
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
import com.dalnenex.app.utility.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/** The main screen: the web app of the signed-in company, with the native jobs around it. */
public class WebviewActivity extends BaseActivity {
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
