/*
 * Compares the installed version code with the minimum and warning versions the backend returns,
 * and reports OK, WARNING or STOP with the backend's message to the callback. checkVersion makes
 * the request and calls the callback on the calling thread, and blocks that thread while it waits.
 * When the request or the parsing gives no answer, the callback is never called.
 */
package com.Renrivo.android.helpers;

import android.content.Context;

import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.google.gson.Gson;

/** Asks the backend for the lowest supported and the lowest unwarned version code; no answer, no callback. Blocking. */
public class ClientVersionChecker {

    public enum eVersionCheckStati { OK, WARNING, STOP }

    private static class VersionAnswer {
        int minVersion;
        int warnVersion;
        String message;
    }

    private final IClientVersionChecker callback;

    public ClientVersionChecker(IClientVersionChecker callback) {
        this.callback = callback;
    }

    public void checkVersion(Context context) {
        String json = new SlitteDataConnector().request("GET", "/site/" + SlitteApp.getSiteID() + "/version", null);
        VersionAnswer answer = json == null ? null : new Gson().fromJson(json, VersionAnswer.class);
        if (answer == null) {
            return;
        }
        int version = StaticMethods.getVersionCode(context);
        // STOP wins over WARNING: with minVersion 10 and warnVersion 20, code 5 gives STOP, 15
        // gives WARNING and 20 gives OK. Fields missing from the JSON stay 0, which gives OK for
        // any non-negative code.
        eVersionCheckStati stati = version < answer.minVersion ? eVersionCheckStati.STOP
                : version < answer.warnVersion ? eVersionCheckStati.WARNING : eVersionCheckStati.OK;
        callback.callbackClientVersionCheckResult(stati, answer.message);
    }
}
