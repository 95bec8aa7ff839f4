package com.Renrivo.android.slitte;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.backend.BackendStandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version check and update, pushes and tab changes, check-in, settings and shortcut; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesPushesCheckinTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<BackendStandIn> backends = new ArrayList<>();
    /**
     * Launch order matters: started.get(0) is the first launch, and the tests pause and resume it
     * to make it load again.
     */
    private final List<ActivityController<SlitteActivity>> started = new ArrayList<>();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Unregistering from both the main and the notification bus stops that instance from
        // reacting to events this test posts.
        if (SlitteActivity.getInstance() != null) { // an earlier test's activity that was never destroyed
            EventBus.getInstance().unregister(SlitteActivity.getInstance());
            EventBus.getNotificationInstance().unregister(SlitteActivity.getInstance());
        }
        // Croutons still queued from a previous test could otherwise appear on screen and make
        // shows() match.
        Crouton.cancelAllCroutons();
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        // Drives each activity through pause, stop and destroy in lifecycle order before the
        // servers it talked to are stopped.
        for (ActivityController<SlitteActivity> c : started) c.pause().stop().destroy();
        Crouton.cancelAllCroutons();
        // launchLoggedInNearThePlace puts a connected client in a static field, so it is set back
        // to null after every test.
        apiClient(null);
        for (BackendStandIn b : backends) b.stop();
        host.stop();
    }

    @Test
    public void versionWarningAndStop() throws Exception {
        // With warnVersion 2 the prompt is cancelable and OK keeps the activity running; with
        // minVersion 2 (next launch) it is not cancelable and OK finishes the activity.
        backends.add(SiteDataCopy.serve(tmp.newFolder(), d -> d.getAsJsonObject("version").addProperty("warnVersion", 2)));
        SlitteActivity activity = launch();
        // The first line logged under this tag must be the update check, so it runs at start-up.
        assertTrue(ShadowLog.getLogsForTag("HockeyAppManager").get(0).msg.startsWith("checkForUpdates"));
        clickOk("A newer version of the app is available.", true);
        assertFalse(activity.isFinishing());

        backends.add(SiteDataCopy.serve(tmp.newFolder(), d -> d.getAsJsonObject("version").addProperty("minVersion", 2)));
        activity = launch();
        clickOk("A newer version of the app is available.", false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerPlayVersionDownloadedShowsUpdateSnackbar() throws Exception {
        SlitteActivity activity = launch();
        assertNull(updateBar(activity));
        backends.add(SiteDataCopy.serve(tmp.newFolder(), d -> SiteDataCopy.stores(d).addProperty("play", 2)));
        started.get(0).pause().resume();
        host.settle();
        // The bar's action opens the Play Store details page for this package, and the bar is gone
        // afterwards.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), clickUpdate(activity).getDataString());
        assertNull(updateBar(activity));
    }

    /** The ignore list names the current tapp by internal name, show name or id. */
    @Test
    public void pushShownUnlessCurrentTappIgnoredAndTabsChangeRebuildsBar() throws Exception {
        SlitteActivity activity = launch();
        // Makes tapp 100700 current before the pushes arrive, so each push's ignore list is
        // matched against it.
        EventBus.getInstance().post(new OnSelectTapEvent(100700, null, OnSelectTapEvent.TapEventType.TAPPID, true));
        host.settle();
        push(activity, "by name", "1;4711", "ABOUT");
        push(activity, "by show name", "ShowTapp", "x;about us");
        push(activity, "by id", "2", "100700");
        push(activity, "New order", "1;4711", "Start;100100;Start detail");
        // The first three pushes each name the current tapp in their semicolon-separated lists;
        // the last names only other tapps, so only it is shown.
        assertFalse(shows(activity, "by name") || shows(activity, "by show name") || shows(activity, "by id"));
        assertTrue(shows(activity, "New order"));
        // The push-registration request code makes the app post both the ticker and the push
        // registration; containsAll ignores order and any other requests.
        activity.sendBroadcast(new Intent("com.Renrivo.android.slitte.broadcast_input_intent")
                .putExtra("requestcode", Globals.eRequestCodes.PushRegistration.ordinal()));
        host.settle();
        assertTrue(host.backend.requests().containsAll(Arrays.asList(
                "POST /site/60021-08989/ticker", "POST /site/60021-08989/pushregistration")));

        backends.add(SiteDataCopy.serve(tmp.newFolder(), d -> {
            // Removing index 3 shifts later tabs down, so tabs.get(3) is then the old fifth tab,
            // whose suffix text becomes the badge "7".
            JsonArray tabs = d.getAsJsonArray("tabs").get(0).getAsJsonObject().getAsJsonArray("tabs");
            tabs.remove(3);
            tabs.get(3).getAsJsonObject().getAsJsonObject("suffix").getAsJsonObject("text").addProperty("value", "7");
        }));
        started.get(0).pause().resume();
        host.settle();
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < bottom.getMenu().size(); i++) items.add(bottom.getMenu().getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Start", "News", "Gallery", "Messages", "About us"), items);
        // Child 0 of the bottom bar is its menu view, and its fourth item ("Messages") is the tab
        // edited above.
        TextView badge = ((BottomNavigationMenuView) bottom.getChildAt(0)).getChildAt(3).findViewById(R.id.badge);
        assertEquals("7", badge.getText().toString());
    }

    @Test
    public void dailyCheckinDialogChecksInWithStatus8() throws Exception {
        SlitteActivity activity = launchLoggedInNearThePlace();
        // First a non-cancelable welcome dialog; after OK a "Checked in." crouton, then a
        // cancelable dialog asking for confirmation at the front desk.
        clickOk("Welcome to Sample Site, you are checked in.", false);
        assertTrue(shows(activity, "Checked in."));
        clickOk("Your check-in needs to be confirmed at the front desk.", true);
        // The account request carries the person id stored by launchLoggedInNearThePlace.
        assertTrue(host.backend.requests().containsAll(Arrays.asList("POST /site/60021-08989/checkin", "GET /account?personId=111-222")));
    }

    @Test
    public void settingsWriteWhatTheAppReadsPushScreenAndShortcut() {
        SlitteActivity activity = launch();
        View play = activity.getSupportActionBar().getCustomView().findViewById(R.id.menu_slitte_play_audio);
        assertEquals(View.VISIBLE, play.getVisibility());
        ListView drawer = activity.findViewById(R.id.tabs_listview);
        // The last drawer entry holds the settings view; its click starts
        // SlittePreferenceActivity, which is then built from that started intent.
        drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer).findViewById(R.id.tvSettings).performClick();
        SlittePreferenceActivity settings = Robolectric.buildActivity(SlittePreferenceActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup entries = firstList(settings);
        assertEquals("Audio stream only on Wi-Fi", ((CheckBox) entries.getChildAt(1)).getText().toString());
        // Toggling the Wi-Fi-only audio entry hides the play button once the resumed activity
        // reads the setting again.
        entries.getChildAt(1).performClick();
        started.get(0).pause().resume();
        assertEquals(View.GONE, play.getVisibility());
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        assertEquals(0xFFF9F9F9, ((ColorDrawable) bottom.getBackground()).getColor());
        assertEquals("Dark mode", ((CheckBox) entries.getChildAt(5)).getText().toString());
        // Dark mode changes the bottom bar from the light 0xFFF9F9F9 to the color manager's
        // toolbar color after the resume.
        entries.getChildAt(5).performClick();
        started.get(0).pause().resume();
        assertEquals(ColorManager.MODE.DARK, ColorManager.getINSTANCE().getMode());
        assertEquals(ColorManager.getINSTANCE().getToolbar(), ((ColorDrawable) bottom.getBackground()).getColor());

        // The last preference entry opens the push screen, whose first checkbox is titled with the
        // site id.
        entries.getChildAt(entries.getChildCount() - 1).performClick();
        NewPushPreferenceActivity pushScreen = Robolectric.buildActivity(NewPushPreferenceActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        host.settle();
        assertEquals("60021-08989", ((CheckBox) firstList(pushScreen).getChildAt(0)).getText().toString());

        activity.getSupportActionBar().getCustomView().findViewById(R.id.tbOverflow).performClick();
        // The overflow button opens a popup list; its first item pins a shortcut for tapp 100100.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        assertEquals("tapp_100100", app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
    }

    @Test
    public void storePrecedencePlayThenAmazonThenCloud() throws Exception {
        installer("com.amazon.venezia");
        SlitteActivity activity = launch();
        // With Amazon as installer, all stores at 2 gives no bar; with Play at 0 and Amazon at 2
        // the bar links to the Amazon store.
        assertNull(versions(activity, 2, 2, 2));
        versions(activity, 0, 2, 2);
        assertEquals("amzn://apps/android?p=" + app.getPackageName(), clickUpdate(activity).getDataString());

        installer(null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = launch();
        // Without an installer, versions 1, 1, 2 give no bar; with 0, 2, 2 the action starts no
        // activity and instead writes the apk to external files.
        assertNull(versions(activity, 1, 1, 2));
        versions(activity, 0, 2, 2);
        assertNull(clickUpdate(activity));
        host.settle();
        File apk = new File(app.getExternalFilesDir(null), "60021-08989.apk");
        assertEquals("PK sample apk of 60021-08989", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void checkinDialogDueWhenLastOneWasBeforeToday0600() throws Exception {
        launchLoggedInNearThePlace();
        Calendar today6 = Calendar.getInstance();
        // Sets today at 06:00:00; each key is then tried 1 s after it (no new dialog) and 1 s
        // before it (one more dialog).
        today6.set(today6.get(Calendar.YEAR), today6.get(Calendar.MONTH), today6.get(Calendar.DAY_OF_MONTH), 6, 0, 0);
        int shown = ShadowDialog.getShownDialogs().size();
        for (String key : new String[]{"PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", "PREFERENCES_LAST_CHECKIN_TIMESTAMP"}) {
            Preferences.setPreference(app, key, today6.getTimeInMillis() + 1000);
            dataDownloaded();
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            Preferences.setPreference(app, key, today6.getTimeInMillis() - 1000);
            dataDownloaded();
            assertEquals(++shown, ShadowDialog.getShownDialogs().size());
            // Resetting the dialog-shown time to 0 keeps it from deciding the second round, where
            // only the check-in timestamp is varied.
            Preferences.setPreference(app, "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L);
        }
    }

    private SlitteActivity launch() {
        // A MAIN/LAUNCHER intent starts the activity as the launcher would; the newest controller
        // is at the end of the list.
        started.add(host.launch(SlitteActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        return started.get(started.size() - 1).get();
    }

    /** A Facebook session kept from before, location permission, the device at the place, Play services connected. */
    private SlitteActivity launchLoggedInNearThePlace() throws Exception {
        Preferences.setPreference(app, "PREF_WEB_TOKEN", "web-token");
        Preferences.setPreference(app, "PREF_PERSON_ID", "111-222");
        Preferences.setPreference(app, "PREF_FB_ACCESS_TOKEN", "fb-token");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.0678);
        here.setLongitude(7.0154);
        // The fix gets the current time so the location reads as fresh.
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Replaces the static googleApiClient with a connected stub before launch; tearDown sets
        // it back to null.
        apiClient(new SiteDataCopy.ConnectedApiClient());
        SlitteActivity activity = launch();
        // The check-in dialog is shown in response to a finished data update, so one is simulated
        // here.
        dataDownloaded();
        return activity;
    }

    private void dataDownloaded() {
        EventBus.getInstance().post(new OnUpdateCompleteEvent());
        // Runs main-looper work queued up to 200 ms ahead before settling the host.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        host.settle();
    }

    /**
     * A private static field, so reflection sets it with a null receiver.
     */
    private static void apiClient(Object client) throws Exception {
        Field field = SlitteApp.class.getDeclaredField("googleApiClient");
        field.setAccessible(true);
        field.set(null, client);
    }

    /**
     * A null store clears the installer, so the app sees no store source.
     */
    @SuppressWarnings("deprecation")
    private void installer(String store) {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), store);
    }

    /**
     * Checks the latest dialog's message and cancelability, then presses its positive button.
     */
    private void clickOk(String message, boolean cancelable) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(cancelable, shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private void push(SlitteActivity activity, String message, String type, String ignore) {
        activity.sendBroadcast(new Intent("com.Renrivo.android.slitte.broadcast_input_intent")
                .putExtra("requestcode", Globals.eRequestCodes.PushMessage.ordinal())
                .putExtra("message", message).putExtra("type", type).putExtra("ignoretapps", ignore));
        host.settle();
        // Advances the main looper by 1.5 s so a delayed crouton can appear before shows() looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        host.settle();
    }

    /** Store versions as a settings download brings them, then the network comes back; the update bar or null. */
    private ViewGroup versions(SlitteActivity activity, int play, int amazon, int cloud) throws Exception {
        JsonObject data = SiteDataCopy.sample(), stores = SiteDataCopy.stores(data);
        stores.addProperty("play", play);
        stores.addProperty("amazon", amazon);
        stores.addProperty("cloud", cloud);
        SettingsManager.getINSTANCE().setSettings(data.get("settings").toString());
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        return updateBar(activity);
    }

    /**
     * The bar is the container's first child or null; when present, child 1 is its text and child
     * 2 its action.
     */
    private static ViewGroup updateBar(SlitteActivity activity) {
        ViewGroup container = activity.findViewById(R.id.vSnackbarContainer);
        ViewGroup bar = (ViewGroup) container.getChildAt(0);
        assertTrue(bar == null || ((TextView) bar.getChildAt(1)).getText().toString().equals("A new version of the app is available."));
        return bar;
    }

    /** Taps the update bar's action; the activity it started, if any. */
    private Intent clickUpdate(SlitteActivity activity) {
        updateBar(activity).getChildAt(2).performClick();
        host.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Content view, its first child, then that child's first child: the list of preference
     * entries.
     */
    private static ViewGroup firstList(android.app.Activity activity) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** Whether a crouton (or other view) with the text is on screen. */
    private static boolean shows(SlitteActivity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search; the loop condition returns false at once for views that are not groups.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
