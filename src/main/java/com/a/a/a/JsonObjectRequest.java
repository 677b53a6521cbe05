/*
 * Turns a Volley network response into a JSONObject. parseNetworkResponse decodes the body bytes
 * with the charset named in the response headers and parses the text. It then pairs the result
 * with a cache entry built from the same headers. The constructor only forwards to JsonRequest,
 * which sends the request body and hands the parsed object to the listener.
 */
package com.a.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the whole response body as one JSON object; decoding and parsing failures both come back
 * as results instead of exceptions.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(int method, String url, String requestBody,
             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    // Decodes the body with the charset from the response headers and parses it as a JSON object.
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Both checked exceptions are caught here, so neither leaves this method; each is wrapped
        // in ParseError instead.
        try {
            // The charset falls back to "utf-8" when Content-Type names none, and with
            // "charset=ISO-8859-1" the bytes decode as Latin-1. A charset name the platform does
            // not know throws UnsupportedEncodingException.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // JSONObject needs a top-level object; a body holding a JSON array throws
            // JSONException.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
