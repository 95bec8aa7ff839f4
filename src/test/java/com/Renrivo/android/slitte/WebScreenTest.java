/*
 * Tests that screens started by SlitteActivity show a sub-tapp, an external URL or, in app mode,
 * the kiosk tapp. Each screen is launched from the intent the main activity started or from a
 * built intent. assertShows checks the title, the up arrow, the loaded URL and header, and that
 * the screen is not finishing. A screen launched without extras finishes at once.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tapp, sub-tapp or external URL in its own screen (WebActivity, KioskTappActivity in app mode). */
public class WebScreenTest extends WebTestBase {
    @Test
    public void subTappUrlAndNothingToShow() {
        // Selecting tapp 200100 makes the main activity start a WebActivity; started() pulls that
        // intent for the launch.
        main.get().onSelectTabEvent(new OnSelectTapEvent(200100, null, OnSelectTapEvent.TapEventType.TAPPID, true));
        host.settle();
        WebActivity sub = host.launch(WebActivity.class, started(main.get(), WebActivity.class)).get();
        assertShows(sub, "Open details", "/page/start-detail");
        // The home item finishes the screen, as back does for the external-URL screen.
        sub.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(sub.isFinishing());

        WebActivity url = host.launch(WebActivity.class, new Intent(main.get(), WebActivity.class)
                .putExtra("INTENT_EXTRA_URL_EXTERN", host.backend.getBaseUrl() + "/page/extern").putExtra("INTENT_EXTRA_TITLE", "Extern")).get();
        assertShows(url, "Extern", "/page/extern");
        url.onBackPressed();
        assertTrue(url.isFinishing());

        // With no tapp or URL extra the screen finishes and never creates its URL fragment.
        WebActivity none = host.launch(WebActivity.class, new Intent(main.get(), WebActivity.class)).get();
        assertTrue(none.isFinishing());
        assertNull(none.m_urlFragment);
    }

    @Test
    public void appModeShowsItsTappInTheKioskScreen() {
        // The settings string as served is kept so the finally block can put it back into the
        // SettingsManager singleton.
        String served = Preferences.getPreference(RuntimeEnvironment.getApplication(), "PREF_DATA_SETTINGS", (String) null);
        JsonObject settings = JsonParser.parseString(served).getAsJsonObject();
        settings.getAsJsonObject("appModeSettings").addProperty("enabled", true);
        SettingsManager.getINSTANCE().setSettings(settings.toString());
        try {
            // The pause and resume make the main activity read the changed settings and start the
            // kiosk screen.
            main.pause().resume();
            KioskTappActivity kiosk = host.launch(KioskTappActivity.class, started(main.get(), KioskTappActivity.class)).get();
            // Passing the kiosk screen to assertShows needs KioskTappActivity to be a WebActivity;
            // its title is the location name.
            assertShows(kiosk, main.get().getString(R.string.location_name), "/page/start");
            kiosk.onBackPressed();
            assertTrue(kiosk.isFinishing());
        } finally {
            SettingsManager.getINSTANCE().setSettings(served);
        }
    }

    private void assertShows(WebActivity screen, String title, String path) {
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(title, bar.getTitle().toString());
        // The up arrow is on when the DISPLAY_HOME_AS_UP bit is set.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ShadowWebView web = shadowOf(screen.m_urlFragment.getWebView());
        assertEquals(host.backend.getBaseUrl() + path, web.getLastLoadedUrl());
        // Every page load must carry the X-mychanys header with value "1".
        assertEquals("1", web.getLastAdditionalHttpHeaders().get("X-mychanys"));
        assertFalse(screen.isFinishing());
    }
}
