/*
 * Fetches an access key and profile id from a fixed endpoint with a GET that carries BaseRequest's
 * auth headers, and parses the reply into an AccessKeyResponse.
 */
package com.learn.toppr.g;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.learn.toppr.h.AccessKeyResponse;
import com.learn.toppr.i.BaseRequest;
import com.learn.toppr.j.ResponseListener;

import org.json.JSONObject;

public class ProfileTokenRequest extends BaseRequest {
    protected AccessKeyResponse parseJson(final JSONObject jsonResponse) throws Exception {
        final AccessKeyResponse accessKeyResponse = new AccessKeyResponse(jsonResponse);
        return accessKeyResponse;
    }

    public ProfileTokenRequest(final Context context, final ResponseListener<AccessKeyResponse> listener) {
        // The request uses GET and no extra body; the fixed URL is the profile token
        // endpoint.
        super(context, Request.Method.GET, "https://www.edu-platform.example/api/v4/profile/ac-token/", "", listener);
    }

    /**
     * Overrides the base parsing, so no status check is made: any JSON object succeeds, and fields
     * missing from it come back as empty strings. A server-side error therefore arrives as a
     * success whose errorMsg is set. The charset comes from the Content-Type header, with Volley's
     * ISO-8859-1 default when none is named, and bad JSON yields a ParseError.
     */
    @Override
    protected Response<AccessKeyResponse> parseNetworkResponse(final NetworkResponse response) {
        Response result;
        try {
            final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            final JSONObject jsonObject = new JSONObject(jsonString);
            final AccessKeyResponse accessKeyResponse = new AccessKeyResponse(jsonObject);
            result = Response.success(accessKeyResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected Object parseResponse(JSONObject jsonResponse) throws Exception {
        return parseJson(jsonResponse);
    }
}
