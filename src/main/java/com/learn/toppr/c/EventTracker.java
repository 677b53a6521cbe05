/*
 * Stamps each analytics event with a fixed set of app, user and client fields, then sends it
 * through the Segment analytics client for the given context.
 */
package com.learn.toppr.c;

import android.content.Context;

import com.learn.toppr.k.AppUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class EventTracker {
    private static final String tag = EventTracker.class.getSimpleName();
    public static void trackEvent(Context context, final String eventName, final Properties properties) {
       // These keys are written into the caller's Properties object, so they overwrite any
       // same-named values the caller set; properties must not be null.
       properties.put("app_name", "study_app");
       properties.put("user_id", AppUtils.getUserId(context));
       properties.put("agent_platform", "app");
       properties.put("client_os", "android");
       properties.put("client_version", AppUtils.getOsVersion());
       properties.put("user_agent", AppUtils.getUserAgent());
       properties.put("raw_data", AppUtils.getMapName(context));
       Analytics.with(context).track(eventName, properties);
    }
}
