/*
 * Tests for the WebDialog singleton over the launched SlitteActivity: the URL and header its page
 * loads, its display when the page finishes, its response to keyboard events, and its dismissal.
 * Page loading is driven by hand: the tests call the dialog web view's client callbacks, then idle
 * the main looper. Dialog results go into a list, so a test can count how often the callback ran.
 * After each test the singleton's dialogs are reset, because the instance outlives the test.
 */
package com.Renrivo.android.slitte;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web dialog over the app: its page on this machine, shown with the content, dismissed with a result or by back. */
public class WebDialogTest extends WebTestBase {
    /**
     * One instance shared by every test, hence the reset in noDialogLeft.
     */
    private final WebDialog dialog = WebDialog.getInstance();
    private final List<JsonObject> results = new ArrayList<>();

    @After
    public void noDialogLeft() {
        dialog.resetWebDialogs();
    }

    @Test
    public void dialogShowsItsContentAndGivesTheResultOnce() {
        ShadowWebView page = open();
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches(host.backend.getBaseUrl()
                + "/page/webdialog\\?colormode=0&color=[0-9A-F]{6}&colorscheme=\\d+&os=Android&displaysize=[\\d.]+&lang=\\w+&fontid=1"));
        assertEquals("1", page.getLastAdditionalHttpHeaders().get("X-mychanys"));
        // The dialog is not shown yet; it waits for its page to finish.
        assertFalse(dialog.isWebDialogIsShown());

        // A second create while one is open: the call after the page finishes still passes
        // {"text":"hi"}, so this call's "dropped" data is not sent.
        dialog.createWebDialog(main.get(), results::add, false, false, false, null, Collections.singletonMap("text", "dropped"));
        idle();
        pageFinished();
        assertEquals("javascript:window.dialog.receiveAppCall({\"text\":\"hi\"});", page.getLastLoadedUrl());
        assertTrue(dialog.isWebDialogIsShown());
        // rlContainer is private; it must hang on the activity's content view and be visible.
        View box = ReflectionHelpers.getField(dialog, "rlContainer");
        assertEquals(main.get().findViewById(android.R.id.content), box.getParent());
        assertEquals(View.VISIBLE, box.getVisibility());

        // A keyboard of height 300 lifts the container by a 300 bottom margin; hiding it sets the
        // margin back to 0.
        EventBus.getInstance().post(new OnShowKeyboardEvent(true, 300));
        assertEquals(300, ((FrameLayout.LayoutParams) box.getLayoutParams()).bottomMargin);
        EventBus.getInstance().post(new OnShowKeyboardEvent(false, 0));
        assertEquals(0, ((FrameLayout.LayoutParams) box.getLayoutParams()).bottomMargin);

        dialog.dismissWebViewDialog(Collections.singletonMap("ok", true), false);
        // Only the first dismissal delivers a result (ok true); the second adds nothing, and the
        // container is detached.
        dialog.dismissWebViewDialog(Collections.singletonMap("ok", false), false);
        idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0).get("ok").getAsBoolean());
        assertNull(box.getParent());
        assertFalse(dialog.isWebDialogIsShown());
    }

    @Test
    public void backDismissesTheDialog() {
        ShadowWebView page = open();
        pageFinished();
        // With a BACK_BUTTON callback registered, back calls onBack(null) in the page and closes
        // the dialog without finishing the activity or giving a result.
        register(web(), "BACK_BUTTON", "onBack");
        main.get().onBackPressed();
        idle();
        assertEquals("onBack(null);", page.getLastEvaluatedJavascript());
        assertFalse(dialog.isWebDialogIsShown());
        assertFalse(main.get().isFinishing());
        assertTrue(results.isEmpty());

        // a dialog opened right after, locked to landscape, stays open past the back's fallback
        dialog.createWebDialog(main.get(), results::add, false, false, true, null, Collections.singletonMap("text", "again"));
        idle();
        pageFinished();
        // Three seconds lets any delayed work from the earlier back run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(dialog.isWebDialogIsShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.get().getRequestedOrientation());
    }

    private ShadowWebView open() {
        dialog.createWebDialog(main.get(), results::add, false, false, false, null, Collections.singletonMap("text", "hi"));
        idle();
        return shadowOf(web());
    }

    /** Android tells the dialog's web view client that its page finished loading. */
    private void pageFinished() {
        // Reports the same URL the dialog last loaded, so the client treats the page as finished.
        String url = shadowOf(web()).getLastLoadedUrl();
        shadowOf(web()).getWebViewClient().onPageStarted(web(), url, null);
        shadowOf(web()).getWebViewClient().onPageFinished(web(), url);
        idle();
    }

    private ChaynsWebView web() {
        return ReflectionHelpers.getField(dialog, "mWebViewDialog");
    }
}
