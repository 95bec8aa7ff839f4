/*
 * Tests that leaving a sub-tapp WebActivity unbinds the BLE server service and starts Bluetooth LE
 * advertising with the signed-in person's id. The service is bound through Robolectric's shadow
 * application, a session is opened, and the Bluetooth adapter is enabled before the screen is
 * shown. The logout runs in a finally block so no session outlasts the test.
 */
package com.Renrivo.android.slitte;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SubTappManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In the chayns app: leaving the web screen stops the BLE server and advertises the signed-in person again. */
public class WebScreenChaynsTest extends WebTestBase {
    @Test
    public void leavingTheWebScreenStopsTheBleServerAndAdvertises() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands binds to this component the binder from a real BleServerService's
        // onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleServerService.class),
                Robolectric.buildService(BleServerService.class).create().get().onBind(new Intent()));
        main.get().bleServer(true, null);
        LoginManager.getInstance().openTobitSession(null, null, "tester@qa.example", "secret");
        host.settle();
        // bleServer(true, ...) leaves exactly one bound connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        BluetoothAdapter bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Enabling the shadow adapter lets the LE advertiser record advertising data.
        shadowOf(bluetooth).setEnabled(true);
        ShadowBluetoothLeAdvertiser advertiser = Shadow.extract(bluetooth.getBluetoothLeAdvertiser());
        try {
            Intent sub = new Intent(main.get(), WebActivity.class).putExtra(WebActivity.INTENT_EXTRA_TAPP, SubTappManager.getINSTANCE().getSubTapp(200100));
            ActivityController<WebActivity> screen = host.launch(WebActivity.class, sub);
            // Nothing is advertised while the sub-tapp screen is in front.
            assertNull(advertiser.getLastAdvertisingData());
            screen.pause().stop();
            assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
            // The first service data value holds the person id as UTF-8 bytes.
            byte[] person = advertiser.getLastAdvertisingData().getServiceData().values().iterator().next();
            assertEquals("111-222", new String(person, StandardCharsets.UTF_8));
        } finally {
            LoginManager.getInstance().logout(true);
        }
    }
}
