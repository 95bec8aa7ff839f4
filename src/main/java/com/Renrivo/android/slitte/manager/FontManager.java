package com.Renrivo.android.slitte.manager;

import android.graphics.Typeface;

import com.Renrivo.android.slitte.SlitteApp;

/**
 * The app's text font (assets/fonts/normal.ttf).
 */
public class FontManager {

    public static Typeface NORMAL = Typeface.createFromAsset(SlitteApp.getAppContext().getAssets(), getFontName());

    /** Asset path of the text font, for Typeface.createFromAsset. */
    public static String getFontName() {
        return "fonts/normal.ttf";
    }
}
