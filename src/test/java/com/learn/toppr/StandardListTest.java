/*
 * Covers the screen that lists standards for folder content: it shows one row per standard folder,
 * opens the dashboard for a tapped standard, and logs out back to the splash screen. It also
 * checks both failure cases for the path it is given: a path that does not exist goes to the
 * no-card screen, and an existing folder with no standards shows a snackbar. The texts helper here
 * is shared with LessonListTest.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.learn.toppr.k.AuthStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.Device;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StandardListTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    private final StubServer server = new StubServer();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The texts of one view id in the shown rows of a list. */
    static List<String> texts(View list, String id) {
        RecyclerView recycler = (RecyclerView) list;
        int textId = list.getResources().getIdentifier(id, "id", list.getContext().getPackageName());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void listsFolderStandardsOpensDashboardAndLogsOut() throws Exception {
        Device device = new Device();
        Application app = RuntimeEnvironment.getApplication();
        Device.insertCard(new File("stubs/content/folders/Toppr"));
        AuthStore.getInstance(app).setAccessToken("token");
        AuthStore.getInstance(app).setUserId("101");
        device.launch();
        device.command("allow");
        assertTrue(device.current() instanceof StandardListActivity);
        List<String> names = texts(device.find("standard_list"), "standard_name");
        List<String> sorted = new ArrayList<>(names);
        // The names are sorted for comparison because the order of the folder listing is not
        // fixed; the unsorted names still give the tap position below.
        Collections.sort(sorted);
        assertEquals(Arrays.asList("Class-6", "Class-7"), sorted);

        // Taps whichever row holds Class-7, wherever the list placed it.
        device.command("item standard_list " + names.indexOf("Class-7"));
        assertTrue(device.current() instanceof VideoDashboardActivity);
        assertEquals("Class-7", device.current().getIntent().getStringExtra("standardName"));

        device.command("back");
        device.command("menu logout");
        // Logging out sets the stored access token to null, not just to empty.
        assertNull(AuthStore.getInstance(app).getAccessToken());
        assertTrue(device.current() instanceof SplashActivity);
        assertEquals(View.VISIBLE, device.find("splash_login").getVisibility());
    }

    @Test
    public void aMissingFolderOpensTheNoCardScreenAndAnEmptyOneSaysSo() throws Exception {
        Device device = new Device();
        Application app = RuntimeEnvironment.getApplication();
        // The none subfolder is never created, so this path does not exist.
        device.start(new Intent(app, StandardListActivity.class).putExtra("pathToToppr", tmp.getRoot().getPath() + "/none"));
        device.step();
        assertTrue(device.current() instanceof NoSDCardActivity);
        // The temporary root exists but holds no standard folders.
        device.start(new Intent(app, StandardListActivity.class).putExtra("pathToToppr", tmp.getRoot().getPath()));
        assertEquals(app.getString(R.string.no_standard_exists), ((TextView) device.find("snackbar_text")).getText().toString());
    }
}
