/*
 * Runs login and logout through the real activities with an AppHost backend, recording each
 * OnLoggedInEvent result in loggedIn. Tests reach the login screen from the drawer, sign in
 * through its form, or inject provider results and session calls. After each step they check the
 * session, the loaded page and its Authorization header, the bottom bar and the current tapp.
 * tearDown destroys the activity and clears the kept LoginManager and SettingsManager instances so
 * each test starts without a session.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.backend.BackendStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login and logout in the location app, and the session rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * One intent shared by all launches; it is never changed.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    private AppHost host;
    private BackendStandIn site;
    /**
     * Assigned in every test; tearDown assumes it is set.
     */
    private ActivityController<SlitteActivity> main;
    /**
     * One entry per login attempt, false for a failure, in order.
     */
    private final List<Boolean> loggedIn = new ArrayList<>();

    @Subscribe
    public void onLoggedIn(OnLoggedInEvent event) {
        loggedIn.add(event.isSuccess());
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered first so that events raised while tearing down are not recorded.
        EventBus.getInstance().unregister(this);
        main.pause().stop().destroy();
        host.stop();
        // Only tests that started their own site have one to stop.
        if (site != null) {
            site.stop();
        }
        LoginSite.forget(LoginManager.class, "instance");
        LoginSite.forget(SettingsManager.class, "INSTANCE");
    }

    @Test
    public void loginScreenOpensTheSessionAndFooterLogoutFallsBack() {
        main = host.launch(SlitteActivity.class, LAUNCHER);
        SlitteActivity activity = main.get();
        // Drawer item -500 opens the login screen rather than a page.
        clickDrawerItem(activity, -500);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(TobitLoginActivity.class.getName(), screen.getComponent().getClassName());
        // The main activity is paused and stopped, as Android does when the login screen covers
        // it.
        main.pause().stop();
        ActivityController<TobitLoginActivity> login = Robolectric.buildActivity(TobitLoginActivity.class, screen).setup();

        LoginSite.signIn(login.get(), "tester@qa.example", "wrong", host);
        assertEquals(Arrays.asList(false), loggedIn);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertFalse(login.get().isFinishing());
        ViewGroup form = (ViewGroup) ((ViewGroup) login.get().findViewById(android.R.id.content)).getChildAt(0);
        // The fifth child of the form shows the error, and the screen stays open for a new try.
        assertEquals("Login failed.", ((TextView) form.getChildAt(4)).getText().toString());

        LoginSite.signIn(login.get(), "tester@qa.example", "secret", host);
        assertEquals(Arrays.asList(false, true), loggedIn);
        assertTrue(login.get().isFinishing());
        String token = LoginManager.getInstance().getWebToken();
        NewURLFragment page = (NewURLFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment();
        assertEquals(host.backend.getBaseUrl() + "/page/start", shadowOf(page.getWebView()).getLastLoadedUrl());
        // The page is reloaded with the new web token as a Bearer header.
        assertEquals("Bearer " + token, shadowOf(page.getWebView()).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals(Arrays.asList("Start", "News", "Gallery", "Dates", "Messages"), bottomTitles(activity));
        // Return order as on a device: the login screen pauses, the main activity comes back, then
        // the login screen is stopped and destroyed.
        login.pause();
        main.restart().start().resume();
        login.stop().destroy();
        host.settle();

        clickDrawerItem(activity, 100600);
        // Admin mode is turned on so the logout can be seen to drop it back to User.
        activity.toggleMode(Globals.eUserModes.Admin);
        assertEquals(Globals.eUserModes.Admin, activity.getUserMode());
        TextView logout = activity.findViewById(R.id.tvLogin);
        logout.performClick();
        host.settle();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertEquals(Globals.eUserModes.User, activity.getUserMode());
        // Logout deactivates the first user-group entry and falls back to tapp 100100 with
        // fragment tag tapp_100100.
        assertFalse(SlitteApp.getUACGroups().get(0).isActive());
        assertEquals(100100, TabManager.getINSTANCE().getCurrentTappId());
        assertEquals("tapp_100100", BaseNavigationManager.getINSTANCE().getCurrentFragment().getTag());
    }

    @Test
    public void forceLoginWithoutAndWithSession() throws Exception {
        site = LoginSite.serveWith("forceLogin", true);
        main = host.launch(SlitteActivity.class, LAUNCHER);
        SlitteActivity activity = main.get();
        // Under force login without a session, the login screen is the only start, the bottom bar
        // is empty, and no page fragment is shown.
        assertEquals(TobitLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, bottomTitles(activity).size());
        assertNull(BaseNavigationManager.getINSTANCE().getCurrentFragment());

        LoginManager.getInstance().openTobitSession(null, null, "tester@qa.example", "secret");
        // The session opened in the background takes effect when the activity resumes: five tabs
        // and tapp 100100.
        main.pause().resume();
        host.settle();
        assertEquals(5, bottomTitles(activity).size());
        assertEquals(100100, TabManager.getINSTANCE().getCurrentTappId());

        // The session is kept for the next start and renewed with the web token the backend issued.
        String token = LoginManager.getInstance().getWebToken();
        LoginSite.forget(LoginManager.class, "instance");
        // After the instance is cleared, the same token is read back, so the session was kept
        // beyond the instance.
        assertEquals(token, LoginManager.getInstance().getWebToken());
        LoginManager.getInstance().renewWebToken();
        host.settle();
        assertTrue(LoginManager.getInstance().isLoggedIn());
        // Renewing keeps the login and replaces the token.
        assertNotEquals(token, LoginManager.getInstance().getWebToken());

        main.pause().stop().destroy();
        main = host.launch(SlitteActivity.class, LAUNCHER);
        activity = main.get();
        // With a kept session, the new start opens no login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(5, bottomTitles(activity).size());
        assertEquals(100100, TabManager.getINSTANCE().getCurrentTappId());

        // A logout under force login empties the bar; a tapp open to all stays.
        clickDrawerItem(activity, 251441);
        LoginManager.getInstance().logout(false);
        host.settle();
        assertEquals(0, bottomTitles(activity).size());
        assertEquals(251441, TabManager.getINSTANCE().getCurrentTappId());
    }

    @Test
    public void providerResultsOpenTheSession() throws Exception {
        main = host.launch(SlitteActivity.class, LAUNCHER);
        SlitteActivity activity = main.get();
        Intent google = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount",
                GoogleSignInAccount.zaa("{\"tokenId\":\"google-token-1\",\"expirationTime\":\"9999999999\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}"));
        activity.onActivityResult(TobitLoginActivity.GOOGLE_RESULTCODE, Activity.RESULT_OK, google);
        assertSessionOpened();
        activity.onActivityResult(140, Activity.RESULT_OK, new Intent().putExtra("tk", "twitter-token-1"));
        assertSessionOpened();
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("accessToken", "azure-token-1"));
        assertSessionOpened();
        EventBus.getInstance().post(new OnInstaLoggedInEvent("instagram-code-1"));
        assertSessionOpened();
        assertFalse(loggedIn.contains(false));
    }

    private void assertSessionOpened() {
        // Logs out afterwards, so the next provider result starts without a session.
        host.settle();
        assertTrue(LoginManager.getInstance().isLoggedIn());
        LoginManager.getInstance().logout(true);
    }

    private List<String> bottomTitles(SlitteActivity activity) {
        // Returns an empty list when the bar has no items, as under force login without a session.
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bottom.getMenu().size(); i++) {
            titles.add(bottom.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Builds the item's row from the adapter and clicks that view, then settles; throws
     * AssertionError if no item has a tab with this id.
     */
    private void clickDrawerItem(SlitteActivity activity, int tappId) {
        ListView drawer = activity.findViewById(R.id.tabs_listview);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NLevelItem && ((NLevelItem) item).getTab() != null && ((NLevelItem) item).getTab().getTappID() == tappId) {
                drawer.getAdapter().getView(i, null, drawer).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + tappId);
    }
}
