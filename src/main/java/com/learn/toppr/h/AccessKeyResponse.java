/*
 * Holds the access key, profile id and error message from a JSON reply; optString makes each one
 * an empty string when its key is missing.
 */
package com.learn.toppr.h;

import org.json.JSONObject;

public class AccessKeyResponse {
    public String accessKey;
    public String profileId;
    public String errorMsg;

    public AccessKeyResponse(final JSONObject jsonResponse) {
        this.accessKey = jsonResponse.optString("access_key");
        this.profileId = jsonResponse.optString("profile_id");
        this.errorMsg = jsonResponse.optString("error_msg");

    }
}
