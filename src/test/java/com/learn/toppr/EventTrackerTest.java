/*
 * Checks that tracking an event writes a fixed set of shared fields into the caller's own
 * properties object, replacing any value the caller had already put under the same key. The user
 * id is read from the auth store and the raw_data value from the name saved in the maps
 * preferences, so both are seeded before the call.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.learn.toppr.c.EventTracker;
import com.learn.toppr.k.AuthStore;
import com.segment.analytics.Properties;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventTrackerTest {

    @Test
    public void trackEventAddsTheSharedFieldsOverTheCallers() {
        Context app = Device.install();
        AuthStore.getInstance(app).setUserId("u-17");
        // The saved map name Class-10.json is expected back as Class-10 under raw_data, so the
        // .json suffix is dropped.
        app.getSharedPreferences("maps", Context.MODE_PRIVATE).edit().putString("name", "Class-10.json").commit();
        Properties properties = new Properties().putValue("video_id", "c10-sci-01").putValue("app_name", "other");

        EventTracker.trackEvent(app, "Video Played", properties);

        assertEquals("c10-sci-01", properties.getString("video_id"));
        // The caller's app_name of "other" is overwritten, while its video_id, which has no shared
        // counterpart, is left as it was.
        assertEquals("study_app", properties.getString("app_name"));
        assertEquals("u-17", properties.getString("user_id"));
        assertEquals("app", properties.getString("agent_platform"));
        assertEquals("android", properties.getString("client_os"));
        assertEquals(android.os.Build.VERSION.RELEASE, properties.getString("client_version"));
        assertEquals(System.getProperty("http.agent"), properties.getString("user_agent"));
        assertEquals("Class-10", properties.getString("raw_data"));
    }
}
