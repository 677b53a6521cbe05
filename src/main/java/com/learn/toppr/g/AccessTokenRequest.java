/*
 * Requests an OAuth access token from a fixed endpoint, using the caller's method and body. When
 * the body is empty, BaseRequest.getBody form-encodes the params map supplied here instead. This
 * class's own parseNetworkResponse, not the base one, turns the reply into an AccessTokenResponse.
 */
package com.learn.toppr.g;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.learn.toppr.h.AccessTokenResponse;
import com.learn.toppr.i.BaseRequest;
import com.learn.toppr.j.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

public class AccessTokenRequest extends BaseRequest {


    private Map<String, String> params;

    protected AccessTokenResponse parseJson(final JSONObject jsonResponse) {
        final AccessTokenResponse accessTokenResponse = null;
        return accessTokenResponse;
    }

    public AccessTokenRequest(final Context context, final int method, final String body, final Map<String, String> params, final ResponseListener<AccessTokenResponse> listener) {
        super(context, method, "https://www.edu-platform.example/oauth/access_token/", body, listener);
        this.params = params;
    }

    /**
     * Unlike BaseRequest, this does not check the status field. Any JSON object becomes a success,
     * with an empty token string if access_token is absent; unreadable bytes or invalid JSON
     * become a ParseError.
     */
    @Override
    protected Response<AccessTokenResponse> parseNetworkResponse(final NetworkResponse response) {
        Response result;
        try {
            final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            final JSONObject jsonObject = new JSONObject(jsonString);
            final AccessTokenResponse accessTokenResponse = new AccessTokenResponse(jsonObject);
            result = Response.success(accessTokenResponse, HttpHeaderParser.parseCacheHeaders(response));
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

    /**
     * Supplies the form fields, which are used only when body is empty; the map must not be null
     * because buildParamString iterates over it.
     */
    @Override
    protected Map<String, String> getBodyParams() {
        return params;
    }
}
