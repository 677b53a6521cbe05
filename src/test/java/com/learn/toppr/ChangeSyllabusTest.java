/*
 * Drives ChangeSyllabus through Device text commands, against the sample map content and a running
 * stub server. It then checks what the screen writes to the "maps" preferences and which screen
 * and title follow. Each test starts from the card inserted in setUp, and the last test inserts it
 * again and restarts the screen itself.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.Device;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChangeSyllabusTest {
    private final StubServer server = new StubServer();
    private Device device;

    @Before
    public void setUp() throws Exception {
        // The server is started before the screen, so any request made during start-up reaches the
        // stub; tearDown stops it after each test.
        server.start();
        device = new Device();
        File toppr = Device.insertCard(new File("stubs/content/maps/Toppr"));
        device.start(new Intent(VideoApplication.appContext, ChangeSyllabus.class).putExtra("pathToToppr", toppr.getPath()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void boardAndStandardAreSavedAndOpenTheDashboard() throws Exception {
        device.command("tap content1");
        device.command("item listView1 0");
        // Rows are found by label rather than by a fixed index, so the test does not depend on
        // list order.
        device.command("item listView2 " + position("listView2", "Class-9"));
        device.command("tap saveButton");
        device.command("tap change_syllabus_confirm_button");

        // A board and standard choice stores the standard's map file name and leaves no "exam"
        // entry; the toolbar title then shows the label after a tab character.
        assertEquals("Class-9.json", maps().getString("name", null));
        assertNull(maps().getString("exam", null));
        assertTrue(device.current() instanceof VideoDashboardActivity);
        assertEquals("\tClass-9", ((TextView) device.find("toolbar_title")).getText().toString());
        assertEquals(2, ((TabLayout) device.find("tab_layout")).getTabCount());
    }

    @Test
    public void examIsSavedWithItsLabel() throws Exception {
        device.command("tap content1");
        device.command("item listView1 " + position("listView1", "NEET"));
        device.command("tap saveButton");
        device.command("tap change_syllabus_confirm_button");

        // An exam choice stores the shared "EXAM.json" name, and the chosen exam's label goes into
        // "exam" and into the title.
        assertEquals("EXAM.json", maps().getString("name", null));
        assertEquals("NEET", maps().getString("exam", null));
        assertEquals("\tNEET", ((TextView) device.find("toolbar_title")).getText().toString());
    }

    @Test
    public void anExamMapWithoutTypeOrNoMapsFolderLeavesOnlyWhatCanBeRead() throws Exception {
        File toppr = Device.insertCard(new File("stubs/content/maps/Toppr"));
        // An "EXAM.json" holding only "{}" leaves listView1 with a single row, and a root with no
        // Maps folder under it leaves the list empty.
        Files.write(new File(toppr, "Maps/EXAM.json").toPath(), "{}".getBytes("UTF-8"));
        device.start(new Intent(VideoApplication.appContext, ChangeSyllabus.class).putExtra("pathToToppr", toppr.getPath()));
        device.command("tap content1");
        assertEquals(1, ((ListView) device.find("listView1")).getAdapter().getCount());

        device.start(new Intent(VideoApplication.appContext, ChangeSyllabus.class).putExtra("pathToToppr", toppr.getParent()));
        device.command("tap content1");
        assertEquals(0, ((ListView) device.find("listView1")).getAdapter().getCount());
    }

    private int position(String list, String label) {
        ListView view = (ListView) device.find(list);
        // Returns the first position whose adapter item equals the label.
        for (int i = 0; ; i++) {
            if (label.equals(view.getAdapter().getItem(i))) {
                return i;
            }
        }
    }

    private SharedPreferences maps() {
        // Mode 0 is MODE_PRIVATE, so this reads the same preferences file the screen writes.
        return VideoApplication.appContext.getSharedPreferences("maps", 0);
    }
}
