/*
 * Launches SlitteActivity with a chaynsSite bundle built by site() from the backend's base URL. It
 * then checks the overlay view, the web view's URL and headers, the backend requests, a per-site
 * load counter, link handling, back navigation and how colour modes map. open() wraps the launch
 * and returns the created activity; each test gets its own AppHost.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The site overlay opened by a "chaynsSite" bundle against a site served by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SiteOverlayTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The extras carry URL, colour mode, main colour, site id, login flag and a parameter string
     * that is appended to the loaded URL, so /page/site is loaded as /page/site?lang=de.
     */
    private Bundle site(String path, String colorMode, boolean login) {
        Bundle site = new Bundle();
        site.putString("INTENT_EXTRA_URL_EXTERN", host.backend.getBaseUrl() + path);
        site.putString("INTENT_COLOR_MODE", colorMode);
        site.putString("INTENT_MAIN_COLOR", "#1E88E5");
        site.putString("INTENT_SITEID", "77777-11111");
        site.putBoolean("INTENT_LOGIN", login);
        site.putString("TAPP_ADDITIONAL_PARAM", "?lang=de");
        return site;
    }

    private SlitteActivity open(String path, String colorMode, boolean login) {
        return host.launch(SlitteActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("chaynsSite", site(path, colorMode, login))).get();
    }

    @Test
    public void chaynsSiteBundleShowsTheSiteInTheOverlay() {
        // The session is opened before settle, so the Authorization header checked below carries
        // its web token.
        LoginManager.getInstance().openTobitSession(LoginTypes.Google, "google-token-1");
        host.settle();
        SlitteActivity activity = open("/page/site", "0", true);

        // The overlay view has to be attached directly inside rlChaynsContent.
        assertEquals(activity.findViewById(R.id.rlChaynsContent), activity.vChaynsSite.getParent());
        // The URL is probed with a HEAD request before the web view loads it.
        assertTrue(host.backend.requests().contains("HEAD /page/site"));
        ShadowWebView web = shadowOf(activity.webviewChaynsSite);
        assertEquals(host.backend.getBaseUrl() + "/page/site?lang=de", web.getLastLoadedUrl());
        assertEquals("Bearer " + LoginManager.getInstance().getWebToken(), web.getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals("1", web.getLastAdditionalHttpHeaders().get("X-mychanys"));
        // The push POST goes to site 60021-08989, not to the bundle's 77777-11111.
        assertTrue(host.backend.requests().contains("POST /site/60021-08989/push"));

        WebViewClient client = web.getWebViewClient();
        // Two start/finish pairs are driven by hand, and the counter stored under the bundle's
        // site id ends at 2, one per pair.
        for (int load = 0; load < 2; load++) {
            client.onPageStarted(activity.webviewChaynsSite, web.getLastLoadedUrl(), null);
            client.onPageFinished(activity.webviewChaynsSite, web.getLastLoadedUrl());
        }
        assertEquals(2, Preferences.getPreference(RuntimeEnvironment.getApplication(), "77777-11111", 0));

        // A tel: link is taken over by the client, which returns true and starts an ACTION_DIAL
        // intent instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(activity.webviewChaynsSite, "tel:+49123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        // With two history entries, the first back goes back inside the web view; the second
        // closes the overlay, which is null only after the main looper idles for two seconds.
        web.pushEntryToHistory(host.backend.getBaseUrl() + "/page/site");
        web.pushEntryToHistory(host.backend.getBaseUrl() + "/page/site-2");
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.vChaynsSite);
    }

    @Test
    public void failedProbeStillLoadsAndColourModes() {
        // No session is opened and the backend does not serve this path, yet the page is still
        // loaded with the parameter appended.
        SlitteActivity activity = open("/missing/site", "1", false);
        assertEquals(host.backend.getBaseUrl() + "/missing/site?lang=de", shadowOf(activity.webviewChaynsSite).getLastLoadedUrl());
        // Mode 1 maps to DARK and 2 to PURE, while a non-numeric value such as dark falls back to
        // LIGHT.
        assertEquals(ColorManager.MODE.DARK, activity.chaynsSiteColorMode);
        // createChaynsSiteView can be called again on the open activity; settle lets each new view
        // finish before the mode is read.
        activity.createChaynsSiteView(site("/page/site", "2", false));
        host.settle();
        assertEquals(ColorManager.MODE.PURE, activity.chaynsSiteColorMode);
        activity.createChaynsSiteView(site("/page/site", "dark", false));
        host.settle();
        assertEquals(ColorManager.MODE.LIGHT, activity.chaynsSiteColorMode);
    }
}
