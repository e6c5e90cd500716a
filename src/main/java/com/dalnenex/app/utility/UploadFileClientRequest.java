/*
 * Uploads one file plus text fields to a server as a multipart POST through Volley, with an
 * optional blocking progress dialog. Callers set the URL, file path, file key, params and dialog
 * first, then call execute, which queues the request and returns at once. Volley later calls back
 * on success or error; both paths dismiss the dialog and notify the UploadFileListener, and a
 * successful JSON reply is kept for getResponseData. The same instance holds the dialog, params
 * and last response across calls.
 */
package com.dalnenex.app.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadFileClientRequest {

    /**
     * Callbacks cast this to Activity to show toasts on the UI thread, so it has to be an Activity
     * for those failure paths.
     */
    Context mContext = null;
    private ProgressDialog dlgProgress = null;
    /**
     * Called after a parsed reply and after a Volley error alike, with no argument saying which,
     * so listeners read getResponseData to tell them apart.
     */
    public UploadFileListener onFinishUploadFile = null;  // so sa onfinish event listener.
    /**
     * Set only when a reply parses as JSON and never cleared, so after a failed request it still
     * holds the previous reply, or null on the first call.
     */
    private JSONObject responseData;
    /**
     * Name of the multipart field that carries the file bytes.
     */
    private String fileKey = null;
    private String url = null;
    private String filePath = null;
    private Functions f = new Functions();


    public UploadFileClientRequest(Context context) {
        this.mContext = context;
    }

    /**
     * Text fields sent with the file; addParam with an existing key replaces its value.
     */
    private Map<String, String> mParams = new HashMap<>();

    /**
     * Only builds and queues the request; the result arrives later through the listener, and the
     * return value is always null.
     */
    public Void execute() {
        try {
            // Shows a dialog only if setDialog was called since the last dismiss, because
            // dismissDialog nulls the field.
            if (dlgProgress != null){
                dlgProgress.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {

            // A null filePath makes the File constructor throw NullPointerException, which the
            // outer catch turns into an "UPLOAD ERROR" toast; nothing is queued and the listener
            // is not called.
            final File file = new File(filePath);

            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(
                    mContext,
                    Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            try {
                                String resultResponse;
                                // The charset comes from the reply's Content-Type header; an
                                // unknown charset name falls back to the platform default
                                // decoding.
                                try {
                                    resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                } catch (UnsupportedEncodingException e) {
                                    resultResponse = new String(response.data);
                                }

                                f.logE(UploadFileClientRequest.this.mContext, "RESPONSE DATA","" + resultResponse);

                                // Text that is not a JSON object throws here and goes to the outer
                                // catch, which dismisses the dialog and shows a toast but does not
                                // call the listener.
                                responseData = new JSONObject(resultResponse);

                                try {
                                    // The dialog is dismissed before the listener runs, so the
                                    // listener can open its own UI without the progress dialog on
                                    // top.
                                    dismissDialog();
                                    if (onFinishUploadFile != null) {
                                        onFinishUploadFile.onFinishUploadFile();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dismissDialog();
                                    onFinishUploadFile.onFinishUploadFile();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                                dismissDialog();
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomToast.show(mContext,Functions.getLineNumber() + "Attachment upload failed: " + e.getMessage(),Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a Volley error responseData is left as it was, so the listener
                            // sees the previous reply or null.
                            error.printStackTrace();
                            dismissDialog();
                            if (onFinishUploadFile != null) {
                                onFinishUploadFile.onFinishUploadFile();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {

                    // Logs each name and value pair; the map itself is returned unchanged as the
                    // form fields.
                    for (int i = 0 ; i < mParams.size(); i++){
                        Log.e("PARAMS",mParams.keySet().toArray()[i] + "==" + mParams.values().toArray()[i]);
                    }

                    return mParams;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String,String> headerMap = new HashMap<>();
                    // Globals.token is read each time Volley builds the headers, so the token
                    // current at send time is used.
                    headerMap.put("Cookie", "defaultToken=" + Globals.token);
                    return headerMap;
                }

                @Override
                protected Map<String, VolleyMultipartRequest.DataPart> getByteData() throws AuthFailureError {

                    Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                    Log.e("PARAMS FILE",fileKey + "=" + file.getName());

                    try {
                        //try to read file
                        byte[] fileContent = new byte[(int) file.length()];
                        FileInputStream fin = new FileInputStream(file);
                        fin.read(fileContent);
                        fin.close();

                        params.put(fileKey,new DataPart(file.getName(),fileContent));

                    } catch (final Exception e) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.show(mContext,Functions.getLineNumber() + e.getMessage(),Toast.LENGTH_LONG);
                            }
                        });
                        CustomToast.show(mContext,e.getMessage(),Toast.LENGTH_LONG);
                        throw new AuthFailureError(e.getMessage(), e);
                    }
                    catch (OutOfMemoryError e){
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.show(mContext,Functions.getLineNumber() + "File too large!",Toast.LENGTH_LONG);
                            }
                        });
                        throw new AuthFailureError("File too large!");
                    }
                    return params;
                }
            };

            // The first argument is the initial timeout in milliseconds; retry count and backoff
            // multiplier keep Volley's defaults.
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));



            // Queued on the shared app-wide queue; the callbacks above run later, after execute
            // has returned.
            VolleySingleton.getInstance(mContext).addToRequestQueue(volleyMultipartRequest);
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.show(mContext, Functions.getLineNumber() + "UPLOAD ERROR: " + e.getMessage(), Toast.LENGTH_LONG);
        }

        return null;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public void setFilePath(String path){
        this.filePath = path;
    }

    public void setFileKey(String key){
        this.fileKey = key;
    }

    public void addParam(String key, String value){
        mParams.put(key, value);
    }

    /**
     * The dialog cannot be cancelled by the user, and it must be set again before each execute
     * since it is nulled on dismiss.
     */
    public void setDialog(String title, String message, Context context){
        dlgProgress = new ProgressDialog(context);
        dlgProgress.setTitle(title);
        dlgProgress.setMessage(message);
        dlgProgress.setCancelable(false);
    }

    /**
     * Nulling the field makes later calls do nothing, so both the success and error paths can call
     * this safely.
     */
    private void dismissDialog(){
        if (dlgProgress != null){
            dlgProgress.dismiss();
            dlgProgress = null;
        }
    }

    public JSONObject getResponseData(){
        return responseData;
    }

}
