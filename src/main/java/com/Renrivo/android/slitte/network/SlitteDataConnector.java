package com.Renrivo.android.slitte.network;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the backend. The base URL is the preference "PREF_BACKEND_URL", by default R.string.backend_url.
 */
public class SlitteDataConnector {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static String getBaseUrl() {
        return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_BACKEND_URL",
                SlitteApp.getAppContext().getString(R.string.backend_url));
    }

    /** Sends the request (on the calling thread) and returns the body on 2xx, else null. */
    public String request(String method, String path, String jsonBody) {
        RequestBody body = null;
        if (jsonBody != null || "POST".equals(method) || "PUT".equals(method)) {
            body = RequestBody.create(JSON, jsonBody != null ? jsonBody : "{}");
        }
        Request.Builder builder = new Request.Builder().url(getBaseUrl() + path).method(method, body);
        String token = LoginManager.getInstance().getWebToken();
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Checks the user in at the site. Call on a worker thread. */
    public ResponseStatus checkInUser() {
        String json = request("POST", "/site/" + SlitteApp.getSiteID() + "/checkin", null);
        return json != null ? new Gson().fromJson(json, ResponseStatus.class) : null;
    }
}
