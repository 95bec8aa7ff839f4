/*
 * Derives the app's theme colours from one main colour and a colour mode by blending the main
 * colour over a base of white or near-black. getINSTANCE reads the site colour and theme mode from
 * SettingsManager, lets a test preference force DARK or LIGHT, and caches one instance, replacing
 * it whenever the colour or the mode differs. Each getter then picks its colour per mode, mostly
 * through calculateColor with fixed blend percentages.
 */
package com.Renrivo.android.colors;

import android.graphics.Color;
import android.text.TextUtils;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * Theme colours derived from the site colour and the colour mode.
 */
public class ColorManager {

    /** Order leaves the process (colormode=ordinal): LIGHT=0, DARK=1, PURE=2. */
    public enum MODE { LIGHT, DARK, PURE }

    public enum COLORS {
        WHITE(0xFFFFFFFF), BACKGROUND10(0xFF1A1A1A);

        private final int m_color;

        COLORS(int color) {
            m_color = color;
        }

        public int getColor() {
            return m_color;
        }
    }

    private static ColorManager INSTANCE;

    private final int m_mainColor;
    private final MODE m_mode;

    public ColorManager(int mainColor, MODE mode) {
        m_mainColor = mainColor;
        // A null mode falls back to LIGHT, so every switch over m_mode below has a value to work
        // with.
        m_mode = mode == null ? MODE.LIGHT : mode;
    }

    /**
     * The manager for the current site colour (the app's colour while the site has none) and theme mode, which the
     * "PREF_DARK_MODE_TEST" preference overrides while it exists; rebuilt when either changes.
     */
    public static synchronized ColorManager getINSTANCE() {
        String siteColor = SettingsManager.getINSTANCE().getColor();
        // Color.parseColor throws IllegalArgumentException for a string that is neither a #RRGGBB
        // or #AARRGGBB value nor a colour name it knows.
        int color = TextUtils.isEmpty(siteColor) ? SlitteApp.getDefaultColorSchemeColor() : Color.parseColor(siteColor);
        MODE mode = SettingsManager.getINSTANCE().getThemeMode();
        // The test preference wins over the theme mode only while it exists; true gives DARK and
        // false gives LIGHT, so PURE cannot be forced this way.
        if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
            mode = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false) ? MODE.DARK : MODE.LIGHT;
        }
        // Compares using the same null-to-LIGHT fallback as the constructor, so a null theme mode
        // does not rebuild the instance on every call.
        if (INSTANCE == null || INSTANCE.m_mainColor != color || INSTANCE.m_mode != (mode == null ? MODE.LIGHT : mode)) {
            INSTANCE = new ColorManager(color, mode);
        }
        return INSTANCE;
    }

    /** Blends: percent of colour over base (percent 0 gives base, 1 gives colour). */
    public int calculateColor(float percent, int color, int base) {
        // Mixes each channel linearly and rounds it; alpha is dropped because Color.rgb makes the
        // result opaque. Example: percent 0.07 of a green channel of 0 over white's 255 gives
        // round(237.15) = 237.
        return Color.rgb(
                Math.round(Color.red(color) * percent + Color.red(base) * (1 - percent)),
                Math.round(Color.green(color) * percent + Color.green(base) * (1 - percent)),
                Math.round(Color.blue(color) * percent + Color.blue(base) * (1 - percent)));
    }

    public MODE getMode() {
        return m_mode;
    }

    /**
     * Base for the blends: near-black 0xFF1A1A1A in DARK, and white in LIGHT and PURE.
     */
    private int getBase() {
        return m_mode == MODE.DARK ? COLORS.BACKGROUND10.getColor() : COLORS.WHITE.getColor();
    }

    /**
     * Example in LIGHT with main colour 0xFF0000FF: blue stays 255, while red and green become
     * round(255 * 0.93) = 237, giving 0xFFEDEDFF.
     */
    public int getTappBackground() {
        switch (m_mode) {
            case DARK:
                return calculateColor(0.1f, m_mainColor, COLORS.BACKGROUND10.getColor());
            case PURE:
                return COLORS.WHITE.getColor();
            default:
                return calculateColor(0.07f, m_mainColor, COLORS.WHITE.getColor());
        }
    }

    /**
     * LIGHT uses the main colour itself, DARK a 20% blend over near-black and PURE plain white,
     * which is why getMenuActiveIcon switches to the main colour in PURE.
     */
    public int getToolbar() {
        switch (m_mode) {
            case DARK:
                return calculateColor(0.2f, m_mainColor, COLORS.BACKGROUND10.getColor());
            case PURE:
                return COLORS.WHITE.getColor();
            default:
                return m_mainColor;
        }
    }

    public int getWaitcursor() {
        return m_mainColor;
    }

    public int getDialogButtonBackgroundActive() {
        return m_mainColor;
    }

    public int getBodyText() {
        // Body text is white in DARK and dark grey 0xFF222222 in LIGHT and PURE.
        return m_mode == MODE.DARK ? COLORS.WHITE.getColor() : 0xFF222222;
    }

    public int getTitle() {
        return m_mode == MODE.DARK ? COLORS.WHITE.getColor() : m_mainColor;
    }

    public int getMenuFooterBackground() {
        return calculateColor(0.15f, m_mainColor, getBase());
    }

    public int getMenuInActiveIcon() {
        // Inactive icons and group arrows blend the body text over the base. In LIGHT, 0.5 gives
        // each channel round(34 * 0.5 + 255 * 0.5) = 145.
        return calculateColor(0.5f, getBodyText(), getBase());
    }

    public int getMenuGroupArrow() {
        return calculateColor(0.75f, getBodyText(), getBase());
    }

    /** Icons and titles drawn on the toolbar. */
    public int getMenuActiveIcon() {
        return m_mode == MODE.PURE ? m_mainColor : COLORS.WHITE.getColor();
    }
}
