/*
 * Runs the update screen, reached from the dashboard's menu, against a stub server whose CDN
 * folder changes from test to test. It then compares the files on the inserted card with the CDN's
 * bytes. The tests cover a full download of newer maps and lessons, a missing version file, a
 * video missing on the CDN, and resuming from a temp map with a partial video left under "temp".
 */
package com.learn.toppr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentUpdateTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Sample CDN content for one language and board; expected bytes are read from here.
     */
    private static final File CDN = new File("stubs/cdn/English/CBSE/Toppr");
    private StubServer server;
    private Device device;
    private File toppr;

    @Before
    public void insertCard() throws Exception {
        device = new Device();
        // Each test starts by inserting the sample map content, and toppr is the folder later
        // passed as pathToToppr.
        toppr = Device.insertCard(new File("stubs/content/maps/Toppr"));
    }

    @After
    public void stopServer() {
        // server is created only in openUpdates, so every test must call openUpdates before this
        // runs.
        server.stop();
    }

    /** Opens the update screen from the dashboard's menu, with the given CDN folder. */
    private void openUpdates(File cdn) throws Exception {
        // The second folder is served as the CDN, while "stubs/server" is the same for every test.
        server = new StubServer(new File("stubs/server"), cdn);
        server.start();
        device.start(new Intent(RuntimeEnvironment.getApplication(), VideoDashboardActivity.class)
                .putExtra("pathToToppr", toppr.getPath()).putExtra("standardName", "Class-10.json"));
        device.command("menu updates");
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /** A CDN folder with the sample CDN's maps and no videos. */
    private File mapsOnlyCdn() throws Exception {
        Path root = tmp.getRoot().toPath();
        Path maps = Files.createDirectories(root.resolve("English/CBSE/Toppr/Maps"));
        // Only the maps are copied, so the newer map names videos that this CDN does not have.
        for (File map : new File(CDN, "Maps").listFiles()) {
            Files.copy(map.toPath(), maps.resolve(map.getName()));
        }
        return root.toFile();
    }

    @Test
    public void downloadsTheNewerMapsLessonsThenIsUpToDate() throws Exception {
        openUpdates(new File("stubs/cdn"));
        // The button shows the total download size before anything is fetched.
        assertEquals("Download (2.13 MB)", text("buttonText"));

        device.command("tap downloadButton");
        String done = RuntimeEnvironment.getApplication().getString(R.string.video_downloaded);
        assertEquals(done, text("rootTextView"));
        assertArrayEquals(read(new File(CDN, "Videos/c10-math-01.mp4")), read(new File(toppr, "Videos/c10-math-01.mp4")));
        assertArrayEquals(read(new File(CDN, "Videos/c10-sci-03.mp4")), read(new File(toppr, "Videos/c10-sci-03.mp4")));
        // Lessons dropped by the newer map are deleted, while a video of another standard stays;
        // the temp map and temp folder are gone once the download finishes.
        assertFalse(new File(toppr, "Videos/c10-sci-02.mp4").exists());
        assertTrue(new File(toppr, "Videos/c9-math-01.mp4").exists());
        assertArrayEquals(read(new File(CDN, "Maps/Class-10.json")), read(new File(toppr, "Maps/Class-10.json")));
        assertFalse(new File(toppr, "temp_Class-10.json").exists());
        assertFalse(new File(toppr, "temp").exists());

        // Reopening the screen after a finished download reports the content as up to date.
        device.command("back");
        device.command("menu updates");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_latest), text("rootTextView"));
    }

    @Test
    public void withoutTheVersionFileTheCheckFails() throws Exception {
        // An empty temporary folder used as the CDN has no version file, so the check shows the
        // error text.
        openUpdates(tmp.getRoot());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_error), text("rootTextView"));
    }

    @Test
    public void aVideoMissingOnTheCdnFailsTheDownloadAndKeepsTheContent() throws Exception {
        byte[] map = read(new File(toppr, "Maps/Class-10.json"));
        openUpdates(mapsOnlyCdn());
        device.command("tap downloadButton");
        // A failed download shows a toast and leaves the old map and its videos in place.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_download_failed), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(map, read(new File(toppr, "Maps/Class-10.json")));
        assertTrue(new File(toppr, "Videos/c10-sci-02.mp4").exists());
    }

    @Test
    public void aCurrentTempMapResumesPartlyDownloadedVideos() throws Exception {
        // A temp map equal to the CDN's map, plus the first 20 bytes of a video under
        // "temp/Toppr/Videos", set up a download that stopped part way.
        Files.copy(new File(CDN, "Maps/Class-10.json").toPath(), new File(toppr, "temp_Class-10.json").toPath());
        byte[] video = read(new File(CDN, "Videos/c10-math-01.mp4"));
        File part = new File(toppr, "temp/Toppr/Videos/c10-math-01.mp4");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(video, 20));
        openUpdates(new File("stubs/cdn"));
        device.command("tap downloadButton");
        // The finished file must match the CDN video byte for byte, not just in its first 20
        // bytes.
        assertArrayEquals(video, read(new File(toppr, "Videos/c10-math-01.mp4")));
        assertArrayEquals(read(new File(CDN, "Maps/Class-10.json")), read(new File(toppr, "Maps/Class-10.json")));
    }
}
