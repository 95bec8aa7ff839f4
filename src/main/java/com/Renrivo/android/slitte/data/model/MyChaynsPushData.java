/*
 * Push settings of one site: site id, enabled flag, icon URL, color and color mode. After
 * construction, only the enabled flag can be changed.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;

/**
 * Push subscription data of one site (icon, colour, colour mode).
 */
public class MyChaynsPushData {

    private String siteId;
    private boolean enabled;
    private String iconUrl;
    private String color;
    private int colorMode;

    public MyChaynsPushData() {
    }

    /**
     * Copies only the site id and the enabled flag, so icon URL and color stay null and colorMode
     * stays 0.
     */
    public MyChaynsPushData(MyChaynsPushContents contents) {
        this.siteId = contents.getSiteId();
        this.enabled = contents.isEnabled();
    }

    public String getSiteId() {
        return siteId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getColor() {
        return color;
    }

    public int getColorMode() {
        return colorMode;
    }
}
