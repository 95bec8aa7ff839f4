/*
 * Builds edited copies of the sample site JSON for tests. sample() parses the file anew on each
 * call. serve() applies a caller's edit to that copy, writes it into a given directory, starts a
 * BackendStandIn on the file and stores its base URL under PREF_BACKEND_URL so the app reads from
 * it. stores() reaches the androidStores object inside parsed data so edits can target it.
 * ConnectedApiClient is a GoogleApiClient whose status queries report a live connection and whose
 * other calls do nothing.
 */
package com.Renrivo.android.slitte;

import android.support.v4.app.FragmentActivity;

import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.backend.BackendStandIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Test helper: edited copies of the sample site data served by a second backend stand-in; Play services connected. */
final class SiteDataCopy {

    /**
     * The path is relative to the working directory, and each call returns its own mutable tree,
     * so one test's edits never reach the next copy; a missing file throws IOException.
     */
    static JsonObject sample() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/sample-site.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Serves an edited copy of the sample data and points the app at it. */
    static BackendStandIn serve(File dir, Consumer<JsonObject> edit) throws IOException {
        JsonObject data = sample();
        // The edit runs on the parsed tree before anything is written, so whatever it changes is
        // exactly what the backend serves.
        edit.accept(data);
        // The file is always named site.json, so a second call with the same directory overwrites
        // the first one's data.
        File file = new File(dir, "site.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The backend is started before the preference is set, because the URL stored next is read
        // back from the running instance.
        BackendStandIn backend = BackendStandIn.start(0, file);
        // Storing PREF_BACKEND_URL is what points the app at this backend, so it has to happen
        // before the app fetches site data; the caller owns the returned backend and has to stop
        // it.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_BACKEND_URL", backend.getBaseUrl());
        return backend;
    }

    static JsonObject stores(JsonObject data) {
        // The returned object is part of data, so changing it changes what serve writes; if
        // settings or versionInfo is absent, getAsJsonObject yields null and the next call throws
        // NullPointerException.
        return data.getAsJsonObject("settings").getAsJsonObject("versionInfo").getAsJsonObject("androidStores");
    }

    /** A Google Play services client that is connected (Robolectric has no Play services). */
    static class ConnectedApiClient extends GoogleApiClient {
        /**
         * Every connection query answers with success and every lifecycle or registration call
         * does nothing, so app code that checks the client first takes its connected path.
         */
        @Override public boolean hasConnectedApi(Api<?> api) { return true; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void connect() { }
        @Override public ConnectionResult blockingConnect() { return ConnectionResult.RESULT_SUCCESS; }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void disconnect() { }
        @Override public void reconnect() { }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
        /**
         * Registration checks answer false even right after a register call, because registrations
         * are not recorded.
         */
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return false; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    }
}
