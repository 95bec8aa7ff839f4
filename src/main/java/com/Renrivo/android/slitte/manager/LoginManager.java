package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.facebook.CallbackManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.identity.client.PublicClientApplication;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.ref.WeakReference;

/**
 * The user's session: a web token from the sign-in service (POST /login of the backend), kept in the
 * preferences across restarts. Every sign-in posts OnLoggedInEvent(success), a logout OnLoggedOutEvent.
 */
public class LoginManager {

    private static final String PREF_WEB_TOKEN = "PREF_WEB_TOKEN";
    private static final String PREF_PERSON_ID = "PREF_PERSON_ID";
    private static final String PREF_FB_ACCESS_TOKEN = "PREF_FB_ACCESS_TOKEN";

    private static LoginManager instance;

    private String m_webToken;
    private String m_personId;
    private String m_fbAccessToken;
    private boolean m_tracking;
    private TwitterAuthClient m_twitterAuthClient;
    private RequestContext m_amazonRequestContext;
    private PublicClientApplication m_azureClientApp;
    /** The activity whose login screen is open: its further login requests open no second one. */
    private WeakReference<Activity> m_loginScreenOwner;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private LoginManager() {
        restore();
    }

    private void restore() {
        Context context = SlitteApp.getAppContext();
        m_webToken = Preferences.getPreference(context, PREF_WEB_TOKEN, (String) null);
        m_personId = Preferences.getPreference(context, PREF_PERSON_ID, (String) null);
        m_fbAccessToken = Preferences.getPreference(context, PREF_FB_ACCESS_TOKEN, (String) null);
    }

    private void store(String webToken, String personId, String fbAccessToken) {
        Context context = SlitteApp.getAppContext();
        Preferences.setPreference(context, PREF_WEB_TOKEN, webToken);
        Preferences.setPreference(context, PREF_PERSON_ID, personId);
        Preferences.setPreference(context, PREF_FB_ACCESS_TOKEN, fbAccessToken);
        m_webToken = webToken;
        m_personId = personId;
        m_fbAccessToken = fbAccessToken;
    }

    public boolean isLoggedIn() {
        return m_webToken != null;
    }

    public String getWebToken() {
        return m_webToken;
    }

    /** Person id of the session (null when logged out). */
    public String getPersonId() {
        return m_personId;
    }

    /** Restores the session kept in the preferences and sets up the provider clients for the activity. */
    public void getSession(Activity activity, Bundle savedInstanceState) {
        restore();
        m_amazonRequestContext = RequestContext.create(activity);
        m_azureClientApp = new PublicClientApplication(activity.getApplicationContext()) {
            @Override
            public void handleInteractiveRequestRedirect(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("accessToken") != null) {
                    login(LoginTypes.Azure, data.getStringExtra("accessToken"));
                }
            }
        };
    }

    /** Opens the login screen (once while it is open); with showDialog false only when there is no session. */
    public void login(Activity activity, boolean showDialog) {
        if (isLoggedIn() && !showDialog || m_loginScreenOwner != null && m_loginScreenOwner.get() == activity) {
            return;
        }
        m_loginScreenOwner = new WeakReference<>(activity);
        activity.startActivity(new Intent(activity, TobitLoginActivity.class));
    }

    /** The login screen was closed. */
    public void onLoginScreenClosed() {
        m_loginScreenOwner = null;
    }

    /** Signs in with a provider's token (Google id token, Twitter token, ...). */
    public void login(LoginTypes type, String token) {
        openTobitSession(type, token);
    }

    /** Signs in with the authorization code an outside provider (e.g. Instagram) answered. */
    public void login(AuthLoginResponse response) {
        LoginTypes type = LoginTypes.None;
        for (LoginTypes t : LoginTypes.values()) {
            if (t.name().equalsIgnoreCase(response.getProvider())) {
                type = t;
            }
        }
        openTobitSession(type, response.getAuthorizationCode());
    }

    /** Opens a session with the access token of a login link (query parameter "accessToken" or "token"). */
    public void handelAuthProviderToken(Uri uri) {
        String token = uri.getQueryParameter("accessToken");
        if (token == null) {
            token = uri.getQueryParameter("token");
        }
        if (token != null) {
            openTobitSession(LoginTypes.Tobit, token);
        }
    }

    public void openTobitSession(LoginTypes type, String token) {
        openTobitSession(type, token, null, null);
    }

    /**
     * Opens a session with user and password, or (user null) with the token of the given type; None and Tobit
     * mean the token is one of the sign-in service itself. Runs on the calling thread unless that is the UI thread.
     */
    public void openTobitSession(final LoginTypes type, final String token, final String user, final String password) {
        final JsonObject request = new JsonObject();
        if (user != null) {
            request.addProperty("user", user);
            request.addProperty("password", password);
        } else {
            request.addProperty("type", type == null || type == LoginTypes.None ? LoginTypes.Tobit.name() : type.name());
            request.addProperty("token", token);
        }
        runOffUiThread(() -> {
            JsonObject answer = signIn(request);
            if (answer != null) {
                store(answer.get("webToken").getAsString(), answer.get("personId").getAsString(),
                        type == LoginTypes.Facebook ? token : null);
            }
            EventBus.getInstance().post(new OnLoggedInEvent(answer != null));
        });
    }

    /** Exchanges the session's web token for a new one; a refused or failed renewal keeps the session. */
    public void renewWebToken() {
        if (!isLoggedIn()) {
            return;
        }
        final JsonObject request = new JsonObject();
        request.addProperty("type", LoginTypes.Tobit.name());
        request.addProperty("token", m_webToken);
        runOffUiThread(() -> {
            JsonObject answer = signIn(request);
            if (answer != null) {
                store(answer.get("webToken").getAsString(), answer.get("personId").getAsString(), m_fbAccessToken);
            }
        });
    }

    /** Ends the session; OnLoggedOutEvent is posted unless silent. */
    public void logout(boolean silent) {
        store(null, null, null);
        if (!silent) {
            EventBus.getInstance().post(new OnLoggedOutEvent());
        }
    }

    /** Checks the user in (OnCheckedInEvent) or, without a session, opens the login screen. */
    public void checkin(Activity activity, CallbackManager callbackManager) {
        if (!isLoggedIn()) {
            login(activity, false);
            return;
        }
        EventBus.getInstance().post(new OnCheckedInEvent());
    }

    public boolean isFBLoggedIn() {
        return m_fbAccessToken != null;
    }

    public String getFBAccessToken() {
        return m_fbAccessToken;
    }

    public String getFacebookProfilePicture() {
        return "https://graph.facebook.com/me/picture?type=large&access_token=" + m_fbAccessToken;
    }

    public void registerTracker() {
        m_tracking = true;
    }

    public void stopTracking() {
        m_tracking = false;
    }

    public synchronized TwitterAuthClient getTwitterAuthClient() {
        if (m_twitterAuthClient == null) {
            m_twitterAuthClient = new TwitterAuthClient() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tk") != null) {
                        login(LoginTypes.Twitter, data.getStringExtra("tk"));
                    }
                }
            };
        }
        return m_twitterAuthClient;
    }

    public RequestContext getAmazonRequestContext() {
        return m_amazonRequestContext;
    }

    public PublicClientApplication getAzureClientApp() {
        return m_azureClientApp;
    }

    /** POST /login; the answer {"webToken","personId"} or null when refused or unreachable. */
    private JsonObject signIn(JsonObject request) {
        String answer = new SlitteDataConnector().request("POST", "/login", request.toString());
        return answer != null ? JsonParser.parseString(answer).getAsJsonObject() : null;
    }

    private static void runOffUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskExecutor.executeAsynchronous(runnable);
        } else {
            runnable.run();
        }
    }
}
