/*
 * Tests the watch table's data access object directly: inserts, reads of the rows after a given
 * row id in order, the unique uuid constraint and deletion by a list of uuids. Every call runs on
 * one single-thread executor, and the test waits for its result, so calls happen in order and
 * exceptions come back wrapped in ExecutionException.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import com.learn.toppr.v2.VideoDatabase;
import com.learn.toppr.v2.dao.VideoWatchDao;
import com.learn.toppr.v2.model.VideoWatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoWatchDaoTest {
    // Room refuses the main thread, as the app's Rx uploader never uses it.
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private VideoWatchDao dao;

    @Before
    public void openDatabase() {
        dao = VideoDatabase.Companion.getInstance(Device.install()).getDao();
    }

    @After
    public void closeDatabase() {
        io.shutdown();
    }

    /**
     * Runs one call on the worker thread and blocks until it finishes.
     */
    private <T> T onIo(Callable<T> work) throws Exception {
        return io.submit(work).get();
    }

    private List<String> uuidsAfter(int rowId) throws Exception {
        List<String> uuids = new ArrayList<>();
        for (VideoWatch watch : onIo(() -> dao.getAllData(rowId).blockingGet())) {
            uuids.add(watch.getUuid());
        }
        return uuids;
    }

    @Test
    public void insertsReadsRowsAfterAnIdAndDeletesByUuid() throws Exception {
        for (String uuid : Arrays.asList("w1", "w2", "w3")) {
            onIo(() -> { dao.insert(new VideoWatch(uuid, "/Toppr/Videos/" + uuid + ".mp4", "10:00", null, "42")); return null; });
        }
        // Rows get ids 1, 2 and 3 in insert order, so only w3 lies after id 2.
        VideoWatch stored = onIo(() -> dao.getAllData(2).blockingGet()).get(0);
        assertEquals("w3", stored.getUuid());
        assertEquals("/Toppr/Videos/w3.mp4", stored.getPath());
        assertEquals("10:00", stored.getStartTime());
        assertEquals(null, stored.getEndTime());
        assertEquals("42", stored.getTimeSpent());
        // Integer.MIN_VALUE lies below every id, so all rows come back, in id order.
        assertEquals(Arrays.asList("w1", "w2", "w3"), uuidsAfter(Integer.MIN_VALUE));
        assertEquals(Arrays.asList("w2", "w3"), uuidsAfter(1));

        try {
            // The uuid w2 is already stored, so this insert must fail with the constraint error
            // rather than replace the row.
            onIo(() -> { dao.insert(new VideoWatch("w2", "/other.mp4", null, null, null)); return null; });
            fail("a second watch with the same uuid was stored");
        } catch (ExecutionException e) {
            assertEquals(SQLiteConstraintException.class, e.getCause().getClass());
        }

        // The unknown uuid in the list is ignored, and only the listed rows that exist are
        // deleted.
        onIo(() -> { dao.deleteByUuids(Arrays.asList("w1", "w3", "gone")); return null; });
        assertEquals(Arrays.asList("w2"), uuidsAfter(Integer.MIN_VALUE));
    }
}
