/*
 * Checks how TabManager finds tapps across groups and gates login-only ones on a LoginManager
 * session, using the site data the app stored, and separately that Preferences keeps int, long,
 * boolean and String values. Each test gets a fresh AppHost in setUp and stops it in tearDown, so
 * its backend does not outlive the test.
 */
package com.Renrivo.android.slitte;

import android.content.Context;

import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the start rests on, over the site data that the app's own download (started by SlitteApp) stored. */
@RunWith(RobolectricTestRunner.class)
public class SiteDataTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void tappsAreFoundOverAllGroupsAndLoginOnlyTappsNeedASession() throws Exception {
        // Waits for the app's own download to finish; without it TabManager may still be empty and
        // every lookup below would fail.
        host.settle();
        TabManager tabs = TabManager.getINSTANCE();
        assertEquals("About us", tabs.getTapp(100700).getText());
        // Negative ids are looked up as well: -2 is the ID tapp and -500 the Login entry, while
        // -600 matches nothing and yields null.
        assertTrue(tabs.getTapp(-2).isChaynsIdTapp());
        assertEquals("Login", tabs.getTapp(-500).getText());
        assertNull(tabs.getTapp(-600));

        // Group 1 starts at 100100 and group 2 at 100700, while group 3 has no tapps, so the
        // lookup gives null.
        assertEquals(100100, tabs.findFirstTappInGroup(1).getTappID());
        assertEquals(100700, tabs.findFirstTappInGroup(2).getTappID());
        assertNull(tabs.findFirstTappInGroup(3));

        assertTrue(tabs.isTabAccessable(100100));
        assertTrue(tabs.isTabAccessable(200100));
        // 100600 is login-only and so stays closed without a session, and 123 matches no tapp and
        // is closed as well.
        assertFalse(tabs.isTabAccessable(100600));
        assertFalse(tabs.isTabAccessable(123));
        // The session is opened on its own thread and joined, so it is in place before the next
        // check.
        Thread login = new Thread(() -> LoginManager.getInstance().openTobitSession(null, null, "tester@qa.example", "secret"));
        login.start();
        login.join();
        assertTrue(tabs.isTabAccessable(100600));
        // Logging out closes 100600 again, so access follows the current session on each call.
        LoginManager.getInstance().logout(true);
        assertFalse(tabs.isTabAccessable(100600));
    }

    @Test
    public void preferencesKeepEachType() {
        Context context = RuntimeEnvironment.getApplication();
        // The key is unset at start, so the int getter returns the given default -1 and the String
        // getter its null default.
        assertFalse(Preferences.exists(context, "PREF_ENABLE_AIRDENTIFY"));
        assertEquals(-1, Preferences.getPreference(context, "PREF_ENABLE_AIRDENTIFY", -1));
        assertNull(Preferences.getPreference(context, "PREF_PLAYBACK_CONTROL_STREAMURL", (String) null));

        // The current time in milliseconds is larger than an int can hold, so it checks the long
        // round trip.
        long now = System.currentTimeMillis();
        Preferences.setPreference(context, "PREF_ENABLE_AIRDENTIFY", 10);
        Preferences.setPreference(context, "PREFERENCES_LAST_CHECKIN_TIMESTAMP", now);
        Preferences.setPreference(context, "PREF_DARK_MODE_TEST", false);
        Preferences.setPreference(context, "PREF_PLAYBACK_CONTROL_STREAMURL", "http://localhost/stream");
        assertTrue(Preferences.exists(context, "PREF_DARK_MODE_TEST"));
        assertEquals(10, Preferences.getPreference(context, "PREF_ENABLE_AIRDENTIFY", -1));
        assertEquals(now, Preferences.getPreference(context, "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0L));
        // The default true is the opposite of the stored false, so the check passes only if the
        // stored value is read.
        assertFalse(Preferences.getPreference(context, "PREF_DARK_MODE_TEST", true));
        assertEquals("http://localhost/stream", Preferences.getPreference(context, "PREF_PLAYBACK_CONTROL_STREAMURL", (String) null));
    }
}
