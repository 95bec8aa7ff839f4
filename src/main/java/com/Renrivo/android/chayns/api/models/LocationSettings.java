/*
 * Read-only holder of the site's design, nested as a Design object with a background colour string
 * and a canvas opacity; getDesign returns null when no design was set.
 */
package com.Renrivo.android.chayns.api.models;

/**
 * The site's design settings.
 */
public class LocationSettings {

    private Design design;

    public LocationSettings() {
    }

    public Design getDesign() {
        return design;
    }

    public static class Design {

        private String backgroundColor;
        private float canvasOpacity;

        public Design() {
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public float getCanvasOpacity() {
            return canvasOpacity;
        }
    }
}
