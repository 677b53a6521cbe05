/*
 * Checks two AppUtils helpers under Robolectric: cutting a file extension, and reading the current
 * map's display name from the "maps" preferences.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.learn.toppr.k.AppUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppUtilsTest {

    @Test
    public void stripExtensionCutsAtTheLastDot() {
        assertEquals("Class-10.v2", AppUtils.stripExtension("Class-10.v2.json"));
        // A leading dot counts as the extension dot, leaving an empty name; a name without a dot
        // is returned whole.
        assertEquals("", AppUtils.stripExtension(".json"));
        assertEquals("Class-10", AppUtils.stripExtension("Class-10"));
        assertNull(AppUtils.stripExtension(null));
    }

    @Test
    public void mapNameComesFromTheMapsPreferencesAndTheExamEntry() {
        Context app = Device.install();
        SharedPreferences maps = app.getSharedPreferences("maps", Context.MODE_PRIVATE);
        assertNull(AppUtils.getMapName(app));

        maps.edit().putString("name", "Class-10.json").putString("exam", "JEE.json").commit();
        assertEquals("Class-10", AppUtils.getMapName(app));

        // The name "exam.JSON" makes the result come from the "exam" entry, with "JEE.json" cut to
        // "JEE".
        maps.edit().putString("name", "exam.JSON").commit();
        assertEquals("JEE", AppUtils.getMapName(app));

        maps.edit().remove("exam").commit();
        // With the "exam" entry removed, that same name yields null instead of a name.
        assertNull(AppUtils.getMapName(app));
    }
}
