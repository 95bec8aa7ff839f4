package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AirdentifyStatusResponse;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The site's Airdentify (presence) range on the backend (/site/{site}/airdentify). The calls run in turn on one
 * worker thread (a status asked after a set answers the set range) and answer there, only when the server answered.
 */
public class AirdentifyManager {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void setAirdentifyRange(final int range, final IValueCallback<AirdentifyStatusResponse> callback) {
        WORKER.execute(() ->
                answer(new SlitteDataConnector().request("POST", path(), "{\"range\":" + range + "}"), callback));
    }

    public static void requestAirdentifyStatus(final IValueCallback<AirdentifyStatusResponse> callback) {
        WORKER.execute(() -> answer(new SlitteDataConnector().request("GET", path(), null), callback));
    }

    private static String path() {
        return "/site/" + SlitteApp.getSiteID() + "/airdentify";
    }

    private static void answer(String json, IValueCallback<AirdentifyStatusResponse> callback) {
        if (json != null && callback != null) {
            callback.callback(new Gson().fromJson(json, AirdentifyStatusResponse.class));
        }
    }
}
