package com.dalnenex.app.rodan;

import android.os.AsyncTask;
import android.util.Base64;

import com.dalnenex.app.classes.Functions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads one answer of the task run off the UI thread: a form POST to
 * https://hostname/hybrid/insertRodanAnswer.php with the Holder's credentials, cpId, qrScanInputId and
 * the text answer, or the media (Base64) with its file name. The server's {"success", "details"} answer
 * goes to callBackAsyncTask of the activity linked at that moment; while none is linked it waits for link().
 */
public class AsyncLoader extends AsyncTask<Void, Void, String> {
    private static final String TAG = "AsyncLoader";
    private final Functions f = new Functions();
    private final RodanActivity.Holder data;
    private RodanActivity activity;
    private String result;

    public AsyncLoader(RodanActivity activity, RodanActivity.Holder data) {
        this.activity = activity;
        this.data = data;
    }

    public void link(RodanActivity activity) {
        this.activity = activity;
        deliver();
    }

    public void unLink() {
        activity = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String form = "username=" + enc(data.username) + "&password=" + enc(data.password) + "&cid=" + enc(data.cid)
                    + "&cpId=" + enc(data.cpId) + "&qrScanInputId=" + enc(data.qrScanInputId) + "&response=" + enc(data.response);
            if (data.media != null) {
                form += "&fileName=" + enc(data.uploadFile) + "&media=" + enc(Base64.encodeToString(readAll(data.media), Base64.NO_WRAP));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + VarHolder.hostname
                    + "/hybrid/insertRodanAnswer.php").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // A refusal (e.g. 401 for wrong credentials) still carries the server's {"success", "details"} body
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new String(readAll(in), "UTF-8");
            }
        } catch (Exception e) {
            f.logE(null, TAG, "Upload failed: " + e);
            try {
                return new JSONObject().put("success", "0").put("details", "Upload failed: " + e.getMessage()).toString();
            } catch (JSONException never) {
                return "";
            }
        }
    }

    @Override
    protected void onPostExecute(String answer) {
        result = answer;
        deliver();
    }

    private void deliver() {
        if (activity != null && result != null) {
            String answer = result;
            result = null;
            activity.callBackAsyncTask(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String enc(String value) throws java.io.UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
