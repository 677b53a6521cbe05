/*
 * Holds the access_token value from a JSON reply, or an empty string when the key is missing.
 */
package com.learn.toppr.h;

import org.json.JSONObject;

public class AccessTokenResponse {
    public String accessToken;

    public AccessTokenResponse(final JSONObject jsonResponse) {
        this.accessToken = jsonResponse.optString("access_token");
    }

}
