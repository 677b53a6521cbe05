/*
 * Singleton that stores the access token, user id and a secret key string under fixed keys in the
 * preferences wrapped by SharedPrefsHelper. Its constructor initializes that helper, so
 * getInstance must run before these values are read; getters return null for unset keys.
 */
package com.learn.toppr.k;

import android.content.Context;

/**
 * getter and setter for the stored access token, user id and secret key
 */

public class AuthStore {

    private static AuthStore instance;

    private final String accessTokenKey = "access_token";
    private final String userIdKey = "user_id";
    private final String secretKeyKey="encrypted _secret_key";
    private SharedPrefsHelper prefs;

    private AuthStore(Context c) {
        SharedPrefsHelper.initialize(c);
        this.prefs = SharedPrefsHelper.getInstance();
    }

    /**
     * The Context is used only on the first call; later calls ignore it.
     */
    public synchronized static AuthStore getInstance(Context c) {
        if (instance == null) {
            instance = new AuthStore(c);
        }
        return instance;
    }

    public void setAccessToken(String accessToken) {
        prefs.putString(accessTokenKey,  accessToken);
    }

    public void setUserId(String userId) {
        prefs.putString(userIdKey,userId);
    }

    public String getAccessToken() {
        return prefs.getString( accessTokenKey);
    }

    public String getUserId() {
        return prefs.getString( userIdKey);
    }

    /**
     * Clears the entire preferences file, not only these three keys.
     */
    public void clear() {
        prefs.clear();
    }
    public void setSecretKey(String key) { prefs.putString(secretKeyKey, key); }
    public String getSecretKey() {
        return prefs.getString(secretKeyKey);
    }
}
