package com.Renrivo.android.icons;

import com.Renrivo.android.icons.iconify.Iconify;

/**
 * Maps the icon names of the data ("fa-plus", "ts-chayns", ...) to icons of the icon font.
 */
public class IconManager {

    private static final IconManager INSTANCE = new IconManager();

    public static IconManager getINSTANCE() {
        return INSTANCE;
    }

    /** The icon for a name such as "fa-cog"; unknown or missing names give fa_plus. */
    public Iconify.IconValue getFontAwesomeIconName(String name) {
        if (name != null) {
            try {
                return Iconify.IconValue.valueOf(name.trim().replace('-', '_'));
            } catch (IllegalArgumentException e) {
                // not an icon of the font
            }
        }
        return Iconify.IconValue.fa_plus;
    }
}
