/*
 * Holds app-wide state in static fields, which screens and services read and write through static
 * getters and setters, and exposes the application context captured in onCreate. onCreate must run
 * before any helper that reads appContext, such as the flavour flags, resource lookups and
 * installer checks. The class also builds the Google API client lazily, merges user-group lists
 * while keeping local active flags, and keeps per-tapp URL parameters in a concurrent map.
 */
package com.Renrivo.android.slitte;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.UACGroup;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application: app context, flavour flags, foreground/background state and other app-wide state.
 */
public class SlitteApp extends Application {

    /**
     * Set in onCreate; the resource and package helpers below dereference it, so they need it set
     * first.
     */
    private static Context appContext;
    private static boolean appFromBackground;
    private static boolean activityInForground;
    private static boolean showRateDialog = true;
    private static boolean reloadOnForground;
    private static boolean splashscreenGetSlitteData;
    private static boolean playStream;
    private static int currentTappId;
    private static int currentScreenOrientation = -2;
    private static String setupKey;
    private static GoogleApiClient googleApiClient;
    private static List<UACGroup> uacGroups;
    private static final List<Integer> firstStartTapps = new ArrayList<>();
    /**
     * Keyed by tapp id; a ConcurrentHashMap accepts no null keys or values, so addTappURLParam
     * with null params throws.
     */
    private static final Map<Integer, String> tappURLParams = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, so holding it in a static field does not keep any activity
        // alive.
        appContext = getApplicationContext();
        // the site's data is requested as the process starts, before the first screen reads it
        startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The flavour flags come from boolean resources, so each build variant answers with its own
     * resource values.
     */
    public static boolean isChaynsApp() {
        return appContext.getResources().getBoolean(R.bool.is_chayns_app);
    }

    public static boolean isMyChaynsApp() {
        return appContext.getResources().getBoolean(R.bool.is_my_chayns_app);
    }

    public static String getSiteID() {
        return appContext.getString(R.string.site_id);
    }

    public static int getStatusBarHeight() {
        // Looks up the platform's status bar dimension by name; a missing resource gives id 0, and
        // the method then answers 0.
        int id = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? appContext.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setAppFromBackground(boolean fromBackground) {
        appFromBackground = fromBackground;
    }

    public static void clearFirstStartTapps() {
        firstStartTapps.clear();
    }

    public static void setCurrentTappId(int tappId) {
        currentTappId = tappId;
    }

    /** -2 = no orientation pending. */
    public static int getCurrentScreenOrientation() {
        return currentScreenOrientation;
    }

    public static void setCurrentScreenOrientation(int orientation) {
        currentScreenOrientation = orientation;
    }

    /** A device built by the maker itself (product screenshots are taken there). */
    public static boolean isProductDevice() {
        return "Renrivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isEmulator() {
        // Any one of these build markers counts as an emulator; for example, a fingerprint that
        // starts with generic is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.contains("sdk");
    }

    /**
     * Synchronized so that two first calls cannot build two clients. The client is only built
     * here, not connected, and its connection failures are posted on the EventBus with their error
     * code.
     */
    public static synchronized GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(appContext)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .addOnConnectionFailedListener(result ->
                            EventBus.getInstance().post(new OnGoogleApiClientConnectionFailed(result.getErrorCode())))
                    .build();
        }
        return googleApiClient;
    }

    public static boolean isGoogleApiClientConnected() {
        // Does not create the client, so it is false until getGoogleApiClient has been called and
        // the client has connected.
        return googleApiClient != null && googleApiClient.isConnected();
    }

    public static boolean isActivityInForground() {
        return activityInForground;
    }

    public static void setIsActivityInForground(boolean inForground) {
        activityInForground = inForground;
    }

    public static boolean showRateDialog() {
        return showRateDialog;
    }

    public static void setShowRateDialog(boolean show) {
        showRateDialog = show;
    }

    /**
     * Compares the installer package recorded by the package manager; an app installed another way
     * has a different or null installer and gets false.
     */
    public static boolean isInstalledFromPlayStore() {
        return "com.android.vending".equals(getInstaller());
    }

    public static boolean isInstalledFromAmazonStore() {
        return "com.amazon.venezia".equals(getInstaller());
    }

    private static String getInstaller() {
        return appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
    }

    public static List<UACGroup> getUACGroups() {
        return uacGroups;
    }

    /** Replaces the groups; a group already known keeps its local active state (admin mode). */
    public static void setUACGroups(List<UACGroup> groups) {
        // For each new group, an old group with the same id passes on its active flag; for
        // example, old id 5 active and new id 5 inactive gives id 5 active. Groups that are only
        // in the new list keep their own flag, and with no previous list or a null new list
        // nothing is copied.
        if (uacGroups != null && groups != null) {
            for (UACGroup group : groups) {
                for (UACGroup old : uacGroups) {
                    if (old.getGroupID() == group.getGroupID()) {
                        group.setActive(old.isActive());
                    }
                }
            }
        }
        uacGroups = groups;
    }

    /**
     * Membership only means the id appears in the current list; the group's active flag is not
     * checked.
     */
    public static boolean isInUACGroup(int groupId) {
        if (uacGroups != null) {
            for (UACGroup group : uacGroups) {
                if (group.getGroupID() == groupId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** No HockeyApp id is configured for this app. */
    public static String getHockeyAppID() {
        return null;
    }

    public static boolean isReloadOnForground() {
        return reloadOnForground;
    }

    public static void setReloadOnForground(boolean reload) {
        reloadOnForground = reload;
    }

    public static boolean IsSplashscreenGetSlitteData() {
        return splashscreenGetSlitteData;
    }

    public static void setIsSplashscreenGetSlitteData(boolean value) {
        splashscreenGetSlitteData = value;
    }

    public static boolean isPlayStream() {
        return playStream;
    }

    public static void setIsPlayStream(boolean play) {
        playStream = play;
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static String getSetupKey() {
        return setupKey;
    }

    public static void setSetupKey(String key) {
        setupKey = key;
    }

    /** Never null: the site's app-mode settings, or disabled ones. */
    public static AppModeSettings getAppModeSettings() {
        AppModeSettings settings = SettingsManager.getINSTANCE().getAppModeSettings();
        return settings != null ? settings : new AppModeSettings();
    }

    public static void removeTappURLParam(int tappId) {
        tappURLParams.remove(tappId);
    }

    public static void addTappURLParam(int tappId, String params) {
        tappURLParams.put(tappId, params);
    }

    /** The URL parameters stored for a tapp, or null. */
    public static String getTappURLParam(int tappId) {
        return tappURLParams.get(tappId);
    }

    public static int getDefaultColorSchemeColor() {
        return appContext.getResources().getColor(R.color.chayn_app_main_color);
    }

    /** The colour scheme id of a colour: its 24-bit RGB value. */
    public static int getColorSchemeID(int color) {
        // Masks off the alpha byte; for example, 0xFF3366CC gives 0x3366CC, so the same colour at
        // any transparency has the same id.
        return 0xFFFFFF & color;
    }
}
