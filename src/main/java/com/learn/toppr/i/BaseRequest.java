/*
 * Base for the app's JSON API requests on Volley. It attaches auth headers and sets a fixed retry
 * policy. A reply whose status is "success" becomes a success built by the subclass's
 * parseResponse; any other reply becomes an ApiError holding an ErrorResponse. The request body is
 * the raw body string or, when that is empty, the subclass's getBodyParams form-encoded through
 * encodeParams and buildParamString.
 */
package com.learn.toppr.i;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.learn.toppr.d.ApiError;
import com.learn.toppr.h.ErrorResponse;
import com.learn.toppr.j.ResponseListener;
import com.learn.toppr.k.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequest<T> extends JsonRequest<T> {
    protected Context context;
    protected String body;


    /**
     * The one listener is passed as both the success and the error listener, so a ResponseListener
     * must serve as both.
     */
    public BaseRequest(final Context context, final int method, final String url, final String body, final ResponseListener<T> listener) {
        super(method, url, body, listener, listener);
        this.body = body;
        // Keeps the application context rather than the caller's, so a queued request holds no
        // reference to an Activity.
        this.context = context.getApplicationContext();
        // Volley's DefaultRetryPolicy with a 30 second timeout, zero retries and a backoff
        // multiplier of 1, so a timed-out request fails at once.
        this.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> headers;
        // Headers are rebuilt from AppUtils.getAuthHeaders each time Volley asks for them.
        headers = AppUtils.getAuthHeaders( this.context);
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        Response result;
        try {
            // Decodes the body with the charset named in the Content-Type header, or ISO-8859-1
            // when none is named, as Volley's HttpHeaderParser does.
            final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            final JSONObject jsonObject = new JSONObject(jsonString);
            // The status is compared ignoring case, and a missing status counts as failure; a
            // success carries the reply's cache headers.
            if ("success".equalsIgnoreCase(jsonObject.optString("status"))) {
                final T parsedObject = this.parseResponse(jsonObject);
                result = Response.success(parsedObject, HttpHeaderParser.parseCacheHeaders(response));
            }
            else {
                final ErrorResponse errorResponse = new ErrorResponse(jsonObject);
                result = Response.error(new ApiError(response, errorResponse));
            }
        }
        catch (Exception e) {
            // Covers undecodable bytes, invalid JSON and any exception that parseResponse throws.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * Receives only replies whose status is success, and may throw; any exception it throws
     * becomes a ParseError.
     */
    protected abstract T parseResponse(final JSONObject jsonResponse) throws Exception;

    // Sends the raw body when set, otherwise the form-encoded body params
    @Override
    public byte[] getBody() {
        // bytes stays null if encoding the raw body throws, and that case is logged.
        byte[] bytes = null;
        try {
            if (TextUtils.isEmpty(this.body)) {
                final Map<String, String> paramsStr = getBodyParams();
                bytes = this.encodeParams(paramsStr, "utf-8");
            }
            else {
                bytes = this.body.getBytes("utf-8");
            }
        }
        catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", this.body, "utf-8");
        }
        return bytes;
    }

    /**
     * Defaults to no fields, so an empty raw body with no overriding subclass sends an empty byte
     * array.
     */
    protected Map<String, String> getBodyParams() {
        return Collections.emptyMap();
    }

    protected String getBodyParamsEncoding() {
        return "utf-8";
    }

    /**
     * Two encodings are involved: getBodyParamsEncoding drives the URL-encoding of keys and
     * values, while paramsEncoding only converts the finished string to bytes. An unsupported
     * encoding throws RuntimeException, which getBody does not catch.
     */
    protected byte[] encodeParams(final Map<String, String> params, final String paramsEncoding) {
        final StringBuilder encodedParams = this.buildParamString(params, getBodyParamsEncoding());
        try {
            return encodedParams.toString().getBytes(paramsEncoding);
        }
        catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Builds key=value pairs in the map's iteration order, each followed by '&', and skips any
     * pair whose key or value is empty or null. For example, {a=1, b="x y", c=""} with utf-8 gives
     * "a=1&b=x+y&", since URLEncoder turns a space into '+'. A null encoding appends the raw text
     * unencoded.
     */
    protected StringBuilder buildParamString(final Map<String, String> params, final String paramsEncoding) {
        final StringBuilder encodedParams = new StringBuilder();
        try {
            for (final Map.Entry<String, String> entry : params.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                    if (paramsEncoding != null) {
                        encodedParams.append(URLEncoder.encode(key, paramsEncoding));
                        encodedParams.append('=');
                        encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                    }
                    else {
                        encodedParams.append(key);
                        encodedParams.append('=');
                        encodedParams.append(value);
                    }
                    encodedParams.append('&');
                }
            }
        }
        catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
        return encodedParams;
    }

}
