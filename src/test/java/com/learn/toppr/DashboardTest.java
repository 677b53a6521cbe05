/*
 * Opens VideoDashboardActivity with either map content or folder content and checks its subject
 * tabs, a chapter tap and each menu entry. setUp starts the stub server and stores an access token
 * and user id. The logout step later expects that token to be cleared.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.learn.toppr.k.AuthStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
public class DashboardTest {
    private final StubServer server = new StubServer();
    private Device device;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        device = new Device();
        app = RuntimeEnvironment.getApplication();
        AuthStore.getInstance(app).setAccessToken("token");
        AuthStore.getInstance(app).setUserId("101");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> tabs() {
        TabLayout tabLayout = (TabLayout) device.find("tab_layout");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString());
        }
        // The titles are sorted so the check does not depend on tab order.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void mapTabsChapterTapAndMenu() throws Exception {
        Device.insertCard(new File("stubs/content/maps/Toppr"));
        // The "name" entry picks which map the dashboard opens after a normal launch.
        app.getSharedPreferences("maps", Context.MODE_PRIVATE).edit().putString("name", "Class-10.json").commit();
        device.launch();
        // The launch reaches the dashboard only after the "allow" command.
        device.command("allow");
        assertTrue(device.current() instanceof VideoDashboardActivity);
        assertEquals(Arrays.asList("Mathematics", "Science"), tabs());

        // Tapping the first chapter row passes that chapter's name on as the chapName extra.
        device.command("item my_recycler_view 0");
        assertTrue(device.current() instanceof VideoListActivity);
        assertEquals("Real Numbers", device.current().getIntent().getStringExtra("chapName"));
        device.command("back");

        // Each menu entry is checked by the activity it starts, and "back" returns to the
        // dashboard before the next entry.
        device.command("menu change_syllabus");
        assertTrue(device.current() instanceof ChangeSyllabus);
        device.command("back");
        device.command("menu updates");
        assertTrue(device.current() instanceof DownloadActivity);
        device.command("back");

        // Help leaves the app with an ACTION_VIEW intent, so the intent is read from the
        // application's started-activity queue instead of the current screen; only its path is
        // checked.
        shadowOf(device.current()).clickMenuItem(R.id.help);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("/contact-us/", help.getData().getPath());

        // Logout clears the stored token and returns to SplashActivity.
        device.command("menu logout");
        assertNull(AuthStore.getInstance(app).getAccessToken());
        assertTrue(device.current() instanceof SplashActivity);
    }

    @Test
    public void folderTabs() throws Exception {
        File toppr = Device.insertCard(new File("stubs/content/folders/Toppr"));
        // Folder content is opened directly with a folder name as standardName, with no extension
        // and no map preference.
        device.start(new Intent(app, VideoDashboardActivity.class)
                .putExtra("pathToToppr", toppr.getPath()).putExtra("standardName", "Class-6"));
        // The tabs are read only after one device.step().
        device.step();
        assertEquals(Arrays.asList("Mathematics", "Science"), tabs());
    }
}
