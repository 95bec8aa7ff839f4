package com.Renrivo.android.slitte;

import android.view.ViewGroup;
import android.widget.EditText;

import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.backend.BackendStandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The login tests' part: the site with one setting changed, the login screen's form, and forgetting kept managers. */
final class LoginSite {

    /** Serves the sample site with settings[key] = value and points the app at it (also as its kept settings). */
    static BackendStandIn serveWith(String key, boolean value) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/sample-site.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("settings").addProperty(key, value);
        File file = File.createTempFile("site", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        BackendStandIn backend = BackendStandIn.start(0, file);
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_BACKEND_URL", backend.getBaseUrl());
        SettingsManager.getINSTANCE().setSettings(data.get("settings").toString());
        return backend;
    }

    /** Fills user and password into the login screen and presses its login button. */
    static void signIn(TobitLoginActivity screen, String user, String password, AppHost host) {
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(user);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
        host.settle();
    }

    /** Drops a manager's kept instance, so the next use reads the preferences again (as after a restart). */
    static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
