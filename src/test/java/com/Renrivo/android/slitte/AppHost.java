package com.Renrivo.android.slitte;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.backend.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: the backend stand-in, launching activities and running the services they start, as Android would. */
public final class AppHost {

    public final BackendStandIn backend;

    public AppHost() throws Exception {
        backend = BackendStandIn.start(0, new File("stubs/backend/sample-site.json"));
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_BACKEND_URL", backend.getBaseUrl());
    }

    public <T extends android.app.Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        settle();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /** Runs every service the app started, then lets the main looper and the workers finish their work. */
    @SuppressWarnings("unchecked")
    public void settle() {
        for (int round = 0; round < 20; round++) {
            Intent started;
            boolean any = false;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                any = true;
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                    Robolectric.buildService(type, started).create().startCommand(0, round);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(any ? 300 : 50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void stop() {
        backend.stop();
    }
}
