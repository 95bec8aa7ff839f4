/*
 * Robolectric tests that launch the main activity with a protocol link, then hand it further
 * intents and check which tapp id TabManager reports afterwards. The intents are protocol links,
 * notification splash intents, a main intent with a last-tapp extra and a beacon action. deliver
 * runs the pause, newIntent and resume sequence used for an already running singleTask activity,
 * idles the looper and the host, then reads the current tapp. The first test also covers the site
 * overlay opened by selectlocation and the login links. The second covers letter case in link
 * hosts and non-numeric tapp ids.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app started and opened by protocol, notification and beacon intents. */
@RunWith(RobolectricTestRunner.class)
public class OpenByIntentTest {
    /**
     * Scheme prefix for the app's links; protocol() appends the host and query to it.
     */
    private static final String PROTOCOL = "chayns-60021-08989://";
    private AppHost host;
    private ActivityController<SlitteActivity> app;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The app starts on the Messages tapp, which the first test expects to have the id 100300.
        app = host.launch(SlitteActivity.class, protocol("selecttapp?InternalName=Messages"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Delivers the intent to the running singleTask activity as Android does and returns the tapp then shown. */
    private int deliver(Intent intent) {
        // The activity is paused before newIntent and resumed after it. The looper is then given
        // 300 ms and the host is settled before the tapp id is read.
        app.pause().newIntent(intent).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        host.settle();
        return TabManager.getINSTANCE().getCurrentTappId();
    }

    private static Intent protocol(String link) {
        return new Intent(SlitteActivity.INTENT_ACTION_CHAYNS_PROTOCOL, Uri.parse(PROTOCOL + link));
    }

    private static Intent splash() {
        return new Intent("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION");
    }

    @Test
    public void intentsSelectTheTappOpenTheOverlayOrTheSession() {
        // The manifest must route the protocol action to SlitteActivity, otherwise none of these
        // links would reach it.
        assertEquals(SlitteActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(protocol("selecttapp?TappID=1"), 0).activityInfo.name);
        assertEquals(100300, TabManager.getINSTANCE().getCurrentTappId());
        assertEquals(251441, deliver(protocol("selecttapp?InternalName=News")));
        assertEquals(100700, deliver(protocol("selecttapp?ShowName=About%20us")));
        assertEquals(100300, deliver(protocol("selecttapp?TappID=100300")));
        // Position 2 resolves to Gallery's id, 250359, the third item of the bottom bar in the
        // navigation tests.
        assertEquals(250359, deliver(protocol("selecttapp?Position=2")));

        // Splash notifications select a tapp by tappId, by tappname with type ShowTapp, or by a
        // type and id pair. rss-Feed with id 7 lands on 100400.
        assertEquals(100900, deliver(splash().putExtra("tappId", "100900")));
        assertEquals(101000, deliver(splash().putExtra("type", "ShowTapp").putExtra("tappname", "Privacy")));
        assertEquals(100400, deliver(splash().putExtra("id", "7").putExtra("type", "rss-Feed")));
        assertEquals(100700, deliver(new Intent(Intent.ACTION_MAIN).putExtra("PREF_LAST_SELECTED_TAPP", 100700)));
        // Beacon action 1, with the parameter Dates, selects tapp 250357.
        assertEquals(250357, deliver(new Intent("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI")
                .putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 1).putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", "Dates")));

        // a page of another host is not opened in the overlay, which sends the user's session
        deliver(protocol("selectlocation?targetUri=" + Uri.encode("https://foreign.invalid/page")));
        // No overlay web view is created for a target on another host.
        assertNull(app.get().webviewChaynsSite);
        String page = host.backend.getBaseUrl() + "/page/other";
        // A target on the backend's own host opens in the overlay with the link's lang appended as
        // a query, and the tapp switches to 100100.
        assertEquals(100100, deliver(protocol("selectlocation?siteId=12345-67890&lang=de").putExtra("CHAYNS_INTENT_EXTRA_TARGETURI", page)));
        SlitteActivity activity = app.get();
        assertEquals(activity.findViewById(R.id.rlChaynsContent), activity.vChaynsSite.getParent());
        assertEquals(page + "?lang=de", shadowOf(activity.webviewChaynsSite).getLastLoadedUrl());
        // A protocol link loaded inside the overlay is intercepted (the result is true) and still
        // selects Imprint once the host settles.
        assertTrue(shadowOf(activity.webviewChaynsSite).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webviewChaynsSite, PROTOCOL + "selectTapp?ShowName=Imprint"));
        host.settle();
        assertEquals(100900, TabManager.getINSTANCE().getCurrentTappId());

        assertFalse(LoginManager.getInstance().isLoggedIn());
        deliver(protocol("login?accessToken=tobit-token-1"));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        // Logging out between the two links means enforcelogin is checked starting from a
        // logged-out state.
        LoginManager.getInstance().logout(true);
        deliver(protocol("enforcelogin?accessToken=tobit-token-1"));
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void authoritiesInAnyCaseAndOnlyNumericTappIds() {
        // Host matching ignores case: SelectTapp and SELECTTAPP act like selecttapp.
        assertEquals(251441, deliver(protocol("SelectTapp?InternalName=News")));
        assertEquals(100700, deliver(protocol("SELECTTAPP?TappID=100700")));
        // A non-numeric TappID is ignored, leaving 100700 from the previous link. A tappId extra
        // with a letter prefix is ignored the same way.
        assertEquals(100700, deliver(protocol("selecttapp?TappID=news")));
        assertEquals(100700, deliver(splash().putExtra("tappId", "x100900")));
    }
}
