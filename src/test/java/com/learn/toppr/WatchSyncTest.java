/*
 * Tests the upload of stored watches that runs when the app is launched. Watches are saved through
 * the uploader, the app is launched, and then the watches the stub server received and the rows
 * left in the table are compared. Each watch is posted with its fields plus the stored user id as
 * profile_id, and rows the server confirms are deleted. A watch with an empty path is neither sent
 * nor deleted.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.learn.toppr.k.AuthStore;
import com.learn.toppr.v2.VideoDatabase;
import com.learn.toppr.v2.dao.VideoWatchDao;
import com.learn.toppr.v2.model.VideoWatch;
import com.learn.toppr.v2.sync.VideoWatchUploader;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.Device;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchSyncTest {
    private final StubServer server = new StubServer();
    private Device device;
    private VideoWatchDao dao;

    @Before
    public void setUp() throws Exception {
        server.start();
        device = new Device();
        Application app = RuntimeEnvironment.getApplication();
        AuthStore.getInstance(app).setAccessToken("token");
        AuthStore.getInstance(app).setUserId("101");
        dao = VideoDatabase.Companion.getInstance(app).getDao();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void save(VideoWatch watch) {
        // Waits on the io scheduler until the save completes, so the row exists before the launch.
        new VideoWatchUploader(dao).saveVideoWatch(watch).subscribeOn(Schedulers.io()).blockingAwait();
    }

    private List<String> storedUuids() {
        List<String> uuids = new ArrayList<>();
        // Asking for row ids above 0 returns every stored row, since ids start at 1.
        for (VideoWatch watch : dao.getAllData(0).subscribeOn(Schedulers.io()).blockingGet()) {
            uuids.add(watch.getUuid());
        }
        return uuids;
    }

    @Test
    public void postsStoredWatchesAndDeletesTheConfirmedOnes() throws Exception {
        save(new VideoWatch("w-1", "/Videos/c10-math-01.mp4", "2018-01-15 10:00:00", "2018-01-15 10:05:00", "300"));
        save(new VideoWatch("w-2", "", "2018-01-15 11:00:00", "2018-01-15 11:01:00", "60"));
        device.launch();

        List<Map<String, Object>> received = server.receivedWatches();
        assertEquals(1, received.size());
        Map<String, Object> expected = new HashMap<>();
        expected.put("uuid", "w-1");
        expected.put("path", "/Videos/c10-math-01.mp4");
        expected.put("start_time", "2018-01-15 10:00:00");
        expected.put("end_time", "2018-01-15 10:05:00");
        expected.put("time_spent", "300");
        // profile_id is the user id stored in setUp, not a field of the watch.
        expected.put("profile_id", "101");
        assertEquals(expected, received.get(0));
        assertEquals(Arrays.asList("w-2"), storedUuids());
    }

    @Test
    public void postsInBatchesOfFifty() throws Exception {
        // 51 watches need two posts, one of 50 and one of 1; all of them must arrive, and every
        // row must then be deleted.
        for (int i = 0; i < 51; i++) {
            save(new VideoWatch("w-" + i, "/Videos/v" + i + ".mp4", null, null, "1"));
        }
        device.launch();
        assertEquals(51, server.receivedWatches().size());
        assertEquals(new ArrayList<String>(), storedUuids());
    }
}
