/*
 * Tests how BaseRequest turns a server body into a Volley Response and how a form request encodes
 * its parameters. A minimal subclass reads one field, so success, refused, non-JSON and incomplete
 * bodies can each be checked through parseNetworkResponse without any network.
 */
package com.learn.toppr.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.learn.toppr.d.ApiError;
import com.learn.toppr.g.AccessTokenRequest;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BaseRequestTest {

    /**
     * The URL is never fetched; only the parse methods are called.
     */
    static class NameRequest extends BaseRequest<String> {
        NameRequest(Context context) {
            super(context, Request.Method.GET, "https://www.edu-platform.example/api/v4/name/", null, null);
        }

        @Override
        protected String parseResponse(JSONObject json) throws Exception {
            return json.getString("name");
        }
    }

    /**
     * Volley's one-argument NetworkResponse has status 200 and no headers, so only the body
     * decides the outcome.
     */
    private static NetworkResponse body(String json) {
        return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsesSuccessServerErrorAndBadBodies() {
        NameRequest request = new NameRequest(Device.install());

        Response<String> ok = request.parseNetworkResponse(body("{\"status\":\"SUCCESS\",\"name\":\"Asha\"}"));
        assertTrue(ok.isSuccess());
        assertEquals("Asha", ok.result);

        NetworkResponse refused = body("{\"status\":\"failure\",\"message\":\"Password not matched\",\"error_password\":\"wrong\"}");
        // A failure status gives an ApiError, not a thrown exception, and the error keeps the same
        // NetworkResponse object; error_password maps to errorPassword, and a missing error key
        // reads as an empty string.
        ApiError error = (ApiError) request.parseNetworkResponse(refused).error;
        assertSame(refused, error.networkResponse);
        assertEquals("failure", error.response.status);
        assertEquals("Password not matched", error.response.message);
        assertEquals("wrong", error.response.errorPassword);
        assertEquals("", error.response.error);

        assertTrue(request.parseNetworkResponse(body("<html>busy</html>")).error instanceof ParseError);
        // A body with a success status but no name field is also a ParseError, so a failing
        // parseResponse returns an error instead of throwing to the caller.
        assertTrue(request.parseNetworkResponse(body("{\"status\":\"success\"}")).error instanceof ParseError);
    }

    @Test
    public void formBodyEncodesPairsAndSkipsEmptyOnes() {
        // Insertion order fixes the order of the pairs in the body.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("username", "9000000001");
        params.put("password", "a b&c=d/\u00e9");
        params.put("grant_type", "");
        params.put("", "orphan");
        params.put("scope", null);
        params.put(null, "orphan");
        params.put("client id", "x");
        AccessTokenRequest request = new AccessTokenRequest(Device.install(), Request.Method.POST, null, params, null);

        // Pairs whose key or value is empty or null are dropped, and each kept pair ends with &.
        // For the password, a space gives +, & gives %26, = gives %3D, / gives %2F, and é gives
        // its UTF-8 bytes %C3%A9.
        assertEquals("username=9000000001&password=a+b%26c%3Dd%2F%C3%A9&client+id=x&",
                new String(request.getBody(), StandardCharsets.UTF_8));
    }
}
