/*
 * Follows the path from the dashboard into a lesson list and the player and back again, for both
 * content layouts. With maps, the list shows the lessons that the map gives for the chosen
 * chapter, and leaving the player stores one watch row with its relative path, its start and end
 * times and the seconds spent. With plain folders, the list shows the video files found in the
 * chapter folder.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.learn.toppr.v2.VideoDatabase;
import com.learn.toppr.v2.model.VideoWatch;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LessonListTest {

    @Test
    public void mapLessonsAndLeavingThePlayerStoresOneWatch() throws Exception {
        Device device = new Device();
        Application app = RuntimeEnvironment.getApplication();
        File toppr = Device.insertCard(new File("stubs/content/maps/Toppr"));
        device.start(new Intent(app, VideoDashboardActivity.class).putExtra("pathToToppr", toppr.getPath())
                .putExtra("standardName", "Class-9.json").putExtra("mapAvailable", true));
        device.step();
        // No map cached, as after a content update: the list reads the map itself. Its subject's
        // other chapter (Polynomials) is not listed.
        ((VideoApplication) app).setJsonData(null);
        // Opens the first chapter in the dashboard's list.
        device.command("item my_recycler_view 0");
        assertEquals(Arrays.asList("Rational numbers", "Irrational numbers"),
                StandardListTest.texts(device.find("video_list"), "video_name"));

        device.command("item video_list 0");
        assertTrue(device.current() instanceof VideoPlayerActivity);
        // Offline, so that the sync started on return does not upload the watch at once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Advancing the clock by 42 seconds is what becomes the stored time spent of "42".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(42));
        device.command("back");
        assertTrue(device.current() instanceof VideoListActivity);
        // Reads every row with an id above 0 on the io scheduler rather than the main thread,
        // since Room refuses the main thread.
        List<VideoWatch> watches = VideoDatabase.Companion.getInstance(app).getDao().getAllData(0)
                .subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, watches.size());
        // The stored path is relative to the content folder, not the absolute file path.
        assertEquals("/Videos/c9-math-01.mp4", watches.get(0).getPath());
        assertNotNull(watches.get(0).getStartTime());
        assertNotNull(watches.get(0).getEndTime());
        assertEquals("42", watches.get(0).getTimeSpent());
    }

    @Test
    public void folderLessons() throws Exception {
        Device device = new Device();
        File toppr = Device.insertCard(new File("stubs/content/folders/Toppr"));
        // dashboardToVideoList names the chapter folder directly, so no map is involved.
        device.start(new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("chapName", "Fractions").putExtra("pathToToppr", toppr.getPath())
                .putExtra("dashboardToVideoList", toppr.getPath() + "/Class-6/Mathematics/Fractions"));
        device.step();
        List<String> names = StandardListTest.texts(device.find("video_list"), "video_name");
        // The names are sorted because the order of the file listing is not fixed.
        Collections.sort(names);
        assertEquals(Arrays.asList("adding-fractions.mp4", "fractions-intro.mp4"), names);
    }
}
