package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The icon font (assets/fonts/icons.ttf) and the icons the app names.
 */
public final class Iconify {

    private static final String ICON_FONT = "fonts/icons.ttf";
    private static Typeface s_typeface;

    /** Each icon name ("fa-cog" in the data, fa_cog here) with its glyph in the icon font. */
    public enum IconValue {
        fa_plus('+'), fa_cog('\u2699'), fa_map_marker('\u25BC'), fa_warning('\u26A0'), ts_chayns('\u25CE');

        private final char m_character;

        IconValue(char character) {
            m_character = character;
        }

        public char character() {
            return m_character;
        }

        /** The text an icon-font view shows for this icon. */
        public String formattedName() {
            return String.valueOf(m_character);
        }
    }

    private Iconify() {
    }

    /** The typeface that draws the given icon text; all icons share the one icon font. */
    public static synchronized Typeface getTypeface(Context context, String iconText) {
        if (s_typeface == null) {
            s_typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), ICON_FONT);
        }
        return s_typeface;
    }
}
