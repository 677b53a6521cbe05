/*
 * Asks a fixed endpoint for app version information, using the caller's method and body. Its own
 * parseNetworkResponse replaces BaseRequest's. A success or invalid-token status yields an
 * AppVersionInfo for the success listener. Any other status yields an ApiError carrying an
 * ErrorResponse, and bytes that do not parse as JSON yield a ParseError.
 */
package com.learn.toppr.i;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.learn.toppr.d.ApiError;
import com.learn.toppr.h.AppVersionInfo;
import com.learn.toppr.h.ErrorResponse;
import com.learn.toppr.j.ResponseListener;

import org.json.JSONObject;

public class AppVersionRequest extends BaseRequest {

    /**
     * Builds version info from an already parsed object without checking its status.
     */
    protected AppVersionInfo parseJson(final JSONObject jsonResponse) {
        return new AppVersionInfo(jsonResponse);
    }

    public AppVersionRequest(final Context context, final int method, final String body, final ResponseListener<AppVersionInfo> listener) {
        super(context, method, "https://www.edu-platform.example/api/v4/app-version/", body, listener);
    }

    @Override
    protected Response<AppVersionInfo> parseNetworkResponse(final NetworkResponse response) {
        Response result;
        try {
            final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            final JSONObject jsonObject = new JSONObject(jsonString);
            // An "invalid-token" status is still parsed as version info
            if (jsonObject.optString("status").equalsIgnoreCase("success") || jsonObject.optString("status").equalsIgnoreCase("invalid-token")) {
                final AppVersionInfo appVersionInfo = new AppVersionInfo(jsonObject);
                result = Response.success(appVersionInfo, HttpHeaderParser.parseCacheHeaders(response));
            }
            else {
            // Any other status ends here, including a missing one, which reads as an empty string.
            // For example, status "error" reaches the error listener as an ApiError whose
            // response.message holds the server's message.
            final ErrorResponse errorResponse = new ErrorResponse(jsonObject);
            result = Response.error(new ApiError(response, errorResponse));
            }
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
