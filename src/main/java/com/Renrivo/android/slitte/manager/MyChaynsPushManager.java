/*
 * Keeps the user's push subscriptions in memory, keyed by site id, as the backend returns them.
 * loadMyChaynsPushData replaces the whole map from a blocking GET, while addMyChaynsPushContents
 * posts one subscription on a worker thread and stores the record the backend sends back. Reads
 * (the list, a single lookup, the existence check) go straight to the concurrent map, so they can
 * run on any thread alongside either writer. Both requests use the path built from the app's
 * current site id.
 */
package com.Renrivo.android.slitte.manager;

import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's push subscriptions per site, kept from the backend (GET/POST /site/{site}/push).
 */
public class MyChaynsPushManager {

    private static MyChaynsPushManager INSTANCE;

    /**
     * Keyed by getSiteId(), so a later record for the same site replaces the earlier one and the
     * map holds at most one subscription per site.
     */
    private final Map<String, MyChaynsPushData> m_pushData = new ConcurrentHashMap<>();
    private final Gson m_gson = new Gson();

    public static synchronized MyChaynsPushManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new MyChaynsPushManager();
        }
        return INSTANCE;
    }

    /** Loads the subscriptions from the backend (blocks: call on a worker thread). */
    public void loadMyChaynsPushData() {
        String json = new SlitteDataConnector().request("GET", path(), null);
        // A null answer leaves the previous entries untouched; only a successful response clears
        // and refills the map.
        if (json != null) {
            m_pushData.clear();
            for (MyChaynsPushData data : m_gson.fromJson(json, MyChaynsPushData[].class)) {
                m_pushData.put(data.getSiteId(), data);
            }
        }
    }

    public List<MyChaynsPushData> getMyChaynsPushDataList() {
        // A new list built from the current values, so callers can iterate or change it while the
        // map keeps being updated.
        return new ArrayList<>(m_pushData.values());
    }

    public MyChaynsPushData getMyChaynsPushData(String siteId) {
        return siteId != null ? m_pushData.get(siteId) : null;
    }

    public boolean isMyChaynsPushExist(String siteId) {
        return getMyChaynsPushData(siteId) != null;
    }

    /** Posts the subscription on a worker thread; once stored, keeps the answer and runs onStored on the UI thread. */
    public void addMyChaynsPushContents(final MyChaynsPushData data, final Runnable onStored) {
        TaskExecutor.executeAsynchronous(() -> {
            String json = new SlitteDataConnector().request("POST", path(), m_gson.toJson(data));
            // On a failed request nothing is stored and onStored is not run.
            if (json == null) {
                return;
            }
            MyChaynsPushData stored = m_gson.fromJson(json, MyChaynsPushData.class);
            m_pushData.put(stored.getSiteId(), stored);
            if (onStored != null) {
                new Handler(Looper.getMainLooper()).post(onStored);
            }
        });
    }

    private static String path() {
        return "/site/" + SlitteApp.getSiteID() + "/push";
    }
}
