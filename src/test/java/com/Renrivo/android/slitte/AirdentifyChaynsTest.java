/*
 * Launches the activity twice and counts the backend's requests to the site's airdentify path.
 * After the first launch it expects PREF_ENABLE_AIRDENTIFY to read 100 and exactly one POST. After
 * the second it expects still one POST and two GETs, so the value is written once and read on
 * every start.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;

import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** In the chayns app: the first start sets the Airdentify range 100 on the server; each resume reads it back. */
@RunWith(RobolectricTestRunner.class)
public class AirdentifyChaynsTest {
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
    public void firstStartSetsTheRangeOnce() {
        // The path contains the site id, so it is built from SlitteApp, as the app's requests are.
        String path = "/site/" + SlitteApp.getSiteID() + "/airdentify";
        ActivityController<SlitteActivity> controller = host.launch(SlitteActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A default of -1 tells a missing preference apart from the stored 100.
        assertEquals(100, Preferences.getPreference(RuntimeEnvironment.getApplication(), "PREF_ENABLE_AIRDENTIFY", -1));
        assertEquals(1, host.backend.requests().stream().filter(r -> r.equals("POST " + path)).count());

        // The first activity is destroyed before the relaunch, so only one instance is alive.
        controller.pause().stop().destroy();
        controller = host.launch(SlitteActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(1, host.backend.requests().stream().filter(r -> r.equals("POST " + path)).count());
        // Two GETs, one for each launch.
        assertEquals(2, host.backend.requests().stream().filter(r -> r.equals("GET " + path)).count());
        assertEquals(100, Preferences.getPreference(RuntimeEnvironment.getApplication(), "PREF_ENABLE_AIRDENTIFY", -1));
        controller.pause().stop().destroy();
    }
}
