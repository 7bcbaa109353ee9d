/*
 * Checks that InstallReferrerHelper reads install-referrer details through the stubbed client. The
 * first test plants an OK reply, creates the helper and idles the main looper so the connection
 * callback runs. It then reads every getter and checks that the connection was ended. The second
 * test only launches the host, which must already have created the helper, and checks the defaults
 * when no reply was planted.
 */
package com.talvalin.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.talvalin.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Host;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerHelperTest {
    @Test
    public void detailsAreReadOnceAndTheConnectionEnded() {
        AppActivity activity = Host.launch().get();
        InstallReferrerClient.setReferrer(InstallReferrerClient.InstallReferrerResponse.OK, "utm_source=mail", 100, 200, true);
        // The connection callback is delivered on the main looper, so the details only become
        // visible after the idle below.
        InstallReferrerHelper.create(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(InstallReferrerHelper.isReady());
        assertEquals("utm_source=mail", InstallReferrerHelper.getReferrerUrl());
        assertEquals(100, InstallReferrerHelper.getReferrerClickTimestamp());
        assertEquals(200, InstallReferrerHelper.getAppInstallTime());
        assertTrue(InstallReferrerHelper.getGooglePlayInstantParam());
        assertTrue(InstallReferrerClient.lastConnectionEnded());
    }

    @Test
    public void anUnavailableServiceLeavesTheDefaults() {
        // Launching alone creates the helper; with nothing planted it never becomes ready, and the
        // getters give an empty string, zeros and false.
        Host.launch();

        assertTrue(InstallReferrerHelper.isCreated());
        assertFalse(InstallReferrerHelper.isReady());
        assertEquals("", InstallReferrerHelper.getReferrerUrl());
        assertEquals(0, InstallReferrerHelper.getReferrerClickTimestamp());
        assertEquals(0, InstallReferrerHelper.getAppInstallTime());
        assertFalse(InstallReferrerHelper.getGooglePlayInstantParam());
    }
}
