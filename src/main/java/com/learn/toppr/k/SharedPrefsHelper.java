/*
 * Process-wide wrapper around the private "com.learn.toppr" preferences file. initialize must be
 * called before getInstance, which otherwise throws IllegalStateException, and only the Context
 * from the first initialize call is used.
 */
package com.learn.toppr.k;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * get and set shared preferences
 */
class SharedPrefsHelper {
    public SharedPreferences preferences;
    public static SharedPrefsHelper instance;

    public SharedPrefsHelper(Context c){
        this.preferences = c.getSharedPreferences("com.learn.toppr", Context.MODE_PRIVATE);
    }

    private SharedPreferences getPreferences() {
        return this.preferences;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new SharedPrefsHelper(context);
        }
    }

    public static SharedPrefsHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "SharedPrefsHelper is not initialized, call initialize(applicationContext) static method first");
        }
        return instance;
    }
    /**
     * commit writes synchronously, so the file is already empty on disk when clear returns.
     */
    public void clear(){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.clear();
        editor.commit();

    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }
    public String getString(String key){
        return getString(key,null);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a following getString
     * already sees the new value.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
