/*
 * Mutable pair of a site id and an enabled flag describing one push subscription request; callers
 * fill it through the setters, and enabled is false until set.
 */
package com.Renrivo.android.chayns.api.models;

/**
 * A push subscription request for one site.
 */
public class MyChaynsPushContents {

    private String siteId;
    private boolean enabled;

    public MyChaynsPushContents() {
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
