/*
 * Read-only holder of a tapp's view mode, NORMAL or EXCLUSIVE; getViewMode returns null while the
 * field is unset.
 */
package com.Renrivo.android.chayns.api.models;

/**
 * View mode of a tapp.
 */
public class LayoutOptions {

    public enum ViewModes { NORMAL, EXCLUSIVE }

    private ViewModes viewMode;

    public LayoutOptions() {
    }

    public ViewModes getViewMode() {
        return viewMode;
    }
}
