/*
 * Read-only holder of whether an update hint should be shown and, in Stores, the newest version
 * code for each Android store channel; a code that was never set reads as 0.
 */
package com.Renrivo.android.chayns.api.models;

/**
 * Newest version codes of the app per store.
 */
public class VersionInfo {

    private boolean showUpdate;
    private Stores androidStores;

    public VersionInfo() {
    }

    public boolean isShowUpdate() {
        return showUpdate;
    }

    public Stores getAndroidStores() {
        return androidStores;
    }

    /**
     * Has one plain int field per store channel: play, amazon and cloud.
     */
    public static class Stores {

        private int play;
        private int amazon;
        private int cloud;

        public Stores() {
        }

        public int getPlay() {
            return play;
        }

        public int getAmazon() {
            return amazon;
        }

        public int getCloud() {
            return cloud;
        }
    }
}
