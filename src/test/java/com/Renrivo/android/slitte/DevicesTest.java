/*
 * Drives the main activity through its device features and checks what each one hands back to the
 * page, the services it starts, or the events it posts. Each test starts a fresh AppHost whose
 * backend serves the site, launches the activity as the launcher would, and reaches the current
 * web page through page() and calls(). Page callbacks are registered by name before the feature is
 * used, and results are read back as the last JavaScript the page evaluated. Camera, Bluetooth,
 * NFC, activity manager and media player state are set through Robolectric shadows before the
 * activity reacts to them.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.le.AdvertiseData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.graphics.ImageFormat;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsCalls;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR scan, audio stream, Bluetooth, NFC, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Created anew in setUp and stopped in tearDown, so no backend or app state is shared between
     * tests.
     */
    private AppHost host;
    /**
     * The backend's stream page URL; the media player is given media info under this exact key,
     * and the start-stream intent must carry the same string.
     */
    private String stream;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener in arrival order: card events as the event object, notifications as
     * their message string. The NFC test checks both order and count.
     */
    private final List<Object> seen = new ArrayList<>();
    /**
     * Registered on both buses only in the NFC test, but unregistered from both after every test.
     */
    private final Object listener = new Object() {
        @Subscribe public void card(OnProCardEvent e) { seen.add(e); }
        @Subscribe public void notice(OnShowNotificationEvent e) { seen.add(e.getMessage()); }
    };

    /**
     * The play flag is reset because it is static on SlitteApp and would otherwise carry a playing
     * state from one test into the next.
     */
    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        stream = host.backend.getBaseUrl() + "/page/stream";
        SlitteApp.setIsPlayStream(false);
        // Set here and cleared in tearDown, so the property is in effect only while one of these
        // tests runs.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        EventBus.getInstance().unregister(listener);
        EventBus.getNotificationInstance().unregister(listener);
        host.stop();
    }

    /**
     * Same intent the launcher sends, so the activity takes its normal start path.
     */
    private ActivityController<SlitteActivity> launch() {
        return host.launch(SlitteActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Casts the navigation manager's current fragment, so it fails if no page is open or the
     * current fragment is not a NewURLFragment.
     */
    private static ChaynsWebView page() {
        return ((NewURLFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment()).getWebView();
    }

    private static ChaynsCalls calls() {
        return (ChaynsCalls) page().getChaynsCalls();
    }

    /**
     * Front camera with a title: the scanned text reaches the page callback. Back camera with no
     * texts and last argument 1: the scanner finishes by itself and the page gets an empty string.
     */
    @Test
    public void qrScanReachesThePageAndTheTimeoutGivesEmpty() {
        SlitteActivity activity = launch().get();
        // The QR result is delivered as a call to the JavaScript function registered here, which
        // is why the expected script is onQr("...").
        calls().registerCallback("QR_CODE", "onQr");

        activity.showQRScanner("Scan", "your ticket", false, QRScanCall.CameraType.FRONT, 0);
        host.settle();
        // Takes the scanner request off the started-activity queue; it is then used both to build
        // the scanner and to return its result.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.hasExtra(QRScannerActivity.INTENT_EXTRA_FRONT_CAMERA));
        // The scanner is built from the captured request, so its extras (front camera, texts) are
        // the ones the activity put in.
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, request).setup().get();
        assertEquals("Scan", ((TextView) scanner.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("your ticket", ((TextView) scanner.findViewById(R.id.tvSubtitle)).getText().toString());
        scanner.handleResultPlay("TICKET-42");
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass one activity's result to another, so the scanner's result code
        // and intent are handed to the main activity by hand.
        shadowOf(activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        host.settle();
        assertEquals("onQr(\"TICKET-42\");", shadowOf(page()).getLastEvaluatedJavascript());

        // Only the back camera is asked for here, so the front-camera extra must be absent from
        // the request.
        activity.showQRScanner(null, null, false, QRScanCall.CameraType.BACK, 1);
        host.settle();
        request = shadowOf(activity).getNextStartedActivity();
        assertFalse(request.hasExtra(QRScannerActivity.INTENT_EXTRA_FRONT_CAMERA));
        scanner = Robolectric.buildActivity(QRScannerActivity.class, request).setup().get();
        // Between setup and the finishing check only this settle runs, so the scanner ends without
        // any result being passed in.
        host.settle();
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        host.settle();
        // The empty string, not null, is what the page receives when no code was read.
        assertEquals("onQr(\"\");", shadowOf(page()).getLastEvaluatedJavascript());
    }

    /** The back or front camera as asked (cameras without a facing skipped); frames sized to the smallest size covering 1024x768, else the largest. */
    @Test
    public void scannerPicksCameraAndFrameSize() {
        launch();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // This camera has no facing and the largest size; if it were chosen, both results would be
        // 4000x3000.
        shadowOf(cameras).addCamera("0", camera(null, new Size(4000, 3000)));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK,
                new Size(1920, 1080), new Size(1280, 960), new Size(640, 480)));
        // Neither 800x600 nor 640x480 covers 1024x768, so the larger, 800x600, is expected for the
        // front camera.
        shadowOf(cameras).addCamera("2", camera(CameraCharacteristics.LENS_FACING_FRONT, new Size(800, 600), new Size(640, 480)));
        // The permission is granted before any scanner opens, so the scanner goes on to set up the
        // camera.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);

        assertEquals("w: 1280 h: 960", frameSize(new Intent(app, QRScannerActivity.class)));
        assertEquals("w: 800 h: 600", frameSize(new Intent(app, QRScannerActivity.class)
                .putExtra(QRScannerActivity.INTENT_EXTRA_FRONT_CAMERA, true)));
    }

    /**
     * A null facing leaves LENS_FACING unset, which is how the camera without a facing is built.
     */
    private static CameraCharacteristics camera(Integer facing, Size... sizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            // Sizes are registered for YUV_420_888 only; a camera with no sizes gets an empty map.
            map.addOutputSize(ImageFormat.YUV_420_888, size);
        }
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        if (facing != null) {
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        }
        return characteristics;
    }

    /** Opens the scanner, lets its preview surface appear as Android does, and reads the frame size it configured. */
    private String frameSize(Intent intent) {
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, intent).setup().get();
        TextureView preview = scanner.findViewById(R.id.tvCameraPreview);
        // The texture is set first so that getSurfaceTexture() returns it when it is passed to the
        // listener.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        // Cleared so the log search below finds only lines written by this scanner, not by one
        // opened earlier.
        ShadowLog.clear();
        // A portrait 1080x1920 surface is reported, as a phone would when the preview appears.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 1080, 1920);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException e) {
            // past the frame set-up: the camera stand-in takes no null handler for the capture session (Android uses the caller's looper)
        }
        // The first matching log line wins; the rest after the prefix is returned, such as "w:
        // 1280 h: 960", or null if no frame size was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("Configure ImageReader -> ")) {
                return item.msg.substring("Configure ImageReader -> ".length());
            }
        }
        return null;
    }

    /**
     * Play-on-start starts the stream; hiding the button stops it; the button starts it again with
     * the stream URL; with Wi-Fi-only on, a click hides the button and stops the stream.
     */
    @Test
    public void siteStreamPlaysOnStartAndFromTheButtonAndWifiOnlyHidesIt() {
        // Duration 600000 ms and a 10 ms preparation delay; the 20 ms idles after a start let that
        // preparation finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 10));
        Preferences.setPreference(app, "PREF_AUDIO_PLAY_ON_START", true);
        SlitteActivity activity = launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The play button lives in the action bar's custom view, not in the activity layout.
        ImageView play = activity.getSupportActionBar().getCustomView().findViewById(R.id.menu_slitte_play_audio);
        assertTrue(SlitteApp.isPlayStream());
        // While playing, the button shows the stop icon; below, after the stop, it shows the play
        // icon.
        assertEquals(R.drawable.ic_action_stop_stream, shadowOf(play.getDrawable()).getCreatedFromResId());

        EventBus.getInstance().post(new OnShowPlayPauseButton(false));
        assertEquals(View.GONE, play.getVisibility());
        // peek leaves the intent in the queue, so later peeks see it until something takes it.
        assertEquals("com.Renrivo.android.slitte.STOP_STREAM", shadowOf(app).peekNextStartedService().getAction());
        host.settle();
        assertFalse(SlitteApp.isPlayStream());
        assertEquals(R.drawable.ic_action_play_stream, shadowOf(play.getDrawable()).getCreatedFromResId());
        EventBus.getInstance().post(new OnShowPlayPauseButton(true));
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        Intent start = shadowOf(app).peekNextStartedService();
        assertEquals("com.Renrivo.android.slitte.START_STREAM", start.getAction());
        // The start intent carries the same URL the media player was given info for.
        assertEquals(stream, start.getStringExtra("INTENT_EXTRA_STREAM_URL"));
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(SlitteApp.isPlayStream());

        // Set after the stream is playing, so it affects only the following click.
        Preferences.setPreference(app, "PREF_AUDIO_ONLY_ON_WIFI", true);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals("com.Renrivo.android.slitte.STOP_STREAM", shadowOf(app).peekNextStartedService().getAction());
    }

    /** Leaving the app (StopAppTask) stops the stream only when background play is off. */
    @Test
    public void leavingStopsTheStreamUnlessBackgroundPlayIsOn() {
        ActivityController<SlitteActivity> controller = launch();
        // The app's only running process is reported as IMPORTANCE_CACHED, meaning it is not in
        // the foreground when the activity stops.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        Preferences.setPreference(app, "PREF_AUDIO_PLAY_IN_BACKGROUND", true);
        // With background play on, no start of the stream service appears within the whole polling
        // window of started().
        controller.pause().stop();
        assertNull(started(AudioStreamService.class));

        // The activity returns to the foreground before the setting changes, so the second stop is
        // a separate leave.
        controller.restart().resume();
        Preferences.setPreference(app, "PREF_AUDIO_PLAY_IN_BACKGROUND", false);
        controller.pause().stop();
        Intent stop = started(AudioStreamService.class);
        assertEquals("com.Renrivo.android.slitte.STOP_STREAM", stop.getAction());
    }

    /** The start of the given service once the app's workers are done (taken from the host, which then runs none of them). */
    private Intent started(Class<?> service) {
        // Up to 40 rounds with a 50 ms sleep each, so about 2 s for work off the main thread to
        // start the service.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedService removes each intent it returns, so services started by other
            // classes are dropped from the queue while searching.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // Compares component class names only; an intent with no component would throw
                // here.
                if (intent.getComponent().getClassName().equals(service.getName())) {
                    return intent;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and the method returns null as if nothing had
                // started.
                break;
            }
        }
        return null;
    }

    /**
     * Enabling Bluetooth starts one scan; the GATT server reports status, connected devices and
     * write answers; the setup server re-advertises with each new key, even when an unbind is
     * refused.
     */
    @Test
    public void bleServicesBindAndAnswer() {
        SlitteActivity activity = launch().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Only the enable result with RESULT_OK is delivered; the adapter was already marked
        // enabled before it.
        shadowOf(activity).callOnActivityResult(SlitteActivity.INTENT_BLUETOOTH_ACTIVATED, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        List<Object> server = new ArrayList<>();
        activity.bleServer(true, server::add);
        host.settle();
        // The first answer serialises to bleStatus 1 while the server is being switched on.
        assertEquals("{\"bleStatus\":1}", new Gson().toJson(server.get(0)));
        // The service and its GATT server are read from private fields so the test can act as a
        // remote device.
        BleServerService ble = ReflectionHelpers.getField(activity, "mBluetoothLeService");
        BluetoothGattServer gatt = ReflectionHelpers.getField(ble, "m_server");
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(gatt).notifyConnection(device);
        // A connection makes the server answer with the list of connected device addresses.
        assertEquals(Collections.singletonList("00:11:22:33:44:55"), server.get(1));
        List<Object> wifi = new ArrayList<>();
        activity.bleWifiScan("4711", wifi::add);
        // A write to the second characteristic of the first service, request id 1, whose bytes are
        // handed to the Wi-Fi scan callback as text.
        shadowOf(gatt).notifyOnCharacteristicWriteRequest(device, 1, gatt.getServices().get(0).getCharacteristics().get(1),
                false, true, 0, "[\"HomeNet\"]".getBytes(StandardCharsets.UTF_8));
        activity.bleConnectWifi("00:aa", "secret", 2, null, null, null, wifi::add);
        // A second write, request id 2, answers the connect call on the same callback list, after
        // the scan answer.
        shadowOf(gatt).notifyOnCharacteristicWriteRequest(device, 2, gatt.getServices().get(0).getCharacteristics().get(1),
                false, true, 0, "connected".getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("[\"HomeNet\"]", "connected"), wifi);

        List<Integer> setup = new ArrayList<>();
        activity.startBleServer(true, "4711", setup::add);
        host.settle();
        assertEquals(Collections.singletonList(1), setup);
        // The key passed to startBleServer is what is advertised as service data.
        assertEquals("4711", advertisedKey(adapter));

        // while running: connected devices answered; the setup server is unbound and bound again after 3 s
        ActivityManager.RunningServiceInfo gattService = new ActivityManager.RunningServiceInfo();
        gattService.service = new ComponentName(app, BleServerService.class);
        ActivityManager.RunningServiceInfo setupService = new ActivityManager.RunningServiceInfo();
        setupService.service = new ComponentName(app, AutostartBleServerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(gattService, setupService));
        activity.bleServer(true, server::add);
        // With the server running, asking again answers with the connected devices instead of a
        // status.
        assertEquals(Collections.singletonList("00:11:22:33:44:55"), server.get(2));
        activity.startBleServer(true, "4712", setup::add);
        // The 3 s idle covers the delay before the setup server is bound again with key 4712.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.settle();
        assertEquals("4712", advertisedKey(adapter));

        // running, but not bound by this activity: Android refuses to unbind a connection it doesn't hold
        activity.startBleServer(false, null, setup::add);
        // Active only for the restart with 4713, so that restart meets a refused unbind and must
        // still advertise the new key.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        activity.startBleServer(true, "4713", setup::add);
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.settle();
        assertEquals("4713", advertisedKey(adapter));
        // Four startBleServer calls leave three entries, all 1.
        assertEquals(Arrays.asList(1, 1, 1), setup);

        activity.bleServer(false, server::add);
        // Switching the server off answers with bleStatus 0 as the fourth server answer.
        assertEquals("{\"bleStatus\":0}", new Gson().toJson(server.get(3)));
    }

    private static String advertisedKey(BluetoothAdapter adapter) {
        // Fails if nothing has been advertised; with several service-data entries only the first
        // one in map order is read.
        AdvertiseData data = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        return new String(data.getServiceData().values().iterator().next(), StandardCharsets.UTF_8);
    }

    /**
     * With the recognition callback the tag goes to the check service; with the RFID callback the
     * page gets the tag id; with the person-id callback it gets the account or null.
     */
    @Test
    public void nfcTagGoesToTheRecognitionServiceTheRfidEventOrTheAccountLookup() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<SlitteActivity> controller = launch();
        SlitteActivity activity = controller.get();
        // The activity must have turned on foreground dispatch for itself while resuming.
        assertEquals(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());
        EventBus.getInstance().register(listener);
        EventBus.getNotificationInstance().register(listener);

        calls().registerCallback("NFC_RECOGNITION", "onSeen");
        touch(controller, tag("04A1B2C3"));
        Intent check = started(NFCRecognitionCheckService.class);
        // The service receives the whole tag intent, so its action is still NDEF_DISCOVERED.
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, ((Intent) check.getParcelableExtra("INTENT_EXTRA_NFC_DATA")).getAction());

        // Registering null removes the recognition callback, so the next tag takes the RFID path.
        calls().registerCallback("NFC_RECOGNITION", null);
        calls().registerCallback("NFC_RFID", "onRfid");
        touch(controller, tag("04A1B2C3"));
        host.settle();
        // Two entries arrive, the second being the recognised-card message for account 111-222.
        assertEquals(Arrays.asList(app.getString(R.string.this_card_with_is_reconized, "111-222"), 2), Arrays.asList(seen.get(1), seen.size()));
        // The tag id is passed to the page as the hex text it was built from.
        assertEquals("onRfid(\"04A1B2C3\");", shadowOf(page()).getLastEvaluatedJavascript());

        calls().registerCallback("NFC_RFID", null);
        calls().registerCallback("NFC_PERSON_ID", "onPerson");
        // Cleared so the indexes below count only this touch.
        seen.clear();
        touch(controller, tag("04A1B2C3"));
        host.settle();
        // For the person-id path the message comes first and the card event second.
        assertEquals(Arrays.asList(app.getString(R.string.this_card_with_is_reconized, "111-222"), 2), Arrays.asList(seen.get(0), seen.size()));
        String account = new Gson().toJson(((OnProCardEvent) seen.get(1)).getAccount());
        // The account is compared by its JSON so the test need not know the account type.
        assertTrue(account, account.contains("\"personId\":\"111-222\""));
        assertEquals("onPerson(" + account + ");", shadowOf(page()).getLastEvaluatedJavascript());
        seen.clear();
        // A tag with no account gives the not-found message and a null account for the page.
        touch(controller, tag("FFFFFFFF"));
        host.settle();
        assertEquals(Arrays.asList(app.getString(R.string.no_account_with_this_card_found), 2), Arrays.asList(seen.get(0), seen.size()));
        assertEquals("onPerson(null);", shadowOf(page()).getLastEvaluatedJavascript());
    }

    /** A tag held to the phone: Android pauses the activity, hands it the tag intent (foreground dispatch) and resumes it. */
    private static void touch(ActivityController<SlitteActivity> controller, Intent tag) {
        controller.pause().newIntent(tag).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static Intent tag(String rfid) {
        // Two hex digits per byte: "04A1B2C3" gives 4 bytes, the first being 0x04. An odd length
        // drops the last digit.
        byte[] id = new byte[rfid.length() / 2];
        for (int i = 0; i < id.length; i++) {
            // Integer.parseInt gives 0 to 255; the byte cast turns "FF" (255) into -1.
            id[i] = (byte) Integer.parseInt(rfid.substring(2 * i, 2 * i + 2), 16);
        }
        // The tag carries both the id bytes and an NDEF text record holding the same hex text.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, id)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(NdefRecord.createTextRecord("en", rfid))});
    }
}
