/*
 * Builds a multipart/form-data upload for Volley. getBodyContentType advertises the boundary, and
 * getBody writes one text part per form parameter, then one binary part per DataPart, then the
 * closing delimiter. Subclasses supply the content by overriding getParams and getByteData. The
 * response is passed on unparsed, so the listener reads the status, headers and bytes itself.
 */
package com.dalnenex.app.utility;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: one part per entry of getParams() and one
 * file part per entry of getByteData(). The answer is handed over as the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * One value per request, shared by the Content-Type header and every delimiter in the body; it
     * must not occur inside any part's content.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(Context context, int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /** The files to send, by form field name; none unless a subclass gives them. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returning null yields a body with only the text parts.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Volley's default getParams returns null, which gives a body with no text parts.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // For example, the parameter id=7 becomes "--volley-…", a CRLF, the
                // Content-Disposition line naming "id", a blank line, "7" and a CRLF.
                writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n");
            }
        }
        Map<String, DataPart> files = getByteData();
        if (files != null) {
            for (Map.Entry<String, DataPart> file : files.entrySet()) {
                writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getValue().fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // The file bytes are copied unchanged. Every file part is labelled
                // application/octet-stream, whatever its content.
                out.write(file.getValue().content, 0, file.getValue().content.length);
                writeText(out, "\r\n");
            }
        }
        // The trailing "--" closes the form. With no parameters and no files, this line is the
        // whole body.
        writeText(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    /**
     * Delimiters, headers and text values are encoded as UTF-8.
     */
    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /** One file of the form: its name and its bytes. */
    public static class DataPart {
        /**
         * Private, but getBody can still read these fields because DataPart is nested in the same
         * class.
         */
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
