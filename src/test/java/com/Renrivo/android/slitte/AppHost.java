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
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: the backend stand-in, launching activities and running the services they start, as Android would. */
public final class AppHost {

    public final BackendStandIn backend;
    private final List<ActivityController<?>> launched = new ArrayList<>();

    public AppHost() throws Exception {
        backend = BackendStandIn.start(0, new File("stubs/backend/sample-site.json"));
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_BACKEND_URL", backend.getBaseUrl());
    }

    public <T extends android.app.Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        settle();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        settle();
        return controller;
    }

    /**
     * Runs every service the app started, then lets the main looper and the workers finish their work; waits (up to
     * 10 s) for the services started here to stop themselves, as the data download does when it is done.
     */
    @SuppressWarnings("unchecked")
    public void settle() {
        List<Service> services = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        for (int round = 0, quiet = 0; round < 20 || quiet < 5; round++) {
            Intent started;
            boolean any = false;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                any = true;
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                    services.add(Robolectric.buildService(type, started).create().startCommand(0, round).get());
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
            quiet = running(services) && System.currentTimeMillis() < deadline ? 0 : quiet + 1;
        }
    }

    private static boolean running(List<Service> services) {
        for (Service service : services) {
            if (!shadowOf(service).isStoppedBySelf()) {
                return true;
            }
        }
        return false;
    }

    /** Ends what the test launched (so no activity stays registered on the app's event buses), then the backend. */
    public void stop() {
        for (ActivityController<?> controller : launched) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        backend.stop();
    }
}
