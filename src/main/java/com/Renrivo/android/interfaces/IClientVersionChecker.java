/*
 * Receives ClientVersionChecker's result, the status and the backend's message, on the thread that
 * ran the check.
 */
package com.Renrivo.android.interfaces;

import com.Renrivo.android.helpers.ClientVersionChecker;

public interface IClientVersionChecker {
    void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati stati, String message);
}
