package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.web.ChaynsCalls;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The web tests: the app started from the launcher against the backend stand-in, and what they do as the page or as Android. */
@RunWith(RobolectricTestRunner.class)
public abstract class WebTestBase {
    AppHost host;
    ActivityController<SlitteActivity> main;

    @Before
    public void launch() throws Exception {
        host = new AppHost();
        main = host.launch(SlitteActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void close() {
        main.pause().stop().destroy();
        host.stop();
    }

    static ChaynsWebView currentPage() {
        return ((NewURLFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment()).getWebView();
    }

    /** The page registers its JS functions through window.chaynsApp: key, function, key, function, ... */
    static void register(WebView web, String... keysAndFunctions) {
        ChaynsCalls bridge = (ChaynsCalls) shadowOf(web).getJavascriptInterface("chaynsApp");
        for (int i = 0; i < keysAndFunctions.length; i += 2) {
            bridge.registerCallback(keysAndFunctions[i], keysAndFunctions[i + 1]);
        }
    }

    /** The last screen of the type that the activity started. */
    static Intent started(Activity activity, Class<?> type) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
