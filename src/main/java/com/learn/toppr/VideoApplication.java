/*
 * Application object holding process-wide state: the static appContext and Volley requestQueue
 * that other classes use, and the parsed course map that JsonFileReader caches through getJsonData
 * and setJsonData. onCreate sets both statics before any activity starts.
 */
package com.learn.toppr;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.segment.analytics.Analytics;

import org.json.JSONObject;

public class VideoApplication extends Application {

    /**
     * Null until a JsonFileReader load first sets it; after that, every load reuses it.
     */
    private JSONObject jsonData;
    public static Context appContext;
    public static RequestQueue requestQueue;

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextCompat
                .getExternalFilesDirs(getApplicationContext(), Environment.DIRECTORY_DCIM);
        appContext = getApplicationContext();
        requestQueue = Volley.newRequestQueue(this);
        Analytics.setSingletonInstance(new Analytics.Builder(this, "YOUR_SEGMENT_WRITE_KEY").build());
        setUpServices();
    }

    private void setUpServices() {
    }
}
