/*
 * Checks that the contact button on the no-card screen starts a view intent for the contact page,
 * by reading the next started activity that Robolectric records instead of running it.
 */
package com.learn.toppr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NoSDCardActivityTest {
    @Test
    public void contactUsAsksToViewTheContactPage() throws Exception {
        Device device = new Device();
        device.start(new Intent(VideoApplication.appContext, NoSDCardActivity.class));
        device.tap("btn_no_sd_contact_us");
        Intent view = shadowOf(device.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Both the action and the data must match, so a changed contact page fails here.
        assertEquals(Uri.parse("https://www.learning-app.example/contact-us/"), view.getData());
    }
}
