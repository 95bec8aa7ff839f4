/*
 * Downloads the site's sub-tapps on demand and keeps both the parsed list and the raw JSON it came
 * from. The raw JSON serves as the loaded flag and as the change check: an unforced call returns
 * once anything is loaded, and a forced call replaces the list and posts OnSubTappChanged only
 * when the text differs from the stored one.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The site's sub-tapps (GET /site/{site}/subtapps).
 */
public class SubTappManager {

    private static SubTappManager INSTANCE;

    private volatile List<SubTapp> m_subTapps = new ArrayList<>();
    private volatile String m_json;

    public static synchronized SubTappManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SubTappManager();
        }
        return INSTANCE;
    }

    /** Loads the sub-tapps once. Call on a worker thread. */
    public void checkSubTapps() {
        checkSubTapps(false);
    }

    /**
     * Loads the sub-tapps when not loaded yet or when forced, and posts OnSubTappChanged when they changed.
     * Call on a worker thread.
     */
    public void checkSubTapps(boolean force) {
        if (m_json != null && !force) {
            return;
        }
        String json = new SlitteDataConnector().request("GET", "/site/" + SlitteApp.getSiteID() + "/subtapps", null);
        if (json == null || json.equals(m_json)) {
            return;
        }
        // The first successful load posts no event, because there was no earlier list to change
        // from.
        boolean changed = m_json != null;
        m_subTapps = new Gson().fromJson(json, new TypeToken<ArrayList<SubTapp>>() { }.getType());
        m_json = json;
        if (changed) {
            EventBus.getInstance().post(new OnSubTappChanged());
        }
    }

    /**
     * Linear search over the current list; null when no sub-tapp has this id.
     */
    public SubTapp getSubTapp(int tappId) {
        for (SubTapp subTapp : m_subTapps) {
            if (subTapp.getTappID() == tappId) {
                return subTapp;
            }
        }
        return null;
    }
}
