/*
 * Launches the app against StubServer with chosen version settings and checks which prompt
 * appears: an update dialog that keeps the app on SplashActivity, a notification, or nothing.
 * Across the launch tests the app's own version code works out to 1: a minimum of 1 passes and 2
 * fails, and a latest of 1 posts nothing while 2 posts. A fourth test parses AppVersionRequest
 * bodies directly and delivers one on the calling thread.
 */
package com.learn.toppr.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.learn.toppr.ChangeSyllabus;
import com.learn.toppr.SplashActivity;
import com.learn.toppr.VideoApplication;
import com.learn.toppr.d.ApiError;
import com.learn.toppr.h.AppVersionInfo;
import com.learn.toppr.j.ResponseListener;
import com.learn.toppr.k.AuthStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.Device;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VersionCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    /**
     * server stays null in the test that never launches. Stopping it frees the port, and the next
     * start points https addresses at its own port.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void versionUnderMinimumShowsOnlyTheUpdateDialog() throws Exception {
        // Version code 1 is below the minimum of 2, so only the dialog shows and the launch stops
        // at the splash screen.
        assertTrue(launchWith(2, 2) instanceof SplashActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, notifications());
    }

    @Test
    public void versionUnderLatestOnlyPostsTheNotification() throws Exception {
        // Code 1 meets the minimum of 1 but is below the latest of 2, so a notification appears
        // and no dialog.
        launchWith(1, 2);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, notifications());
    }

    @Test
    public void currentVersionShowsNothing() throws Exception {
        assertTrue(launchWith(1, 1) instanceof ChangeSyllabus);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, notifications());
    }

    @Test
    public void otherStatusReachesTheErrorCallback() throws Exception {
        Device.install();
        List<Object> received = new ArrayList<>();
        AppVersionRequest request = new AppVersionRequest(VideoApplication.appContext, Request.Method.GET, null, new ResponseListener<AppVersionInfo>() {
            public void onResponse(AppVersionInfo response) {
                received.add(response);
            }

            public void onErrorResponse(VolleyError error) {
                received.add(error);
            }
        });
        // The invalid-token status still parses to a successful Response.
        assertTrue(request.parseNetworkResponse(body("{\"status\":\"invalid-token\"}")).isSuccess());
        // A direct executor runs the delivery on this thread at once, so received is filled before
        // the assertion. The failure body arrives as an ApiError that carries its message.
        new ExecutorDelivery(Runnable::run).postResponse(request,
                request.parseNetworkResponse(body("{\"status\":\"failure\",\"message\":\"Try later\"}")));
        assertEquals("Try later", ((ApiError) received.get(0)).response.message);
    }

    /** Launches the app for a logged-in user who has granted storage access. */
    private Activity launchWith(int minVersionCode, int latestVersionCode) throws Exception {
        File data = folder.newFolder();
        // StubServer reads this file on every request; the message is left empty.
        Files.write(new File(data, "app-version.properties").toPath(), ("latest_version=2.0\nlatest_version_code=" + latestVersionCode
                + "\nmin_version_code=" + minVersionCode + "\nmessage=\n").getBytes("UTF-8"));
        server = new StubServer(data, new File("stubs/cdn"));
        server.start();
        Device.insertCard(new File("stubs/content/maps/Toppr"));
        Device device = new Device();
        // These are set after new Device(), because its install() clears the AuthStore singleton
        // and would drop them.
        AuthStore.getInstance(VideoApplication.appContext).setAccessToken("token");
        AuthStore.getInstance(VideoApplication.appContext).setUserId("101");
        // Grants the run-time storage permissions that install() leaves ungranted.
        shadowOf((Application) VideoApplication.appContext).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return device.launch();
    }

    /**
     * Counts the notifications posted so far through the shadow NotificationManager.
     */
    private static int notifications() {
        return shadowOf((NotificationManager) VideoApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private static NetworkResponse body(String json) throws Exception {
        return new NetworkResponse(json.getBytes("UTF-8"));
    }
}
