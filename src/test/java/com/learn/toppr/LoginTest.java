/*
 * Tests the login screen against a stub server. Missing fields give a toast naming what is
 * missing, a wrong password shows a snackbar and stores no token, and a right password stores the
 * token, secret key and user id and then moves on. Setup starts the server before the activity and
 * inserts map content with no saved syllabus, so, as in the launch tests, a successful login lands
 * on ChangeSyllabus.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.learn.toppr.k.AuthStore;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest {
    private final StubServer server = new StubServer();
    private Device device;
    private AuthStore store;

    @Before
    public void setUp() throws Exception {
        server.start();
        device = new Device();
        store = AuthStore.getInstance(VideoApplication.appContext);
        File toppr = Device.insertCard(new File("stubs/content/maps/Toppr"));
        device.start(new Intent(VideoApplication.appContext, LoginActivity.class).putExtra("pathToToppr", toppr.getPath()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void emptyFieldsShowTheirMessages() throws Exception {
        // With both fields empty, the general details message comes first.
        assertLoginToast(R.string.login_details);
        device.command("type phone_number 9000000001");
        assertLoginToast(R.string.password_details);
        // A type command with no text clears the phone field, leaving only the password filled.
        device.command("type phone_number");
        device.command("type enter_password learn123");
        assertLoginToast(R.string.phone_details);
        assertTrue(device.current() instanceof LoginActivity);
    }

    @Test
    public void wrongPasswordShowsNotMatched() throws Exception {
        login("9000000001", "study456");
        assertEquals(device.current().getString(R.string.not_matched), ((TextView) device.find("snackbar_text")).getText().toString());
        // TextUtils.isEmpty accepts both null and an empty string, so either counts as no token
        // stored.
        assertTrue(TextUtils.isEmpty(store.getAccessToken()));
    }

    @Test
    public void rightPasswordStoresTheLoginAndOpensTheNextScreen() throws Exception {
        login("9000000001", "learn123");
        assertFalse(TextUtils.isEmpty(store.getAccessToken()));
        // The secret key and user id are the stub server's answer for this phone number and
        // password.
        assertEquals("key-7f3a91c2", store.getSecretKey());
        assertEquals("101", store.getUserId());
        assertTrue(device.current() instanceof ChangeSyllabus);
    }

    /**
     * Each check taps login and compares the newest toast with the given string resource.
     */
    private void assertLoginToast(int message) throws Exception {
        device.command("tap btnLogin");
        assertEquals(device.current().getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void login(String phone, String password) throws Exception {
        device.command("type phone_number " + phone);
        device.command("type enter_password " + password);
        device.command("tap btnLogin");
    }
}
