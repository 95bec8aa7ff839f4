/*
 * Read-only holder pairing a tapp id with a parameter string, once for the imprint and once for
 * the privacy page; there are no setters, so an instance from the empty constructor keeps 0 and
 * null.
 */
package com.Renrivo.android.chayns.api.models;

/**
 * The site's imprint and privacy tapps.
 */
public class Imprint {

    private int imprintTappId;
    private String imprintParam;
    private int privacyTappId;
    private String privacyParam;

    public Imprint() {
    }

    public int getImprintTappId() {
        return imprintTappId;
    }

    public String getImprintParam() {
        return imprintParam;
    }

    public int getPrivacyTappId() {
        return privacyTappId;
    }

    public String getPrivacyParam() {
        return privacyParam;
    }
}
