/*
 * Holds app version data parsed from a JSON reply: the status, whether onboarding is required, and
 * the android_offline block's latest version, version codes and message.
 */
package com.learn.toppr.h;

import org.json.JSONObject;

public class AppVersionInfo {
    public long latestVersionCode;
    public long minVersionCode;
    public String latestVersion;
    public String message;
    public boolean onboardingRequired;
    public String status;

    public AppVersionInfo(final JSONObject jsonResponse) {
        this.status = jsonResponse.optString("status");
        // Only a "success" status, in any letter case, fills the other fields; for "invalid-token"
        // they stay null, zero or false.
        if (this.status.equalsIgnoreCase("success")) {
            this.onboardingRequired = jsonResponse.optBoolean("onboarding_required");
            final JSONObject jsonObject = jsonResponse.optJSONObject("app_version");
            final JSONObject data = jsonObject.optJSONObject("android_offline");
            this.latestVersion = data.optString("latest_version");
            this.latestVersionCode = data.optLong("latest_version_code");
            this.minVersionCode = data.optLong("min_version_code");
            this.message = data.optString("message");
        }
    }
}
