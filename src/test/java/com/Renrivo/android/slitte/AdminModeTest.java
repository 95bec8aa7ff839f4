/*
 * Robolectric test of the admin switch in the navigation drawer. It launches the activity through
 * AppHost on a device with NFC, signs in, and clicks the drawer's first row. It then checks the
 * user mode, the active flag of UAC group 1, that NFC foreground dispatch was disabled for the
 * activity, and that the page was loaded again. It recreates the activity to check that the mode
 * is kept, and checks that logging out ends it. Each step is followed by host.settle(), so
 * services, the main looper and workers finish before the asserts.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.ListView;

import com.Renrivo.android.slitte.data.model.UACGroup;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin mode of a user in UAC group 1, switched in the drawer and kept across recreation. */
@RunWith(RobolectricTestRunner.class)
public class AdminModeTest {
    /**
     * Owns the backend and every controller launched, and tears them down in tearDown.
     */
    private AppHost host;
    private ActivityController<SlitteActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // SlitteApp holds the groups statically, so they are cleared to keep groups from an
        // earlier test out.
        SlitteApp.setUACGroups(null);
        // a device with NFC
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Both the NFC shadow and the FEATURE_NFC flag are set, so the activity sees usable NFC
        // hardware.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        controller = host.launch(SlitteActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void tearDown() {
        // host.stop() skips controllers already destroyed, so destroying this one first is not
        // repeated.
        controller.pause().stop().destroy();
        host.stop();
    }

    @Test
    public void adminModeOnAndOffAcrossRecreation() {
        SlitteActivity activity = controller.get();
        // a visitor has no admin switch
        assertFalse(activity.isAdmin());
        // For a visitor the first row has an adapter item; once admin, that row is the switch,
        // whose item is null.
        assertNotNull(drawer(activity).getAdapter().getItem(0));

        // signed in (the login screen covers the activity), back to it: the data is loaded with the session
        LoginManager.getInstance().openTobitSession(null, null, "tester@qa.example", "secret");
        host.settle();
        // A pause followed by a resume replays the return from the login screen.
        controller.pause().resume();
        host.settle();
        assertTrue(activity.isAdmin());
        assertNull(drawer(activity).getAdapter().getItem(0));

        // ChaynsWebView.loadUrl builds a new header map on every call, so a different object
        // afterwards proves the page was loaded again.
        Object lastLoad = shadowOf(shownWebView()).getLastAdditionalHttpHeaders();
        clickAdminSwitch(activity);
        assertEquals(Globals.eUserModes.Admin, activity.getUserMode());
        assertTrue(adminGroup().isActive());
        // Switching to admin is expected to turn off NFC foreground dispatch for this very
        // activity.
        assertSame(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getDisabledActivity());
        assertNotSame(lastLoad, shadowOf(shownWebView()).getLastAdditionalHttpHeaders()); // the page was loaded again

        // recreated (the data is loaded again on resume): still admin, the group stays switched on
        activity = controller.recreate().get();
        host.settle();
        assertEquals(Globals.eUserModes.Admin, activity.getUserMode());
        assertTrue(adminGroup().isActive());

        clickAdminSwitch(activity);
        assertEquals(Globals.eUserModes.User, activity.getUserMode());
        assertFalse(adminGroup().isActive());
        // recreate replaces the activity on the same controller, so the local must take the new
        // instance.
        activity = controller.recreate().get();
        host.settle();
        assertEquals(Globals.eUserModes.User, activity.getUserMode());
        assertFalse(adminGroup().isActive());
    }

    @Test
    public void logoutEndsAdminMode() {
        LoginManager.getInstance().openTobitSession(null, null, "tester@qa.example", "secret");
        host.settle();
        controller.pause().resume();
        host.settle();
        SlitteActivity activity = controller.get();
        clickAdminSwitch(activity);
        assertEquals(Globals.eUserModes.Admin, activity.getUserMode());

        // While signed in, the login view logs out.
        activity.findViewById(R.id.tvLogin).performClick();
        host.settle();
        assertEquals(Globals.eUserModes.User, activity.getUserMode());
        assertFalse(adminGroup().isActive());
        // isAdmin is checked only after a further resume, once the data has been loaded again
        // without a session.
        controller.pause().resume();
        host.settle();
        assertFalse(activity.isAdmin());
    }

    private static ListView drawer(SlitteActivity activity) {
        return activity.findViewById(R.id.tabs_listview);
    }

    private void clickAdminSwitch(SlitteActivity activity) {
        ListView drawer = drawer(activity);
        // getView with a null convertView builds a fresh row for position 0, and performClick
        // fires that row's own click listener, not the list's item click.
        drawer.getAdapter().getView(0, null, drawer).performClick();
        host.settle();
    }

    private static android.webkit.WebView shownWebView() {
        // The cast throws if the current fragment is not a NewURLFragment.
        return ((NewURLFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment()).getWebView();
    }

    /**
     * Fails the test, rather than returning null, when group 1 is absent.
     */
    private static UACGroup adminGroup() {
        for (UACGroup group : SlitteApp.getUACGroups()) {
            if (group.getGroupID() == 1) {
                return group;
            }
        }
        throw new AssertionError("no group 1");
    }
}
