/*
 * Runs the forced-login start: with forceLogin on, the launched activity finishes during onCreate
 * and starts the login starter. The starter hands over to the login screen, and a successful
 * sign-in starts the main activity again, which then stays open and starts nothing.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;

import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In the chayns app: force login hands the start over to the login screen, and a login comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class LoginChaynsTest {
    private AppHost host;
    /**
     * Set by the test, since the site must serve forceLogin before the activity is built.
     */
    private BackendStandIn site;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
        site.stop();
        // The two singletons are cleared so that the next test builds them from scratch rather
        // than reusing this session and settings.
        LoginSite.forget(LoginManager.class, "instance");
        LoginSite.forget(SettingsManager.class, "INSTANCE");
    }

    @Test
    public void forceLoginGoesThroughTheLoginScreen() throws Exception {
        // The site and the app's kept settings both get forceLogin true before any activity
        // exists.
        site = LoginSite.serveWith("forceLogin", true);
        host.settle();
        // An activity that finishes in onCreate is destroyed by Android without being started.
        ActivityController<SlitteActivity> first = Robolectric.buildActivity(SlitteActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
        assertTrue(first.get().isFinishing());
        // Destroyed without start or resume, as Android does for an activity finishing in
        // onCreate.
        first.destroy();
        host.settle();
        Intent start = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(StartLoginActivity.class.getName(), start.getComponent().getClassName());

        StartLoginActivity starter = Robolectric.buildActivity(StartLoginActivity.class, start).setup().get();
        // The starter only forwards to the login screen and finishes at once.
        assertTrue(starter.isFinishing());
        Intent screen = shadowOf(starter).getNextStartedActivity();
        assertEquals(TobitLoginActivity.class.getName(), screen.getComponent().getClassName());
        TobitLoginActivity login = Robolectric.buildActivity(TobitLoginActivity.class, screen).setup().get();
        // The right password logs in and closes the login screen.
        LoginSite.signIn(login, "tester@qa.example", "secret", host);
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertTrue(login.isFinishing());

        Intent again = shadowOf(login).getNextStartedActivity();
        assertEquals(SlitteActivity.class.getName(), again.getComponent().getClassName());
        ActivityController<SlitteActivity> second = host.launch(SlitteActivity.class, again);
        assertFalse(second.get().isFinishing());
        // With a session, the second start goes straight to the page.
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        second.pause().stop().destroy();
    }
}
