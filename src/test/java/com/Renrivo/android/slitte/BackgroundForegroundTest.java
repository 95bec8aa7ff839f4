/*
 * Drives the activity through stop and restart while setting the process importance that
 * ActivityManager reports, which tells leaving the app apart from another app screen covering it.
 * It checks the flags SlitteApp keeps for reload, rating and stream playback. It also checks that
 * the web token changes after a real return and that the rate dialog appears on the third launch.
 * A third test sets the manufacturer and advances the main looper's clock, then checks the PNG
 * screenshots in the files directory and the settings activity that was started.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app going to the background and coming back; the product device's screenshots. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundForegroundTest {
    private AppHost host;
    private ActivityController<SlitteActivity> controller;
    /**
     * The application context, used for preferences and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // the state of a freshly started process
        SlitteApp.setShowRateDialog(true);
        // Set before each test so the checks do not depend on values another test left in these
        // static flags.
        SlitteApp.setReloadOnForground(false);
        SlitteApp.setIsPlayStream(false);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        host.stop();
    }

    /** Signed in, the stream played on start. */
    private void launch() {
        // Asks the app to start the stream on launch; the media info lets the shadow MediaPlayer
        // prepare the stream URL as a 60000 ms track with no preparation delay.
        Preferences.setPreference(app, "PREF_AUDIO_PLAY_ON_START", true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.backend.getBaseUrl() + "/page/stream"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Signing in before the launch means the activity starts with a session and a web token.
        LoginManager.getInstance().openTobitSession(null, null, "tester@qa.example", "secret");
        host.settle();
        controller = host.launch(SlitteActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(SlitteApp.isPlayStream());
    }

    /** The activity stops; Android then reports the app's process in front or cached. */
    private void stop(boolean appInFront) {
        // The app's only reported process: FOREGROUND stands for another app screen covering the
        // activity, CACHED for the user leaving the app.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = appInFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        // The processes are set before the stop, so whatever runs on stop sees the chosen
        // importance.
        controller.pause().stop();
        host.settle();
    }

    @Test
    public void stopThenRestartSetsTheFlagsAndRatesOnTheThirdLaunch() {
        launch();
        String token = LoginManager.getInstance().getWebToken();
        // Each stop and restart counts as one launch. With launch 1 done before the loop, the loop
        // runs launches 2 and 3 and checks before each that no dialog is shown. The rate dialog is
        // expected only after the third launch.
        for (int launch = 2; launch <= 3; launch++) {
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            stop(false);
            assertTrue(SlitteApp.isReloadOnForground());
            assertTrue(SlitteApp.showRateDialog());
            // PREF_AUDIO_PLAY_IN_BACKGROUND is unset here, so leaving the app is expected to stop
            // the stream.
            assertFalse(SlitteApp.isPlayStream());

            controller.restart().resume();
            host.settle();
            assertFalse(SlitteApp.isReloadOnForground());
            // Coming back from the background is expected to bring a new web token while the user
            // stays logged in.
            assertNotEquals(token, LoginManager.getInstance().getWebToken());
            assertTrue(LoginManager.getInstance().isLoggedIn());
            // The newest token becomes the value the next round compares against.
            token = LoginManager.getInstance().getWebToken();
        }
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals("Do you like Slitte?", shadowOf(rate).getTitle().toString());
    }

    @Test
    public void onlyLeavingTheAppSetsTheFlagsAndBackgroundPlayKeepsTheStream() {
        launch();
        String token = LoginManager.getInstance().getWebToken();
        // another screen of the app covers the activity
        stop(true);
        // With importance FOREGROUND, no flag is set and the stream keeps playing; after the
        // restart the token is unchanged.
        assertFalse(SlitteApp.isReloadOnForground());
        assertFalse(SlitteApp.showRateDialog());
        assertTrue(SlitteApp.isPlayStream());
        controller.restart().resume();
        host.settle();
        assertEquals(token, LoginManager.getInstance().getWebToken());

        // With background play on, leaving the app still sets the reload flag but keeps the stream
        // playing.
        Preferences.setPreference(app, "PREF_AUDIO_PLAY_IN_BACKGROUND", true);
        stop(false);
        assertTrue(SlitteApp.isReloadOnForground());
        assertTrue(SlitteApp.isPlayStream());
    }

    @Test
    public void productDeviceWritesScreenshots() throws IOException {
        // This manufacturer marks the device as the product device.
        ShadowBuild.setManufacturer("Renrivo");
        controller = host.launch(SlitteActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // idleFor moves the main looper's clock ahead 40 s and runs every task due in that span,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        File dir = new File(app.getFilesDir(), "Screenshots");
        for (String name : new String[]{"1.png", "2.png", "Slitte-1_amazon.png", "Slitte-2_amazon.png"}) {
            byte[] png = Files.readAllBytes(new File(dir, name).toPath());
            // Bytes 1 to 3 of a PNG file are the ASCII letters PNG. A missing file makes
            // readAllBytes throw, and the file name serves as the failure message.
            assertEquals(name, "PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        }
        // The next activity started is expected to be the settings screen.
        assertEquals(SlittePreferenceActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
