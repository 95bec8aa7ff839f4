/*
 * Holds the site's settings parsed by Gson from the backend JSON and keeps the raw JSON in the
 * preferences. The private constructor restores that stored JSON, so the singleton answers with
 * the previous run's settings until setSettings replaces the object and rewrites the stored copy.
 * Each getter reads one field of the current Settings object; getThemeMode maps the numeric colour
 * mode to a ColorManager mode.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.VersionInfo;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

/**
 * The site's settings as the backend sends them (GET /site/{site}/settings). The last settings are kept in the
 * preferences, so the next start has them before the first download.
 */
public class SettingsManager {

    private static final String PREF_SETTINGS = "PREF_DATA_SETTINGS";
    private static SettingsManager INSTANCE;

    /**
     * Starts as an empty Settings, so getters return Java defaults (null, 0, false) until JSON has
     * been stored or received.
     */
    private Settings m_settings = new Settings();

    private SettingsManager() {
        String json = Preferences.getPreference(SlitteApp.getAppContext(), PREF_SETTINGS, (String) null);
        if (json != null) {
            m_settings = new Gson().fromJson(json, Settings.class);
        }
    }

    public static synchronized SettingsManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SettingsManager();
        }
        return INSTANCE;
    }

    /** Takes the settings JSON of the backend and keeps it. */
    public void setSettings(String json) {
        // Fields absent from the new JSON fall back to Java defaults instead of keeping their
        // earlier values.
        m_settings = new Gson().fromJson(json, Settings.class);
        // JSON that Gson cannot parse throws before this line, so the preference keeps the last
        // parseable settings for the next start.
        Preferences.setPreference(SlitteApp.getAppContext(), PREF_SETTINGS, json);
    }

    public String getLocationName() {
        return m_settings.locationName;
    }

    /** The site's main colour ("#RRGGBB"). */
    public String getColor() {
        return m_settings.color;
    }

    public ColorManager.MODE getThemeMode() {
        // Example: colorMode 1 gives DARK and 2 gives PURE; 0, any other value and a missing field
        // all give LIGHT.
        switch (m_settings.colorMode) {
            case 1:
                return ColorManager.MODE.DARK;
            case 2:
                return ColorManager.MODE.PURE;
            default:
                return ColorManager.MODE.LIGHT;
        }
    }

    /** 0 = with title view. */
    public int getLayoutMode() {
        return m_settings.layoutMode;
    }

    public boolean isForceLogin() {
        return m_settings.forceLogin;
    }

    /** 0 = logout, 2 = login. */
    public int getFacebookConnect() {
        return m_settings.facebookConnect;
    }

    public String getStreamURL() {
        return m_settings.streamURL;
    }

    public String getCheckInNotice() {
        return m_settings.checkInNotice;
    }

    public double getMaxCheckInDistance() {
        return m_settings.maxCheckInDistance;
    }

    public double getLatitude() {
        return m_settings.latitude;
    }

    public double getLongitude() {
        return m_settings.longitude;
    }

    public VersionInfo getVersionInfo() {
        return m_settings.versionInfo;
    }

    public Imprint getImprint() {
        return m_settings.imprint;
    }

    public int getFont() {
        return m_settings.font;
    }

    public AppModeSettings getAppModeSettings() {
        return m_settings.appModeSettings;
    }

    public String getActionBarColor() {
        return m_settings.actionBarColor;
    }

    public String getHeaderBarFrontColor() {
        return m_settings.headerBarFrontColor;
    }

    public LocationSettings getLocationSettings() {
        return m_settings.locationSettings;
    }

    /**
     * Gson binds these fields to JSON keys by name, so renaming one leaves that setting at its
     * default without any error.
     */
    private static class Settings {
        String locationName;
        String color;
        int colorMode;
        int layoutMode;
        boolean forceLogin;
        int facebookConnect;
        String streamURL;
        String checkInNotice;
        double maxCheckInDistance;
        double latitude;
        double longitude;
        VersionInfo versionInfo;
        Imprint imprint;
        int font;
        AppModeSettings appModeSettings;
        String actionBarColor;
        String headerBarFrontColor;
        LocationSettings locationSettings;
    }
}
