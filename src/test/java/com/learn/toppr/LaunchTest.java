/*
 * Drives the app from launch through the splash screen and checks which screen follows for each
 * stored state. Each test inserts a content folder, may store a login, launches the app, answers
 * the permission request and then inspects the current activity. A stub server runs for the whole
 * test and is stopped afterwards. The outcome depends on whether a login is stored, whether the
 * content has maps, whether a syllabus name is saved, and whether the content folder exists under
 * its expected name.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.learn.toppr.k.AuthStore;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchTest {
    private final StubServer server = new StubServer();
    private Device device;

    @Before
    public void setUp() throws Exception {
        server.start();
        device = new Device();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutLoginShowsTheLoginButton() throws Exception {
        Device.insertCard(new File("stubs/content/maps/Toppr"));
        assertTrue(device.launch() instanceof SplashActivity);
        // The launched activity runs under the app's own application class, and the helper below
        // relies on that class for VideoApplication.appContext.
        assertTrue(device.current().getApplication() instanceof VideoApplication);
        device.command("allow");
        assertEquals(View.VISIBLE, device.find("splash_login").getVisibility());
        device.command("tap splash_login");
        assertTrue(device.current() instanceof LoginActivity);
    }

    @Test
    public void storedLoginWithMapsAndNoSyllabusOpensChangeSyllabus() throws Exception {
        assertTrue(launchLoggedIn("maps") instanceof ChangeSyllabus);
    }

    @Test
    public void storedLoginWithSavedSyllabusOpensTheDashboard() throws Exception {
        // A map name saved in the maps preferences counts as a chosen syllabus and is passed on as
        // standardName.
        VideoApplication.appContext.getSharedPreferences("maps", 0).edit().putString("name", "Class-9.json").commit();
        Activity next = launchLoggedIn("maps");
        assertTrue(next instanceof VideoDashboardActivity);
        assertEquals("Class-9.json", next.getIntent().getStringExtra("standardName"));
    }

    @Test
    public void storedLoginWithoutMapsOpensTheStandardList() throws Exception {
        assertTrue(launchLoggedIn("folders") instanceof StandardListActivity);
    }

    @Test
    public void withoutContentFolderOpensNoSDCard() throws Exception {
        File toppr = Device.insertCard(new File("stubs/content/maps/Toppr"));
        // Renaming the folder keeps the card in place but hides the content from its expected
        // name.
        assertTrue(toppr.renameTo(new File(toppr.getParentFile(), "Other")));
        device.launch();
        device.command("allow");
        assertTrue(device.current() instanceof NoSDCardActivity);
    }

    @Test
    public void firstDenialAsksAgainSecondCloses() throws Exception {
        Device.insertCard(new File("stubs/content/maps/Toppr"));
        Activity splash = device.launch();
        // The first request is kept so the test can prove that the request after the first denial
        // is a new one.
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        device.command("deny");
        assertEquals(splash.getString(R.string.permission), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertSame(splash, device.current());
        device.command("deny");
        assertEquals(splash.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        // After the second denial no activity is current, so the splash screen has closed itself.
        assertNull(device.current());
    }

    /**
     * Shared steps for the logged-in cases, where only the content variant differs; the next
     * activity must receive the content folder's path as pathToToppr.
     */
    private Activity launchLoggedIn(String content) throws Exception {
        File toppr = Device.insertCard(new File("stubs/content/" + content + "/Toppr"));
        AuthStore.getInstance(VideoApplication.appContext).setAccessToken("token");
        AuthStore.getInstance(VideoApplication.appContext).setUserId("101");
        device.launch();
        device.command("allow");
        assertEquals(toppr.getPath(), device.current().getIntent().getStringExtra("pathToToppr"));
        return device.current();
    }
}
