/*
 * Turns a Volley response into text. parseNetworkResponse decodes the body bytes with the charset
 * named in the response headers and attaches cache information from those headers. Volley then
 * passes the resulting string to deliverResponse, which forwards it to the listener given to the
 * constructor.
 */
package com.dalnenex.app.utility;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/** A Volley request whose answer is the body as a String, read as UTF-8 when the server names no charset. */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed = new String(response.data, java.nio.charset.Charset.forName(
                HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name())));
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this with the parsed string only when the request succeeds; failures go to
        // the error listener passed to super.
        mListener.onResponse(response);
    }
}
