package com.learn.toppr.h;

import org.json.JSONObject;

public class ErrorResponse {
    public String status;
    public String message;
    public String errorPassword;
    public String error;

    public ErrorResponse(final JSONObject jsonResponse) {
        // Missing status or message also give empty strings through optString.
        this.status = jsonResponse.optString("status");
        this.message = jsonResponse.optString("message");
        this.errorPassword = jsonResponse.optString("error_password", "");
        this.error = jsonResponse.optString("error", "");
    }
}
