/*
 * Tests a reader that loads a syllabus map JSON from a content folder and exposes three lists:
 * subject names, a subject's chapters with their lesson counts, and a chapter's lessons as files,
 * titles and labels. A successful subject-key load caches the parsed map on the application, and
 * later loads use that cache, so a load that names an unread file still returns data. Failed loads
 * leave every list empty rather than null, and a parse failure caches nothing.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JsonFileReaderTest {
    /**
     * The reader looks for maps under this folder's Maps directory and for videos under its Videos
     * directory, as the expected files and the broken-map setup show.
     */
    private static final String TOPPR = new File("stubs/content/maps/Toppr").getAbsolutePath();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsKeysSummaryAndLessonsFromTheCachedMap() {
        VideoApplication app = (VideoApplication) Device.install();
        JsonFileReader keys = new JsonFileReader();
        keys.loadSubjectKeys(app, "Class-10.json", TOPPR);
        assertEquals(Arrays.asList("Mathematics", "Science"), keys.getSubjectKeys().getNames());
        assertNotNull(app.getJsonData());

        JsonFileReader summary = new JsonFileReader();
        // Not-read.json does not exist; the summary still comes from the map cached by the key
        // load above.
        summary.loadSubjectSummary(app, "Not-read.json", "Science", TOPPR);
        assertEquals(Collections.singletonList("Light"), summary.getSummary().getNames());
        assertEquals(Collections.singletonList(2), summary.getSummary().getCounts());

        JsonFileReader lessons = new JsonFileReader();
        lessons.loadVideoList(app, "Class-10.json", "Science", "Light", TOPPR);
        ContentLists list = lessons.getVideoContent();
        // Each lesson file is the folder path, then /Videos/, then the lesson's label with .mp4
        // added.
        assertEquals(Arrays.asList(new File(TOPPR + "/Videos/c10-sci-01.mp4"), new File(TOPPR + "/Videos/c10-sci-02.mp4")),
                list.getFiles());
        assertEquals(Arrays.asList("Reflection", "Refraction"), list.getNames());
        assertEquals(Arrays.asList("c10-sci-01", "c10-sci-02"), list.getLabels());
        // The same reader instance also serves a summary load after a lesson load.
        lessons.loadSubjectSummary(app, "Class-10.json", "Science", TOPPR);
        assertEquals(Collections.singletonList("Light"), lessons.getSummary().getNames());
    }

    @Test
    public void failedLoadsGiveEmptyListsAndCacheNothing() throws Exception {
        VideoApplication app = (VideoApplication) Device.install();
        JsonFileReader noMap = new JsonFileReader();
        noMap.loadVideoList(app, "Class-11.json", "Science", "Light", TOPPR);
        assertTrue(noMap.getVideoContent().getFiles().isEmpty());
        assertTrue(noMap.getVideoContent().getNames().isEmpty());
        assertTrue(noMap.getVideoContent().getLabels().isEmpty());

        JsonFileReader missing = new JsonFileReader();
        missing.loadSubjectKeys(app, "Class-11.json", TOPPR);
        assertTrue(missing.getSubjectKeys().getNames().isEmpty());

        File maps = tmp.newFolder("Toppr", "Maps");
        // The JSON is cut off inside an array, so parsing fails.
        Files.write(new File(maps, "Broken.json").toPath(), "{\"json\": {\"Science\": [".getBytes("UTF-8"));
        JsonFileReader broken = new JsonFileReader();
        broken.loadSubjectSummary(app, "Broken.json", "Science", maps.getParent());
        assertTrue(broken.getSummary().getNames().isEmpty());
        assertTrue(broken.getSummary().getCounts().isEmpty());
        // After the failure the application's map data is still null.
        assertNull(app.getJsonData());

        // Caches the real map, so that the next two loads fail only because the subject is
        // unknown, not because a file is missing.
        new JsonFileReader().loadSubjectKeys(app, "Class-10.json", TOPPR);
        JsonFileReader noSubject = new JsonFileReader();
        noSubject.loadSubjectSummary(app, "Class-10.json", "History", TOPPR);
        assertTrue(noSubject.getSummary().getNames().isEmpty());
        assertTrue(noSubject.getSummary().getCounts().isEmpty());
        JsonFileReader noLessons = new JsonFileReader();
        noLessons.loadVideoList(app, "Class-10.json", "History", "Light", TOPPR);
        assertTrue(noLessons.getVideoContent().getFiles().isEmpty());
    }
}
